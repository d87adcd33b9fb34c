/*
 * Runs a SELECT against a Dynamics GP entity in up to two phases and writes rows through context.
 * execute resolves the entity, paging column and criteria, then issues a list request with this
 * object as the callback. processRecord either writes each row, buffering those that share the
 * paging value, or, in key-lookup mode, turns the row into an XML key body stored in keyIds.
 * fetchByIds then switches requestMode to GETBYKEY and sends one request per body; those rows
 * return through processRecord and are written. Leftover buffered rows are flushed at the end of
 * execute.
 */
package VelneRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Streams a Dynamics GP entity query page by page. Rows that share the current paging value are
 * held in pendingRows so every output row can carry a "value|||From" or "value|||GreaterThan"
 * next-rows marker.
 */
public class GpPagedQuery extends DynamicsGpServiceBase implements RequestHandler, ColumnProvider {
	private static DateTimeParser dateParser = new DateTimeParser();
	/**
	 * Values handed to the output for each row: taken from the first row in list mode, or from
	 * collectKeys in key mode. The rows@next entry holds the cell index of the marker.
	 */
	private HashMap keyedValues = new HashMap();
	/**
	 * Maps a lower-cased internal path to a lower-cased column name, only for columns whose name
	 * differs from their path.
	 */
	private Hashtable<String, String> keyAliases = null;
	private List<String> keyIds = new ArrayList<String>();
	private List<ElementMeta> metadataNodes = new ArrayList<ElementMeta>();
	private RequestMode requestMode = RequestMode.GETLIST;
	private DateTimeValue lastDate = null;
	private String pagingValue = "";
	private String pagingColumn = "";
	private String entityName = "";
	/**
	 * Rows seen with the current pagingValue; at 1000 the marker says GreaterThan instead of From.
	 */
	private int batchCount = 0;
	private Vector<Vector> pendingRows = new Vector<Vector>();
	private int totalRows = 0;
	/**
	 * With VARCHAR, values are compared as strings; DATE and TIMESTAMP switch processRecord to
	 * date comparison.
	 */
	private int pagingType = Types.VARCHAR;
	private boolean useKeyLookup = false;
	private boolean firstPage = true;

