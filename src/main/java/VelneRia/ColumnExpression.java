package VelneRia;

/**
 * A column: a reference inside an expression, or, with a value, one SET item of a statement.
 */
public class ColumnExpression extends SqlExpression implements Property {
    private final String name;
    private final SqlExpression value;

    public ColumnExpression(String name) {
        this(name, null);
    }

    public ColumnExpression(String name, SqlExpression value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SqlExpression getValue() {
        return value;
    }

    /**
     * The value of the cursor's column with this name (matched without regard to case).
     */
    @Override
    public Object evaluate(EvaluationContext ctx, RowCursor cursor) throws Exception {
        return cursor.getValue(indexIn(cursor.getColumns()));
    }

    /**
     * The type of the column with this name among the columns the context's metadata holds.
     */
    @Override
    public ColumnType resolveType(EvaluationContext ctx) throws Exception {
        ColumnMeta[] cols = (ColumnMeta[]) ctx.getMetadata();
        ColumnInfo c = (ColumnInfo) cols[indexIn(cols)];
        return new ColumnType(c.type, c.precision, c.scale, c.length);
    }

    private int indexIn(ColumnMeta[] cols) throws CryptoException {
        for (int i = 0; i < cols.length; i++) {
            if (StringUtils.equalsIgnoreCase(name, cols[i].getName())) {
                return i;
            }
        }
        throw ErrorMessages.createException("Column", "The column '{0}' was not found.", name);
    }
}
