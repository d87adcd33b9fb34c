/*
 * Handles statements that isSupported accepts by resolving them as queries: process casts each to
 * QueryStatement and builds a SchemaReader and TableCatalog over the shared context for
 * QueryResolver to resolve it with parameters.
 */
package VelneRia;

import java.util.List;

final class QueryExecutionVisitor extends StatementProcessor {

	public QueryExecutionVisitor(SourceDefinition source, QueryForm queryForm,
			List<Exception> errors) {
		super(source, queryForm, errors);
	}

	@Override
	protected void process(SqlStatement statement) {
		SchemaReader reader = new SchemaReader(null, context);
		TableCatalog catalog = new TableCatalog(reader, context);
		new QueryResolver(catalog, context).resolve((QueryStatement) statement, parameters);
	}

	@Override
	protected boolean canProcess(SqlStatement statement) {
		return isSupported(statement);
	}
}
