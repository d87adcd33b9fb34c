/*
 * Builds information-schema-style TABLES rows for every schema in the catalog: one BASE TABLE row
 * per table and one VIEW row per view. All rows are collected in memory and then returned through
 * a ListCursor over the given columns.
 */
package VelneRia;

import java.util.ArrayList;
import java.util.List;

final class TableListCursor extends VirtualTable {
	public TableListCursor(CatalogQuery catalog, ColumnMeta[] columns) throws Exception {
		super(catalog, columns);
	}

	@Override
	public RowCursor openCursor() throws Exception {
		List<QueryContext> rows = new ArrayList<QueryContext>();
		for (SchemaEntry schema : getCatalog().schemas) {
			ObjectDefinition[] tables = new ObjectDefinition[0];
			// If listing tables fails, the error is logged when a logger exists and the schema
			// still contributes its views. A failure in getViews is not caught and ends
			// openCursor.
			try {
				tables = schema.source.getTables(null, null, null);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(0, logSource, StringUtils.describe(e));
				}
			}

			for (ObjectDefinition table : tables) {
				rows.add(buildTableRow(schema, "BASE TABLE", table));
			}
			tables = schema.source.getViews(null, null, null);
			for (ObjectDefinition table : tables) {
				rows.add(buildTableRow(schema, "VIEW", table));
			}
		}
		return new ListCursor(context, rows, columns);
	}

	private QueryContext buildTableRow(SchemaEntry schema, String type,
			ObjectDefinition table) throws CryptoException {
		// Only TABLE_SCHEMA, TABLE_NAME and TABLE_TYPE vary per row; every other column gets the
		// same constant or null for all tables.
		QueryContext row = RowFactory.newRow();
		row.set("TABLE_CATALOG", "def");
		row.set("TABLE_SCHEMA", schema.name);
		row.set("TABLE_NAME", table.getName());
		row.set("TABLE_TYPE", type);
		row.set("ENGINE", "InnoDB");
		row.set("VERSION", "10");
		row.set("ROW_FORMAT", "Fixed");
		row.set("TABLE_ROWS", "0");
		row.set("AVG_ROW_LENGTH", "4096");
		row.set("DATA_LENGTH", "0");
		row.set("MAX_DATA_LENGTH", "16384");
		row.set("INDEX_LENGTH", "0");
		row.set("DATA_FREE", "0");
		row.set("AUTO_INCREMENT", (String) null);
		row.set("CREATE_TIME", (String) null);
		row.set("UPDATE_TIME", (String) null);
		row.set("CHECK_TIME", (String) null);
		row.set("TABLE_COLLATION", "utf8_general_ci");
		row.set("CHECKSUM", (String) null);
		row.set("CREATE_OPTIONS", "");
		row.set("TABLE_COMMENT", "");
		return row;
	}
}