	@Override
	public void execute(RequestContext context) throws CryptoException {
		super.context = context;
		super.initialize(context);
		QueryStatement query = (QueryStatement)context.getAttribute("query");
		if (query.getType() == StatementType.SELECT) {
			entityName = query.getFrom().getName();
			ObjectDefinition objectDef = ObjectDefinitions.lookupDefinition(
				context, entityName, true);
			// The definition's name replaces the query name, and a parent entity, when set, is
			// queried in its place.
			entityName = objectDef.getName();
			if (!StringUtils.isEmpty(objectDef.getAttribute("OTHER:PARENT"))) {
				entityName = objectDef.getAttribute("OTHER:PARENT");
			}
			// Get Top value, if any
			int rowLimit = 0;
			if (query.getType() == StatementType.SELECT) {
				// A Top of 0 leaves fetchByIds unlimited, since it stops early only when rowLimit
				// > 0.
				rowLimit = query.getOptions().getTop();
			}
			ColumnInfo[] columns = ObjectDefinitions.lookupColumns(context,
				objectDef.getName());
			// Get the paging column.
			pagingColumn = ObjectDefinitions.getSetting((Settings) this.query.getContext().getSettings(),
				"pagingcolumn");

			// If there's no assigned paging column, attempt to default to
			// the keyed column for this business object type.
			if (StringUtils.isEmpty(pagingColumn)) {
				pagingColumn = findKeyColumn(columns);

				// Otherwise, get the datatype of this column.
			} else {
				ColumnMap columnMap = ObjectDefinitions.lookupColumnMap(context,
					objectDef.getName());
				if (columnMap.contains(pagingColumn)) {
					pagingType = columnMap.getType(pagingColumn);
				}
			}
			CriteriaBuilder builder = new CriteriaBuilder();
			builder.setObjectName(entityName);
			builder.setColumn(pagingColumn, context.getParameter("rows@next"));
			builder.setParameters(columns);

			builder.process(query.getOptions());
			String criteria = builder.getCriteria();
			boolean allowIdErrors = connection.getBoolean("IgnoreLookupIdErrors", true);
			// Lookup by key needs both the definition's OTHER:LISTISSUMMARY flag and the
			// connection's LookupIds setting; a parent entity forces it on below.
			useKeyLookup = StringUtils.toBoolean(objectDef
				.getAttribute("OTHER:LISTISSUMMARY"), useKeyLookup);
			useKeyLookup = useKeyLookup && connection.getBoolean("LookupIds", false);
			keyAliases = buildKeyAliases(columns);

			currentRow.set("context", buildContextHeader(connection, entityName));
			currentRow.set("criteria", criteria);
			currentRow.set("gpobject", entityName);
			String parentName = objectDef.getAttribute("OTHER:PARENT");
			// Without a parent, the by-key phase has no sub repeat path; with one, rows repeat
			// under the by-key path joined to the definition's item path.
			if (StringUtils.isEmpty(parentName)) {
				// buildMetadata may switch useKeyLookup off when the schema has no by-key element,
				// so the list request then writes rows itself.
				buildMetadata(columns, parentName);
				currentRow.set("repeatpath", objectDef.getAttribute("other:listxpath"));
				context.executeRequest(new GetListRequest(), currentRow, this);
				fetchByIds(objectDef.getAttribute("other:getbykeyxpath"), "",
					allowIdErrors, rowLimit, columns);
			} else {
				useKeyLookup = true;
				buildMetadata(columns, parentName);
				currentRow.set("repeatpath", objectDef.getAttribute("other:listxpath"));
				context.executeRequest(new GetListRequest(), currentRow, this);
				fetchByIds(objectDef.getAttribute("other:getbykeyxpath"),
					objectDef.getAttribute("other:itempath"), allowIdErrors,
					rowLimit, columns);
			}
		} else {
			throw new MetadataException("The following query is not supported: "
				+ query.getText());
		}

		// flush any remaining rows.
		if (pendingRows.size() > 0) {
			// A full batch of 1000 is written with its GreaterThan marker. Otherwise pending rows
			// are written with the marker cleared only when fewer than 1000 rows were seen in
			// total; when there were more, they are not written here.
			if (batchCount == 1000) {
				this.flushPendingRows(pendingRows.size(), false);
			} else if (totalRows < 1000) {
				this.flushPendingRows(pendingRows.size(), true);
			}
		}
	}

	private void buildMetadata(ColumnInfo[] columns, String parentName)
		throws CryptoException {
		// Builds the node tree of the Get<entity>ByKey schema element and binds each key column's
		// internal path to a node; with no such element, key lookup is turned off.
		if (useKeyLookup) {
			ComplexElement complexType = (ComplexElement)ServiceClient.getSchemaElements().get(
				"http://schemas.microsoft.com/dynamics/gp/2010/01" + ":Get" +
				entityName + "ByKey");
			if (complexType != null) {
				for (SchemaElement element : complexType.children) {
					addMetadata(metadataNodes, element, false);
				}
				if (!StringUtils.isEmpty(parentName)) {
					// For a child entity, the key columns come from the parent's definition.
					columns = ObjectDefinitions.lookupColumns(context, parentName);
				}
				for (ColumnInfo info : columns) {
					if (info.isKey()) {
						String[] segments = StringUtils.split(StringUtils
							.defaultIfNull(info.getProperty("OTHER:INTERNALPATH"), ""),
							"_");
						List<String> segmentList = new ArrayList<String>();
						for (String s : segments) {
							segmentList.add(s);
						}
						// Only paths with at least two _-separated parts are bound. The first part
						// becomes key when it ends with key or the entity is HRRequisition, so
						// CustomerKey_Id walks node key, then its child Id, and the full path
						// CustomerKey_Id is stored there.
						if (segmentList.size() > 1) {
							if (segmentList.get(0).toLowerCase().endsWith("key") ||
								entityName.equals("HRRequisition")) {
								segmentList.set(0, "key");
							}
							setInternalPath(metadataNodes, segmentList,
								StringUtils.defaultIfNull(info
								.getProperty("OTHER:INTERNALPATH"), ""));
						}
					}
				}
			} else {
				useKeyLookup = false;
			}
		}
	}

