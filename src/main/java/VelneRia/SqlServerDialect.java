/*
 * Builds SQL text for column definitions, renames and primary keys. Each identifier goes through
 * quoteName, which doubles embedded quotes with escapeString and then applies the shared
 * identifierFormat.
 */
package VelneRia;

import java.util.ArrayList;

public class SqlServerDialect extends Dialect {
	private static IdentifierFormat identifierFormat =
		new IdentifierFormat("\"%s\"", "?", false, true, false, false, false);

	@Override
	public String renameTableSql(SchemaChange change) throws Exception {
		String rv = null;

		// Returns null unless the change is a table rename with a new-table alteration; a missing
		// source table leaves its name out of the text.
		if (change instanceof RenameTableChange) {
			ColumnAlteration alteration = ((RenameTableChange) change).getAlteration();
			if (alteration instanceof NewTableAlteration) {
				NewTableAlteration table = (NewTableAlteration) alteration;
				StringBuilder str = new StringBuilder();
				str.append("RENAME TABLE ");
				if (change.getTable() != null) {
					str.append(tableNameSql(change.getTable()));
				}
				str.append(" TO ");
				str.append(tableNameSql(table.getName()));
				rv = str.toString();
			}
		}

		return rv;
	}

	@Override
	public String columnDefinitionSql(ColumnDefinition definition) throws Exception {
		StringBuilder str = new StringBuilder();
		str.append(quoteName(definition.name));
		str.append(" ").append(TypeNames.typeName(definition.type,
			definition.length, definition.scale));
		// A primary key column is NOT NULL even when nullable. Only the presence of identity is
		// checked, and defaultValue is appended as given; clauses follow the order NOT NULL,
		// UNIQUE, IDENTITY, DEFAULT.
		if (!definition.nullable || definition.primaryKey) {
			str.append(" NOT NULL");
		}
		if (definition.unique) {
			str.append(" UNIQUE");
		}
		if (!StringUtils.isEmpty(definition.identity)) {
			str.append(" IDENTITY");
		}
		if (!StringUtils.isEmpty(definition.defaultValue)) {
			str.append(" DEFAULT ").append(definition.defaultValue);
		}
		return str.toString();
	}

	@Override
	public String primaryKeySql(ColumnDefinitions<ColumnDefinition> columns) throws Exception {
		String rv = null;
		StringBuilder str = new StringBuilder();
		for (ColumnDefinition col : columns) {
			if (col.primaryKey) {
				if (str.length() > 0) {
					str.append(", ");
				}
				str.append(quoteName(col.name));
			}
		}

		// Flagged columns are joined with commas in column order; with none, the base dialect
		// decides.
		if (str.length() > 0) {
			str.insert(0, "PRIMARY KEY(");
			str.append(")");
			rv = str.toString();
		} else {
			rv = super.primaryKeySql(columns);
		}

		return rv;
	}

	@Override
	public String renameColumnSql(ColumnChange change) throws Exception {
		String rv = null;
		if (change instanceof ColumnAlteration) {
			ColumnAlteration alteration = (ColumnAlteration) change;
			// Only a RENAME_COLUMN alteration yields text, starting with a space as in " RENAME
			// old TO new"; the change must then also be a RenameColumnChange.
			if (AlterAction.RENAME_COLUMN == alteration.getAction()) {
				StringBuilder str = new StringBuilder();
				str.append(" RENAME ");
				RenameColumnChange rename = (RenameColumnChange) change;
				str.append(quoteName(rename.getOldColumn().getName()));
				str.append(" TO ");
				str.append(quoteName(rename.getNewColumn().getName()));
				rv = str.toString();
			}
		}

		return rv;
	}

	@Override
	public String escapeString(String literal, String leftQuote, String rightQuote) {
		// Null or empty literals and empty quote strings return the literal unchanged, and a null
		// quote falls back to double quotes. Only the first character of each quote string is
		// used, and each occurrence of the right one is doubled, so a"b becomes a""b.
		if (StringUtils.isEmpty(literal)) return literal;
		if ((leftQuote != null && 0 == leftQuote.length()) ||
			(rightQuote != null && 0 == rightQuote.length())) {
			return literal;
		}
		if (null == leftQuote || null == rightQuote) {
			leftQuote = "\"";
			rightQuote = "\"";
		}

		char leftQuoteChar = leftQuote.charAt(0);
		char rightQuoteChar = rightQuote.charAt(0);
		StringBuilder str = new StringBuilder();

		for (int i = 0; i < literal.length(); i++) {
			char ch = literal.charAt(i);
			if (ch == rightQuoteChar) {
				str.append(ch);
			}
			str.append(ch);
		}
		return str.toString();
	}

	@Override public IdentifierFormat getIdentifierFormat() {
		return identifierFormat;
	}

	private String tableNameSql(TableName name) {
		ArrayList<String> parts = new ArrayList<String>();
		String[] nameParts = name.getParts();
		for (int i = 0; i < nameParts.length; i++) {
			if (nameParts[i] != null) {
				String part = quoteName(nameParts[i]);
				// The first three parts keep their order, and each later part is inserted at
				// position i - 3, so parts a, b, c, d come out quoted as d.a.b.c.
				if (i < 3) {
					parts.add(part);
				} else {
					parts.add(i - 3, part);
				}
			}
		}
		return StringUtils.join(Punctuation.DOT.value, parts);
	}

	private String quoteName(String name) {
		return identifierFormat.format(escapeString(name, "\"", "\""));
	}
}
