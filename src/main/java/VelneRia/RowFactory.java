package VelneRia;

/**
 * Creates the rows virtual tables fill.
 */
final class RowFactory {
    private RowFactory() {
    }

    static QueryContext newRow() {
        return new DefaultQueryContext();
    }
}