	private void addMetadata(List<ElementMeta> nodeList, SchemaElement element,
		boolean isSequence) {
		ElementMeta node = null;
		// A non-sequence element gets a new node. A sequence call adds the element's children to
		// the node just added, which is how an element's type is merged into that element's node
		// by the recursion below.
		if (!isSequence) {
			node = new ElementMeta();
			node.name = element.name;
			node.namespace = element.namespace;
			nodeList.add(node);
		} else {
			node = nodeList.get(nodeList.size() - 1);
		}
		if (element instanceof ComplexElement) {
			ComplexElement complexElement = (ComplexElement)element;
			for (SchemaElement elem : complexElement.children) {
				addMetadata(node.children, elem, false);
			}
		}
		if (element.type != null) {
			addMetadata(nodeList, element.type, true);
		}
	}

	private void setInternalPath(List<ElementMeta> nodeList,
		List<String> splitPath, String internalPath) throws CryptoException {
		ElementMeta node = null;
		for (ElementMeta parent : nodeList) {
			if (StringUtils.isEqual(parent.name, splitPath.get(0))) {
				node = parent;
				splitPath.remove(0);
				break;
			}
		}
		if (node != null) {
			if (splitPath.size() > 0) {
				setInternalPath(node.children, splitPath, internalPath);
			} else {
				node.internalPath = internalPath;
			}
		} else {
			// A path segment with no matching node at its level aborts the query.
			throw new MetadataException(
				"A problem occurred while reading the metadata for " + entityName + ".");
		}
	}

	@Override public String getCriteria() {
		return "";
	}

	@Override
	public String getDescription() {
		return null;
	}

	private void fetchByIds(String getByKeyXPath, String subRepeat, boolean allowIdErrors,
		int rowLimit, ColumnInfo[] columns) throws CryptoException {
		// Runs when ids were collected or a by-key path is configured; with none collected the
		// loop does nothing, but requestMode still becomes GETBYKEY.
		if (keyIds.size() > 0 || !StringUtils.isEmpty(getByKeyXPath)) {
			currentRow.set("repeatpath", getByKeyXPath);
			if (!StringUtils.isEmpty(subRepeat)) {
				currentRow.set("subrepeatpath", getByKeyXPath + "/" + subRepeat);
			}
			currentRow.remove("criteria");
			requestMode = RequestMode.GETBYKEY;
			if (keyIds.size() > 0) {
				ObjectDefinitions.collectKeys(keyedValues, columns,
					"OTHER:INTERNALPATH", false, null);
			}
			int rowCount = 0;
			// Only successful requests count toward rowLimit; a failed id is logged and rethrown
			// unless allowIdErrors is set.
			for (String id : keyIds) {
				currentRow.set("id", id);
				try {
					context.executeRequest(new GetByKeyRequest(), currentRow, this);
					rowCount++;
				} catch (CryptoException ex) {
					if (connection != null && connection.getLogger() != null) {
						connection.getLogger().log(1, "",
							"Request failed for Id: \r\n" + id);
					}
					if (!allowIdErrors) {
						throw ex;
					}
				}
				if (rowCount >= rowLimit && rowLimit > 0) {
					break;
				}
			}
		}
	}

