package VelneRia;

import java.util.List;

final class QueryExecutionVisitor extends StatementProcessor {

	public QueryExecutionVisitor(SourceDefinition source, QueryForm queryForm,
			List<Exception> list) {
		super(source, queryForm, list);
	}

	/**
	 * The cast assumes canProcess passed only query statements. Any other SqlStatement raises
	 * ClassCastException. A fresh schema reader and catalog are built per call.
	 */
	@Override
	protected void process(SqlStatement node) {
		SchemaReader og = new SchemaReader(null, context);
		TableCatalog table = new TableCatalog(og, context);
		new QueryResolver(table, context).resolve((QueryStatement) node, parameters);
	}

	@Override
	protected boolean canProcess(SqlStatement expression) {
		return isSupported(expression);
	}
}
