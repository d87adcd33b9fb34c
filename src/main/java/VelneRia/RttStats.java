package VelneRia;

/**
 * Round-trip time samples of a connection.
 */
class RttStats {
    /** The smoothed RTT; 0 while no sample exists. */
    int rttMillis;

    public int getRttMillis() {
        return rttMillis;
    }
}
