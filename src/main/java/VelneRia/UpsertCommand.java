/*
 * Specializes the statement command for UPSERT. prepare sets up the target and creates output only
 * when needed. validate rejects a source when support checking is on and the provider lacks
 * capability 8. Bulk mode depends on table features, while executeRow returns 0 and the three SQL
 * builders return null.
 */
package VelneRia;

class UpsertCommand extends StatementCommand
{

    @Override
    protected void prepare() throws Exception
    {
        prepareTarget();
        if (needsOutput())
            output = createOutput();
    }

    @Override
    protected void validate() throws Exception
    {
        super.validate();
        if (checkSupport && !provider.supports(8) && statement.getSource() != null)
            throw ErrorMessages.createException("UpsertStatement",
                "The provider does not allow the \"{0}\" operation.", new Object[] {"UPSERT"});
    }

    @Override
    protected boolean useBulkMode()
    {
        // Bulk mode needs both the BULK_UPSERT token in the table's features and a batch mode
        // other than "General" in any case, e.g. mode "general" turns it off.
        return StringUtils.containsToken(provider.getTableFeatures(statement.getTableName()), "BULK_UPSERT") && !StringUtils.equalsIgnoreCase("General", provider.getSetting(ProviderSetting.BatchOperationMode));
    }

    @Override
    protected int executeRow(Command cmd, ExecutionOptions options) throws Exception
    {
        return 0;
    }

    @Override
    protected boolean hasSourceQuery()
    {
        // True only when the statement, its source and the source query all exist; getSourceSchema
        // checks the same chain before reading the schema.
        return statement != null && statement.getSource() != null && statement.getSource().getQuery() != null;
    }

    @Override
    protected Schema getSourceSchema()
    {
        if (statement != null && statement.getSource() != null && statement.getSource().getQuery() != null)
            return statement.getSource().getQuery().getSchema();
        return null;
    }

    @Override
    protected String buildUpdateSql(TypedList<FieldItem> fields) throws Exception
    {
        return null;
    }

    @Override
    protected String buildSelectSql(TypedList<FieldItem> fields) throws Exception
    {
        return null;
    }

    @Override
    protected String buildInsertSql(TypedList<FieldItem> fields, ColumnDefinition[] columns) throws Exception
    {
        return null;
    }
}