	/**
	 * For example, column CustomerId with internal path Key_Id gives key_id mapped to customerid.
	 */
	private static Hashtable<String, String> buildKeyAliases(ColumnInfo[] columns) {
		Hashtable<String, String> aliases = new Hashtable<String, String>();
		String internalPath = "";
		for (ColumnInfo column : columns) {
			internalPath = StringUtils.defaultIfNull(column.getProperty("OTHER:INTERNALPATH"), "");
			if (!StringUtils.isEqual(column.getValue(), internalPath)) {
				aliases.put(internalPath.toLowerCase(), column.getValue().toLowerCase());
			}
		}
		return aliases;
	}

	private static String findKeyColumn(ColumnInfo[] columns) {
		String pagingColumn = "";
		for (ColumnInfo column : columns) {
			if (column.isKey()) {
				pagingColumn = column.getValue();
				break;
			}
		}
		return pagingColumn;
	}

	@Override
	public void processRecord(QueryContext row) throws CryptoException {
		// Rows are written in the by-key phase, or in the list phase when no key lookup follows;
		// in key-lookup mode, list rows only produce key bodies.
		if (requestMode == RequestMode.GETBYKEY ||
			(!useKeyLookup && requestMode == RequestMode.GETLIST)) {
			totalRows++;
			if (requestMode == RequestMode.GETBYKEY) {
				ObjectDefinitions.fillRow(row, context, keyedValues);
			} else if (firstPage) {
				firstPage = false;
				// The first list row's value map becomes keyedValues, and each value found under
				// an aliased internal path is also stored under its column name.
				this.keyedValues = row.getValues();
				Enumeration keys = keyAliases.keys();
				while (keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					if (keyedValues.containsKey(key)) {
						keyedValues.put(keyAliases.get(key), keyedValues.get(key));
					}
				}
			}
			context.getOutput().setCapture(true);
			context.getOutput().setValues(keyedValues);
			boolean buffered = false;
			boolean newValue = false;
			String currentValue = row.getValue(pagingColumn);
			// A list row names its values by internal path; keyAliases leads from the column to it.
			Enumeration paths = keyAliases.keys();
			while (currentValue == null && paths.hasMoreElements()) {
				String path = (String)paths.nextElement();
				if (keyAliases.get(path).equalsIgnoreCase(pagingColumn)) {
					currentValue = row.getValue(path);
				}
			}
			// A first value opens a batch. A greater value (by date or string comparison) starts a
			// new batch with count 1 and sets newValue, and an equal value joins the batch.
			// Smaller, empty or missing values are not buffered, so the row is flushed at once.
			if (!StringUtils.isEmpty(currentValue)) {
				if (StringUtils.isEmpty(pagingValue)) {
					pagingValue = currentValue;
					buffered = true;
					pendingRows.add(row.getRow());
					batchCount++;
				} else if (pagingType == Types.DATE || pagingType == Types.TIMESTAMP) {
					if (lastDate == null) {
						lastDate = dateParser.parse(pagingValue, "yyyy-MM-dd'T'HH:mm:ss");
					}
					DateTimeValue newDate = dateParser.parse(currentValue, "yyyy-MM-dd'T'HH:mm:ss");
					if (lastDate.compareTo(newDate) == -1) {
						pagingValue = currentValue;
						lastDate = newDate;
						buffered = true;
						newValue = true;
						pendingRows.add(row.getRow());
						batchCount = 1;
					} else if (lastDate.compareTo(newDate) == 0) {
						pendingRows.add(row.getRow());
						buffered = true;
						batchCount++;
					}
				} else if (StringUtils.compare(pagingValue, currentValue) < 0) {
					pagingValue = currentValue;
					buffered = true;
					newValue = true;
					pendingRows.add(row.getRow());
					batchCount = 1;
				} else if (StringUtils.compare(pagingValue, currentValue) == 0) {
					pendingRows.add(row.getRow());
					buffered = true;
					batchCount++;
				}
			}
			// Every row gets a marker now; buffered rows get it rebuilt when they are flushed.
			setNextRowsMarker(row.getRow());
			if (!buffered) {
				context.flushRow();
			}
			if (newValue) {
				// All rows but the newest are written, carrying the new value: after values A, A,
				// B, the two A rows are flushed marked B|||From and B stays pending.
				flushPendingRows(pendingRows.size() - 1, false);
			}
		} else if (useKeyLookup && requestMode == RequestMode.GETLIST) {
			// Collect the key request body used for the later lookup by id.
			keyIds.add(buildXml(new StringBuilder(), metadataNodes, row, "    "));
		}
	}

