package VelneRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual table with one row for every table and every view in every schema of the catalog.
 */
final class TableListCursor extends VirtualTable {
	public TableListCursor(CatalogQuery cq, ColumnMeta[] columns) throws Exception {
		super(cq, columns);
	}

	@Override
	public RowCursor openCursor() throws Exception {
		List<QueryContext> rows = new ArrayList<QueryContext>();
		for (SchemaEntry ck : getCatalog().schemas) {
			ObjectDefinition[] tables = new ObjectDefinition[0];
			try {
				// If listing tables fails, the error is logged and the schema adds no base tables,
				// but its views are still listed.
				tables = ck.source.getTables(null, null, null);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(0, logSource, StringUtils.describe(e));
				}
			}

			for (ObjectDefinition td : tables) {
				rows.add(buildTableRow(ck, "BASE TABLE", td));
			}
			// Errors from getViews are not caught, so they end the whole listing.
			tables = ck.source.getViews(null, null, null);
			for (ObjectDefinition td : tables) {
				rows.add(buildTableRow(ck, "VIEW", td));
			}
		}
		return new ListCursor(context, rows, columns);
	}

	private QueryContext buildTableRow(SchemaEntry ck, String type,
			ObjectDefinition td) throws CryptoException {
		// Only schema, name and type come from the source; every other column is a fixed constant.
		QueryContext kc = RowFactory.newRow();
		kc.set("TABLE_CATALOG", "def");
		kc.set("TABLE_SCHEMA", ck.name);
		kc.set("TABLE_NAME", td.getName());
		kc.set("TABLE_TYPE", type);
		kc.set("ENGINE", "InnoDB");
		kc.set("VERSION", "10");
		kc.set("ROW_FORMAT", "Fixed");
		kc.set("TABLE_ROWS", "0");
		kc.set("AVG_ROW_LENGTH", "4096");
		kc.set("DATA_LENGTH", "0");
		kc.set("MAX_DATA_LENGTH", "16384");
		kc.set("INDEX_LENGTH", "0");
		kc.set("DATA_FREE", "0");
		kc.set("AUTO_INCREMENT", (String) null);
		kc.set("CREATE_TIME", (String) null);
		kc.set("UPDATE_TIME", (String) null);
		kc.set("CHECK_TIME", (String) null);
		kc.set("TABLE_COLLATION", "utf8_general_ci");
		kc.set("CHECKSUM", (String) null);
		kc.set("CREATE_OPTIONS", "");
		kc.set("TABLE_COMMENT", "");
		return kc;
	}
}
