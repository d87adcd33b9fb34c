package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a SELECT that a source may push down: the WHERE criteria, the selected columns
 * and the TOP limit (0 means none).
 */
public class FilterClause {
    private final SqlExpression criteria;
    private final List<SelectColumn> columns;
    private final int top;

    public FilterClause(SqlExpression criteria, List<SelectColumn> columns, int top) {
        this.criteria = criteria;
        this.columns = columns == null ? new ArrayList<SelectColumn>() : columns;
        this.top = top;
    }

    public SqlExpression getCriteria() {
        return criteria;
    }

    public List<SelectColumn> getColumns() {
        return columns;
    }

    public int getTop() {
        return top;
    }
}