	/**
	 * Writes up to maxRows of the oldest pending rows, in order. With clearMarker true the marker
	 * cell is cleared. With false the marker is built from the current pagingValue and batchCount,
	 * not the value the row had when it was buffered.
	 */
	private void flushPendingRows(int maxRows, boolean clearMarker) throws CryptoException {
		int rowsWritten = 0;
		while (rowsWritten < maxRows && pendingRows.size() > 0) {
			Vector cells = pendingRows.get(0);
			if (!clearMarker) {
				setNextRowsMarker(cells);
			} else {
				clearNextRowsMarker(cells);
			}
			context.getOutput().setValues(cells);
			context.flushRow();
			pendingRows.remove(0);
			rowsWritten++;
		}
	}

	private void setNextRowsMarker(Vector cells) {
		// The first call fixes the marker cell at the row's current size and records it under
		// rows@next; later rows are padded with empty cells up to that index. With 5 cells the
		// marker goes to index 5, and a 3-cell row is padded to 5 first.
		if (!keyedValues.containsKey("rows@next")) {
			keyedValues.put("rows@next", cells.size());
			cells.add(pagingValue + "|||" + (batchCount == 1000 ? "GreaterThan" : "From"));
		} else {
			int index = (Integer)keyedValues.get("rows@next");
			while (cells.size() <= index) {
				cells.add("");
			}
			cells.setElementAt(pagingValue + "|||" + (batchCount == 1000 ? "GreaterThan" : "From"), index);
		}
	}

	private void clearNextRowsMarker(Vector cells) {
		if (keyedValues.containsKey("rows@next")) {
			int index = (Integer)keyedValues.get("rows@next");
			if (index < cells.size()) {
				cells.setElementAt("", index);
			}
		}
	}

	/**
	 * Emits one line per node bound to an internal path, holding the escaped row value. Unbound
	 * nodes recurse with two more spaces of indent and are emitted only when something below them
	 * is bound.
	 */
	private String buildXml(StringBuilder xml, List<ElementMeta> nodeList, QueryContext row, String padding) throws CryptoException {
		for (ElementMeta node : nodeList) {
			if (!StringUtils.isEmpty(node.internalPath)) {
				String value = row.getValue(node.internalPath);
				xml.append(String.format(padding +
					"<%1$s xmlns=\"%2$s\">%3$s</%1$s>\r\n",
					node.name, node.namespace, StringUtils.escapeXml(value)));
			} else if (node.children.size() > 0) {
				String subXml = buildXml(new StringBuilder(), node.children, row, padding + "  ");
				if (!StringUtils.isEmpty(subXml)) {
					xml.append(String.format(padding +
						"<%1$s xmlns=\"%2$s\">\r\n%3$s" + padding + "</%1$s>\r\n",
						node.name, node.namespace, subXml));
				}
			}
		}
		return xml.toString();
	}
	/**
	 * Node of the by-key request schema; a non-empty internalPath binds it to a row value.
	 */
	class ElementMeta
	{
		public String name = "";
		public String internalPath = "";
		public String namespace = "";
		public List<ElementMeta> children = new ArrayList<ElementMeta>();
	}
	enum RequestMode { GETLIST, GETBYKEY };
}
