package VelneRia;

/**
 * A range of legal sizes in bits: min to max in steps of step. Step 0 means the single size min.
 */
class KeySizes {
    private int min;
    private int max;
    private int step;

    KeySizes(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }
}
