package VelneRia;

import java.util.List;

final class SumAggregate extends AggregateFunction {

    /**
     * The result type is computed on the first call and reused, so later calls ignore their
     * context.
     */
    private ColumnType cachedType;

    public SumAggregate(final ParseContext context, final List<SqlExpression> list) {
        super(context, "SUM", list);
    }

    @Override
    public ColumnType resolveType(final EvaluationContext context) throws Exception {
        if (this.cachedType == null) {
            final ColumnType cachedType = super.resolveType(context);
            int n = -1;
            // Widen small integer types so the sum has room to grow
            switch (cachedType.type) {
            case -6: {
                n = 4;
                break;
            }
            case 4:
            case 5: {
                n = -5;
                break;
            }
            }
            // Types not listed in the switch are cached unchanged.
            if (n == -1) {
                return this.cachedType = cachedType;
            }
            // The first three entries of the resolved sizes feed the DataType constructor for the
            // widened type.
            final int[] sizes = TypeSizes.resolve(context.getMetadata(), n, null, null, null, false);
            this.cachedType = new ColumnType(n, sizes[0], sizes[1], sizes[2]);
        }
        return this.cachedType;
    }
}
