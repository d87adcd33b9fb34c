package VelneRia;

/**
 * What a function evaluation may consult: the application (for logging), output format options,
 * the value converter and the metadata (ColumnMeta[]) of the columns being read. Each part may be null.
 */
public class EvaluationContext {
    private ApplicationContext application;
    private FormatOptions options;
    private Object metadata;

    public EvaluationContext() {
    }

    public ApplicationContext getApplication() {
        return application;
    }

    public void setApplication(ApplicationContext application) {
        this.application = application;
    }

    public FormatOptions getOptions() {
        return options;
    }

    public void setOptions(FormatOptions options) {
        this.options = options;
    }

    public ValueConverter getConverter() {
        return ValueConverter.instance();
    }

    public Object getMetadata() {
        return metadata;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }
}
