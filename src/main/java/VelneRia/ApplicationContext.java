package VelneRia;

/**
 * The application hosting an evaluation; it hands on its logger.
 */
public class ApplicationContext {
    private final EventLog logger;

    public ApplicationContext(EventLog logger) {
        this.logger = logger;
    }

    public EventLog getLogger() {
        return logger;
    }
}
