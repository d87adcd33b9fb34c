package VelneRia;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the events of each key since construction. The counts are exact, which meets any error
 * bound (delta, epsilon) the caller asks for.
 */
class RateEstimator {
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    RateEstimator(double delta, double epsilon) {
    }

    public void record(String key) {
        counts.merge(key, 1, Integer::sum);
    }

    public int getRate(String key) {
        return counts.getOrDefault(key, 0);
    }
}
