package VelneRia;

import java.sql.Types;
import java.util.List;

/**
 * SUM aggregate whose result type is resolved once and cached for later calls. Types that can
 * overflow in a sum are widened: TINYINT becomes INTEGER, and SMALLINT and INTEGER become BIGINT.
 * Any other type keeps the type from the base aggregate.
 */
final class SumAggregate extends AggregateFunction {

    private ColumnType cachedType;

    public SumAggregate(final ParseContext context, final List<SqlExpression> list) {
        super(context, "SUM", list);
    }

    @Override
    public ColumnType resolveType(final EvaluationContext context) throws Exception {
        if (this.cachedType == null) {
            final ColumnType resolvedType = super.resolveType(context);
            int widenedType = -1;
            // Widen small integer types so the sum has room to grow
            switch (resolvedType.type) {
            case Types.TINYINT: {
                widenedType = Types.INTEGER;
                break;
            }
            case Types.INTEGER:
            case Types.SMALLINT: {
                widenedType = Types.BIGINT;
                break;
            }
            }
            // BIGINT, DECIMAL and all other types are cached unchanged.
            if (widenedType == -1) {
                return this.cachedType = resolvedType;
            }
            // The three values from TypeSizes go into ColumnType in order; their meaning is set
            // there.
            final int[] sizes = TypeSizes.resolve(context.getMetadata(), widenedType, null, null, null, false);
            this.cachedType = new ColumnType(widenedType, sizes[0], sizes[1], sizes[2]);
        }
        return this.cachedType;
    }
}
