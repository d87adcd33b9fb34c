package VelneRia;

/**
 * The transport connection a FlowController serves: its RTT samples and debug log.
 */
class Connection {
    private final RttStats rttStats = new RttStats();
    boolean debugEnabled;

    public RttStats getRttStats() {
        return rttStats;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void log(String message) {
        System.out.println(message);
    }
}
