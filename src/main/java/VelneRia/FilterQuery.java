/*
 * Turns lists of before and after column values into one SQL statement string. buildWith picks
 * DELETE, INSERT or UPSERT, or UPDATE from which lists are filled, and the chosen builder adds a
 * table reference and, for DELETE and UPDATE, a WHERE clause of equalities on the before columns.
 * Each value becomes a placeholder @_n whose ColumnValue is appended to parameters, with n taken
 * from that list's size at the moment. Calling build again appends further parameters with higher
 * numbers.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.Iterator;

class FilterQuery
{

    public FilterQuery()
    {
        server = "";
        database = "";
        company = "";
        beforeConditions = new ArrayList<ColumnValue>();
        afterConditions = new ArrayList<ColumnValue>();
        parameters = new ArrayList<ColumnValue>();
        useUpsert = false;
        hasDatabase = false;
    }

    public String build()
        throws Exception
    {
        return buildWith(null);
    }

    public String buildWith(StatementFormatter formatter)
        throws Exception
    {
        if(afterConditions.size() == 0 && beforeConditions.size() == 0)
            throw new Exception("Unable to execute command: either 'after' or 'before' must be present.");
        // Only before gives a DELETE. After with useUpsert or without before gives INSERT/UPSERT.
        // Both without useUpsert give an UPDATE.
        SqlStatement statement = afterConditions.size() == 0 ? buildDelete() : useUpsert || beforeConditions.size() == 0 ? buildInsert() : buildUpdate();
        if(formatter == null)
            formatter = StatementFormatter.getDefault();
        return formatter.format(statement);
    }

    private SqlStatement buildUpdate()
    {
        ColumnAssignments resultColumns = new ColumnAssignments();
        for(Iterator iterator = afterConditions.iterator(); iterator.hasNext();)
        {
            ColumnValue after = (ColumnValue)iterator.next();
            String afterValue = after.value;
            boolean unchanged = false;
            Iterator beforeIterator = beforeConditions.iterator();
            // Only the first before entry with the same name is checked. Names and values are
            // compared as given, before stripQuotes, so a quoted and an unquoted spelling count as
            // different.
            do
            {
                if(!beforeIterator.hasNext())
                    break;
                ColumnValue before = (ColumnValue)beforeIterator.next();
                if(before.name.equals(after.name))
                {
                    if(before.value.equals(afterValue))
                        unchanged = true;
                    break;
                }
            } while(true);
            // columns whose value is unchanged are not updated
            if(unchanged)
                continue;
            int intParamIndex = parameters.size();
            resultColumns.add(new ColumnExpression(stripQuotes(after.name), new ParameterExpression("@_" + intParamIndex)));
            // The parameter keeps the after column's type, but its value has one pair of quotes
            // stripped.
            parameters.add(new ColumnValue("_" + intParamIndex, stripQuotes(after.value), after.type));
        }

        TableReference table;
        // With hasDatabase, empty server, database or company parts become null in a three-part
        // reference; otherwise only company names the table.
        if(hasDatabase)
        {
            String rServer = StringUtils.isEmpty(server) ? null : server;
            String rDatabase = StringUtils.isEmpty(database) ? null : database;
            String rCompany = StringUtils.isEmpty(company) ? null : company;
            table = new TableReference(rServer, rDatabase, rCompany);
        } else
        {
            table = new TableReference(company);
        }
        UpdateStatement result = new UpdateStatement(null);
        result.setTable(table);
        result.setWhere(buildWhereClause());
        result.setColumns(resultColumns);
        return result;
    }

    /**
     * Writes every after column, with no WHERE clause. useUpsert selects UPSERT over INSERT.
     */
    private SqlStatement buildInsert()
    {
        ColumnAssignments resultColumns = new ColumnAssignments();
        for(Iterator iterator = afterConditions.iterator(); iterator.hasNext();)
        {
            ColumnValue after = (ColumnValue)iterator.next();
            int intParamIndex = parameters.size();
            resultColumns.add(new ColumnExpression(stripQuotes(after.name), new ParameterExpression("@_" + intParamIndex)));
            parameters.add(new ColumnValue("_" + intParamIndex, stripQuotes(after.value), after.type));
        }

        TableReference table;
        if(hasDatabase)
        {
            String rServer = StringUtils.isEmpty(server) ? null : server;
            String rDatabase = StringUtils.isEmpty(database) ? null : database;
            String rCompany = StringUtils.isEmpty(company) ? null : company;
            table = new TableReference(rServer, rDatabase, rCompany);
        } else
        {
            table = new TableReference(company);
        }
        SqlStatement result;
        if(useUpsert)
            result = new UpsertStatement(null);
        else
            result = new InsertStatement(null);
        result.setTable(table);
        result.setColumns(resultColumns);
        return result;
    }

    /**
     * Strips one pair of surrounding double quotes, as in "abc" to abc and "" to the empty string.
     */
    protected static String stripQuotes(String value)
    {
        if(value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            return value.substring(1, value.length() - 1);
        else
            return value;
    }

    private SqlStatement buildDelete()
    {
        DeleteStatement result = new DeleteStatement(null);
        TableReference table;
        if(hasDatabase)
        {
            String rServer = StringUtils.isEmpty(server) ? null : server;
            String rDatabase = StringUtils.isEmpty(database) ? null : database;
            String rCompany = StringUtils.isEmpty(company) ? null : company;
            table = new TableReference(rServer, rDatabase, rCompany);
        } else
        {
            table = new TableReference(company);
        }
        result.setTable(table);
        result.setWhere(buildWhereClause());
        return result;
    }

    private SqlExpression buildWhereClause()
    {
        SqlExpression result = null;
        for(Iterator iterator = beforeConditions.iterator(); iterator.hasNext();)
        {
            ColumnValue before = (ColumnValue)iterator.next();
            int intParamIndex = parameters.size();
            if(result == null)
                result = new ComparisonExpression(new ColumnExpression(stripQuotes(before.name)), ComparisonOperator.EQUAL, new ParameterExpression("@_" + intParamIndex));
            else
                result = new LogicalExpression(result, LogicalOperator.And, new ComparisonExpression(new ColumnExpression(stripQuotes(before.name)), ComparisonOperator.EQUAL, new ParameterExpression("@_" + intParamIndex)));
            parameters.add(new ColumnValue("_" + intParamIndex, stripQuotes(before.value), before.type));
        }

        return result;
    }

    public String server;
    public String database;
    public String company;
    /**
     * Values the row held before the change; they form the WHERE clause of UPDATE and DELETE.
     */
    public ArrayList<ColumnValue> beforeConditions;
    public ArrayList<ColumnValue> afterConditions;
    /**
     * Filled while building, in the order placeholders are created, and never cleared here.
     */
    public ArrayList<ColumnValue> parameters;
    public boolean useUpsert;
    /**
     * Chooses between the server.database.company reference and a company-only one.
     */
    public boolean hasDatabase;
}
