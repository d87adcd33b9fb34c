/*
 * Turns a parsed INSERT, UPDATE or DELETE into an XML record and submits it to a
 * ServiceCallHandler. execute resolves the object definition and checks the operation's support
 * flag. For UPDATE and DELETE it also copies the WHERE equalities into the assignment list.
 * appendFields then writes each matched value at its column's internal XML path. Aggregate values
 * that name a #TEMP table are expanded row by row through appendTempFields. The finished record,
 * object name and method name are stored on currentRow before submission.
 */
package VelneRia;

public class GpObjectWriter extends DynamicsGpServiceBase implements
		ColumnProvider {

	private String objectName;

	@Override
	public void execute(RequestContext request) throws CryptoException {
		this.initialize(request);
		
		OperationType operation = query.getOperation();
		
		objectName = query.getStatement().getTableName();
		// For an operation other than the three handled below, method and objectPath stay empty
		// and the record is still built and submitted.
		String method = "";
		ObjectDefinition definition = ObjectDefinitions.lookupDefinition(request, objectName, true);
		// From here on the name returned by lookupDefinition is used, not the name as written in the
		// query.
		objectName = definition.getName();
		
		PropertyList<Property> set = query.getStatement().getAssignments();
		SqlExpression where = query.getStatement().getWhere();
		ColumnMap columnMap = ObjectDefinitions.lookupColumnMap(request, definition.getName());

		XmlBuilder writer = new XmlBuilder();
		writer.setFormatted(false);
		
		StringBuilder record = new StringBuilder();
		String objectPath = "";
		
		if(operation == OperationType.INSERT) {
			// A missing support property counts as false through the toBoolean default, so the
			// statement is rejected unless the definition sets the flag.
			if(!StringUtils.toBoolean(definition.getProperty("OTHER:SUPPORTSINSERT"), false)) {
				throw new CryptoException("500", "Table does not support INSERT operations.");
			}
			method = "Create" + objectName;
			objectPath = definition.getProperty("OTHER:CREATEOBJECTPATH");
		} else if(operation == OperationType.DELETE) {
			if(!StringUtils.toBoolean(definition.getProperty("OTHER:SUPPORTSDELETE"), false)) {
				throw new CryptoException("500", "Table does not support DELETE operations.");
			}
			// Adds the WHERE equalities to the assignment list so key columns reach appendFields;
			// for example, WHERE A = 1 AND B = 'x' adds A and B next to any SET values.
			collectEqualities(where, set);
			objectPath = definition.getProperty("OTHER:DELETEOBJECTPATH");
			method = "Delete" + objectName;
		} else if(operation == OperationType.UPDATE) {
			if(!StringUtils.toBoolean(definition.getProperty("OTHER:SUPPORTSUPDATE"), false)) {
				throw new CryptoException("500", "Table does not support UPDATE operations.");
			}
			collectEqualities(where, set);
			objectPath = definition.getProperty("OTHER:UPDATEOBJECTPATH");
			method = "Update" + objectName;
		} 
		
		appendFields(writer, set, columnMap, request, operation);
		
		// Produces "<objectPath>", a line break, the field XML, a line break, and then
		// "</objectPath>".
		record.append("<").append(objectPath).append(">").append("\r\n");
		record.append(writer.toString()).append("\r\n");
		record.append("</").append(objectPath).append(">");
		
		currentRow.set("record", record.toString());
		currentRow.set("gpobject", objectName);
		currentRow.set("method", method);
		
		request.submit(new ServiceCallHandler(), currentRow);
		
	}
	
	/**
	 * Walks the column map in its own order, so the XML follows column-map order, not statement
	 * order. Names match without regard to case, and only the first matching property per column
	 * is used. A column with no property and a property with no column both produce nothing.
	 */
	protected static void appendFields(XmlBuilder record, PropertyList<Property> properties, ColumnMap columnMap, RequestContext request, OperationType type) throws CryptoException{
		for(int i = 0; i < columnMap.size(); i++){
			ColumnMeta col = columnMap.get(i);
			for(Property property: properties) {
				if(StringUtils.equalsIgnoreCase(col.getName(), property.getName())) {
					String value = property.getValue().evaluate().asString("");
					
					String column = col.getName();
					String internalPath = col.getProperty("OTHER:INTERNALXMLPATH");
					if(type == OperationType.DELETE) {
						// the first path segment is blanked for deletes
						String[] segments = StringUtils.split(internalPath, "/");
						segments[0] = "";
						internalPath = StringUtils.join("/", segments, true);
					}
					
					if(StringUtils.toBoolean(col.getProperty("OTHER:ISAGGREGATE"), false)) {
						// An aggregate value that contains "#TEMP" in any case is treated as a
						// temp table name whose rows are expanded; any other aggregate value is
						// added directly, with false as the third argument.
						if(StringUtils.containsIgnoreCase(value, "#TEMP")) {
							appendTempFields(record, column, value, request);
						} else {
							record.add(internalPath, value, false);
						}
					} else {
						if(type == OperationType.DELETE) {
							// On DELETE, a non-aggregate BatchID column is left out of the record.
							if(!StringUtils.equalsIgnoreCase(column, "BatchID")) {
								record.add(internalPath, value);
							}
						} else {
							record.add(internalPath, value);
						}
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * Reads the rows of the temp table named in table through the request's CONNECTION attribute.
	 * Every row key must be a column of the item table's column map. Each matching value is
	 * written at that column's internal XML path, formatted with the row index. Output is grouped
	 * by column first and then by row.
	 */
	private static void appendTempFields(XmlBuilder record, String column, String table, RequestContext request) throws CryptoException{
		
		// The item table name is the text before "#TEMP"; for example, "Lines#TEMP" gives "Lines".
		String itemTableName = table.substring(0, table.toUpperCase().indexOf("#TEMP"));
		
		QueryContext[] items;
		try{
			items = TempTableReader.readRows(((ConnectionContext) request.getAttribute("CONNECTION")).getConnection(), table, column, itemTableName, false, false);
		} catch(Exception ex){
			// Any read failure becomes a 500 CryptoException naming the table, and the original
			// exception is not attached.
			throw new CryptoException("500", "Failed to get items from temp table: " + table);
		}
		
		ColumnMap columnMap = ObjectDefinitions.lookupColumnMap(request, itemTableName);
		// With no rows, nothing is added, but the column-map lookup above has already run.
		if(items.length == 0) {
			return;
		}
		
		for(int i = 0; i < columnMap.size(); i++){
			ColumnMeta col = columnMap.get(i);
			for(int j = 0; j < items.length; j++) {
				for(String cName: items[j].keys()){
					if(!columnMap.hasColumn(cName, cName)) {
						throw new CryptoException("500", "Could not find column: " + cName + " in table: " + itemTableName);
					}
					
					if(StringUtils.equalsIgnoreCase(cName, col.getName())) {
						// The row index j is formatted into the path, so row 0 gets "0" and row 1
						// gets "1", which keeps the entries for each row apart.
						record.add(StringUtils.format(col.getProperty("OTHER:INTERNALXMLPATH"), j + ""), items[j].get(cName));
					}
				}
			}
		}
		
	}

	/**
	 * Recurses only through AND nodes, so OR branches and other expression kinds add nothing. Only
	 * comparisons of the form column = constant, with the column on the left, are copied into
	 * props as ColumnExpression entries; 5 = A is skipped.
	 */
	private void collectEqualities(SqlExpression exp, PropertyList<Property> props) throws CryptoException {
		if (exp instanceof LogicalExpression) {
			LogicalExpression logical = (LogicalExpression) exp;
			// handling AND conditions implies we'll extract properties by
			// recursively traversing
			// the left and right side of the boolean operator
			if (logical.getOperator() == LogicalOperator.And) {
				collectEqualities(logical.getLeft(), props);
				collectEqualities(logical.getRight(), props);
			}
		} else if (exp instanceof ComparisonExpression) {
			ComparisonExpression comparison = (ComparisonExpression) exp;
			// found an operator of type property == value
			if (comparison.getLeft() instanceof ColumnExpression
					&& comparison.getOperator() == ComparisonOperator.EQUAL
					&& comparison.getRight() instanceof ConstantExpression) {
				props.add(new ColumnExpression(((ColumnExpression) comparison.getLeft()).getName(), (ConstantExpression) comparison
						.getRight()));
			}
		}
	}

	@Override
	public String getDescription() {
		return null;
	}
}
