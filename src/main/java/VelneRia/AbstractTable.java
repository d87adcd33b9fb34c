package VelneRia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base for tables whose fixed columns are followed by custom reference columns. The custom columns
 * fill the slots from columnOffset onward, one per entry in references.
 */
abstract class AbstractTable 
{
    public final String name;

    /**
     * Must hold at least columnOffset + references.length slots before initialize runs.
     */
    protected ColumnMeta[] columns;
    
    protected int    columnOffset; //the start offset of custom columns
    
    protected ColumnMetaBuilder[] references;

    /**
     * Maps the lower-cased column name to its position in columns. It is rebuilt by initialize.
     */
    protected HashMap columnIndex;

    protected MetadataContext options;

    protected AbstractTable(String name) {
        this.name    = name;
        this.options = new MetadataContext();
    }

    public ColumnMeta[] getColumns(MetadataContext context) {
        return columns;
    }
    
    public abstract List<QueryContext> readRows(
    	MetadataContext context, 
    	FilterClause filter, 
    	ParameterCollection param)
    	throws Exception;
    
    public void setOptions(MetadataContext options) {
        this.options = options;
    }

    // ------------------------------------------------------
    //    Initialization
    // ------------------------------------------------------

    /**
     * Initializes any dynamic table elements.
     * @throws Exception
     */
    public void initialize() throws Exception 
    {
    	// Requires columns, references and columnOffset to be set first. With columnOffset 5 and
    	// two references, slots 5 and 6 are overwritten.
    	int colOffset = columnOffset;

        //initialize the custom columns
        for (int i = 0; i < references.length; i++) 
        {
            columns[colOffset + i] = references[i].createColumnMeta(colOffset + i, name);
        }

        //create the index for lookups
        this.columnIndex = buildColumnIndex(columns);
    }

    /**
     * Parses the the references based on the custom settings.
     * @param customSettings  The reference settings
     * @throws Exception
     */
    protected ColumnMetaBuilder[] parseReferences(ConfigValue customSettings)
        throws Exception
    {
        // A null split result gives an empty array, so callers never get null.
        String[] names = PropertyLists.INSTANCE.split(customSettings);
        if (names == null) {
            return new ColumnMetaBuilder[0];
        }

        ColumnMetaBuilder[] references = new ColumnMetaBuilder[names.length];
        for (int i = 0; i < names.length; i++) 
        {
            String name = names[i];

            //parse entry, <columnInfo>=<refInfo>
            int idx  = name.indexOf('=');
            // An entry with no '=' fails the whole parse. An entry starting with '=' passes with
            // an empty columnInfo.
            if (idx <= -1) {
                throw new CryptoException("ParseReference", ErrorMessages.format("CustomizedSysTableOrViewColumns value is invalid."));
            }

            // Splits at the first '=' only, so refInfo may itself contain '='. "Owner = Users"
            // gives "Owner" and "Users".
            String columnInfo = name.substring(0, idx).trim();
            String refInfo = name.substring(idx + 1).trim();

            references[i] = new ColumnMetaBuilder(columnInfo, refInfo);
            // Hands over the options object held right now. A later setOptions replaces only this
            // field.
            references[i].setContext(options);
        }
        return references;
    }

    /**
     * Fills any custom columns with their reference values.
     * @param row  The row that needs the custom columns added
     * @param conn  The resolver used to translate the table names, may be null
     */
    protected void applyReferenceValues(Vector row, TableNameResolver conn) 
    {
        // With no references the row is left unchanged.
        if (references != null) 
        {
            int colOffset = columnOffset;

            //fill the row with the reference values
            for (int i = 0; i < references.length; i++) 
            {
                ColumnMetaBuilder reference = references[i];

                if (conn != null)
                {
                    // The row must already have at least columnOffset + references.length
                    // elements. Vector.set never grows the vector and throws on an index past its
                    // size.
                    row.set(colOffset + i, conn.resolve(reference.tableName));
                }
                else
                {
                    row.set(colOffset + i, reference.tableName);
                }
            }
        }
    }

    // ------------------------------------------------------
    //        Column creation helper methods
    // ------------------------------------------------------
    protected ColumnMeta createPseudoColumn(int ordinal, String colName, int size) 
    {
        // Properties are a flat name, value list: "IsPseudoColumn" followed by "true".
        List prop = new ArrayList(2);
        prop.add("IsPseudoColumn");
        prop.add("true");

        // When normalizeNames is set, catalog, schema, table and column names all pass through
        // normalizeName. The same rule holds in every create*Column helper.
        return new ColumnInfo(
                    ordinal, 
                    options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                    options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                    options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                    options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                    options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                    options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                    Types.VARCHAR, 
                    0, 
                    size, 
                    size,
                    0, 
                    false, 
                    false, 
                    false, true, true, 
                    false, false, 
                    null, 
                    null, 
                    prop);
    }

    protected ColumnMeta createStringColumn(int ordinal, String colName, int size) 
    {
        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.VARCHAR, 
                0, 
                size, 
                size,
                0, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                null);
    }

    protected ColumnMeta createIntColumn(int ordinal, String colName) 
    {
        // 4 and 10 are the byte width of an int and the digit count of Integer.MAX_VALUE
        // (2147483647).
        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.INTEGER, 
                0, 
                4, 
                10,
                0, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                null);
    }

    protected ColumnMeta createShortColumn(int ordinal, String colName) 
    {
        // 2 and 5 are the byte width of a short and the digit count of Short.MAX_VALUE (32767).
        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.SMALLINT, 
                0, 
                2, 
                5,
                0, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                null);
    }

    protected ColumnMeta createLongColumn(int ordinal, String colName) 
    {
        // 8 and 19 are the byte width of a long and the digit count of Long.MAX_VALUE
        // (9223372036854775807).
        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.BIGINT, 
                0, 
                8, 
                19,
                0, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                null);
    }

    protected ColumnMeta createBooleanColumn(int ordinal, String colName) {
        return createFlaggedBooleanColumn(ordinal, colName, false); 
    }

    protected ColumnMeta createFlaggedBooleanColumn(int ordinal, String colName, boolean isPseudo) 
    {
        List prop = null;
        // Only pseudo columns carry the IsPseudoColumn property; otherwise the list stays null.
        if (isPseudo)
        {
            prop = new ArrayList();
            prop.add("IsPseudoColumn");
            prop.add("true");
        }

        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.BOOLEAN, 
                0, 
                1, 
                1,
                0, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                prop);
    }

    protected ColumnMeta createTimestampColumn(int ordinal, String colName) 
    {
        return new ColumnInfo(
                ordinal, 
                options.normalizeNames ? StringUtils.normalizeName("CData") : "CData", 
                options.normalizeNames ? StringUtils.normalizeName("DynamicsGP") : "DynamicsGP", 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(this.name) : this.name, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                options.normalizeNames ? StringUtils.normalizeName(colName) : colName, 
                Types.TIMESTAMP, 
                0, 
                8, 
                0,
                7, 
                false, 
                false, 
                false, true, true, 
                false, false, 
                null, 
                null, 
                null);
    }

    protected HashMap buildColumnIndex(ColumnMeta[] cols) 
    {
        HashMap map = new HashMap();
        // Every element and its name must be non-null. Names that differ only in case collide, and
        // the later position wins.
        for (int i = 0; i < cols.length; i++) 
        {
            map.put(cols[i].getName().toLowerCase(), i);
        }

        return map;
    }

    // ------------------------------------------------------
    //        Filter to Query helper methods
    // ------------------------------------------------------

    private static final char[] ESCAPE_CHARS = new char[] {'%', '_', '^', '[', ']', '\\'};

    //A nested class to hold the resolved fallback values
    class ResolvedValue
    {
        /**
         * Holds the value resolved with LIKE allowed.
         */
        public String value;
        /**
         * Either the plain equality value, or what parseLikePattern leaves in its builder; null
         * when that call returns true.
         */
        public String fallback;
    }

    /**
     * Resolves the criteria of the filter for the specified column.
     * @param filter  The filter containing the criteria
     * @param colName  The column name to look for
     * @param param  The command parameters
     * @return  A ResolvedValue object containing the filter value.  In addition, the fallback is the first segment 
     * for the LIKE clause.
     * @throws Exception
     */
    protected ResolvedValue resolveValueWithFallback(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param)
        throws Exception 
    {
        ResolvedValue result = new ResolvedValue();

        //Resolve the filter value
        result.value = resolveCriteriaValue(filter, colName, param, true);

        //Resolve any LIKE fallback
        if (result.value == null) 
        {
        	//no special LIKE case, so just resolve the filter
            result.fallback = resolveValue(filter, colName, param);
        } 
        else 
        {
            //only partially push down the LIKE query: custom match the remaining part
            StringBuilder str = new StringBuilder();

            // Backslash escapes for the LIKE wildcard and bracket characters are processed before
            // the pattern is parsed.
            String word = StringUtils.processEscapes(result.value, ESCAPE_CHARS, '\\');
            result.fallback = StringUtils.parseLikePattern(word, str) ? null : str.toString();
        }

        return result;
    }

    /**
     * Resolves the criteria of the filter for the specified column.
     * @param filter  The filter containing the criteria
     * @param colName  The column name to look for
     * @param param  The command parameters
     * @return  The value of the filter for a specific column.
     * @throws Exception
     */
    protected String resolveValue(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param)
    	throws Exception 
    {
        return resolveCriteriaValue(filter, colName, param, false);
    }

    /**
     * Resolves the filter value of a column when all logical operators of the filter are AND.
     * @throws Exception 
     */
    protected String resolveCriteriaValue(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param, 
    	boolean allowLike)
        throws Exception 
    {
        // A single value is only pushed down when every logical operator is AND. Any OR or other
        // operator yields null. A filter without logical operators passes.
        if (!allOperatorsMatch(filter.getCriteria(), LogicalOperator.And))
        {
            return null;
        }

        //Column names on the filter will be different if the column is custom.  Check for any alias/field
        //name combinations.
        String alias = colName;
        String field = colName;

        // The first select column matching by name or alias wins. With no match, alias and field
        // both stay colName.
        for (SelectColumn column : filter.getColumns())
        {
            if (colName.equalsIgnoreCase(column.getName()) || colName.equalsIgnoreCase(column.getAlias()))
            {
                alias = column.getAlias();
                field = column.getName();
                break;
            }
        }

        //Look for the value based on the alias
        String value = resolveSingleValue(filter, alias, param, allowLike);

        //If no filter is found using the alias, then look for a filter based on the field name
        if (value == null && !alias.equalsIgnoreCase(field))
        {
            // The field name is tried only when it differs from the alias, to avoid a repeated
            // lookup.
            value = resolveSingleValue(filter, field, param, allowLike);
        }

        //return result
        return value;
    }

    /**
     * Resolve the {@link FilterClause} that has column = value or column LIKE value
     * @param filter the {@link FilterClause} representation of the filter clause of a query
     * @param colName the name of the column used
     * @return the values of the target column in the {@link FilterClause}
     * @throws Exception
     */
    protected String[] resolveAllValues(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param)
        throws Exception 
    {
        // Returns null, not an empty array, when the column has no value nodes.
        SqlExpression[] treeNodes = FilterUtils.findValueNodes(filter.getCriteria(), colName);

        if (treeNodes == null || treeNodes.length == 0) return null;

        String[] vals = new String[treeNodes.length];

        for (int i = 0; i < treeNodes.length; i++) 
        {
            if (NodeChecks.isParameter(treeNodes[i])) 
            {
                Parameter p = FilterUtils.findParameter(param, ((ParameterExpression) treeNodes[i]).getName());
                if (p == null) 
                {
                    // A parameter named in the filter but absent from the collection is reported
                    // as error 400.
                    throw ErrorMessages.createException(
                    		"400", 
                    		ErrorMessages.format("Parameter {0} was not found in the parameter collection.", 
                    				new Object[] {((ParameterExpression) treeNodes[i]).getName() }));
                }

                vals[i] = p.getValue();
            } 
            else 
            {
                TypedValue value = treeNodes[i].evaluate();
                if (value.getType() == ValueType.NULL) 
                {
                	vals[i] = null;
                }

                vals[i] = value.asString(null);
            }
        }

        return vals;
    }

    /**
     * resolve the {@link FilterClause} that has at least one "colName IN (v1,v2,v3)" clause
     * @param filter the {@link FilterClause} representation of the filter clause of a query
     * @param colName the name of the column used
     * @return the IN value clauses
     * @throws Exception
     */
    protected String[] resolveInValues(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param)
        throws Exception 
    {
        List listTreeNodes = null;

        //first resolve the in clause with the columnName
        if (allOperatorsMatch(filter.getCriteria(), LogicalOperator.And))
        {
            listTreeNodes = collectEqualValues(filter.getCriteria(), colName);
        }
        else if (allOperatorsMatch(filter.getCriteria(), LogicalOperator.Or))
        {
            listTreeNodes = collectOrValues(filter.getCriteria(), colName);
        }

        // Null and empty both mean no push-down and give null.
        if (listTreeNodes == null || listTreeNodes.size() == 0)
        {
            return null;
        }

        String[] result = new String[listTreeNodes.size()];

        for (int i = 0; i < listTreeNodes.size(); i++) 
        {
            if (NodeChecks.isParameter((SqlExpression) listTreeNodes.get(i))) 
            {
                Parameter p = FilterUtils.findParameter(param, ((ParameterExpression) listTreeNodes.get(i)).getName());
                if (p == null) 
                {
                    throw ErrorMessages.createException(
                    		"400",
                    		ErrorMessages.format(
                    				"Parameter {0} was not found in the parameter collection.", 
                    				new Object[] {((ParameterExpression) listTreeNodes.get(i)).getName() }));
                }

                result[i] = p.getValue();
            } 
            else 
            {
                TypedValue value = ((SqlExpression) listTreeNodes.get(i)).evaluate();
                if (value.getType() == ValueType.NULL) 
                {
                	result[i] = null;
                }

                result[i] = value.asString(null);
            }
        }
        return result;
    }

    /**
     * Returns the cartesian product of the given string arrays
     */
    protected List<String[]> cartesianProduct(
    		String[] arrColumn1, 
    		String[] arrColumn2, 
    		String[] arrColumn3)
    {
        List<String[]> cartesianProduct = null;

        // Null or empty inputs become {null}, so the product is never empty. Lengths 2, 0 and 3
        // give 6 rows with a null middle element.
        if (arrColumn1 == null || arrColumn1.length == 0)
        {
            arrColumn1 = new String[] {null};
        }

        if (arrColumn2 == null || arrColumn2.length == 0)
        {
            arrColumn2 = new String[] {null};
        }

        if (arrColumn3 == null || arrColumn3.length == 0)
        {
            arrColumn3 = new String[] {null};
        }

        cartesianProduct = new ArrayList<String[]>();
        // The first array varies slowest and the third fastest.
        for (int mainIndex = 0; mainIndex < arrColumn1.length; mainIndex++) 
        {
            for (int midIndex = 0; midIndex < arrColumn2.length; midIndex++)
            {
                for (int subIndex = 0; subIndex < arrColumn3.length; subIndex++)
                {
                    cartesianProduct.add(new String[] {arrColumn1[mainIndex], arrColumn2[midIndex], arrColumn3[subIndex]});
                }
            }
        }

        return cartesianProduct;
    }

    protected boolean shouldIgnoreException(MetadataContext view, Exception ex)
    {
        //If the error is a SilentException, then don't report it
        if (ex instanceof SilentException)
        {
            // A SilentException is always ignored and never logged.
            return true;
        }

        //Check the ReportMetadataExceptions setting
        ConnectionInfo c = (ConnectionInfo) ((ConnectionContext) view).getConnection();
        // Unless ReportMetadataExceptions is true the exception is ignored without being logged.
        if (!c.getBoolean("ReportMetadataExceptions", false))
        {
            return true;
        }

        //report the error
        c.log(1, LogCategory.METADATA, StringUtils.describe(ex));

        return false;
    }

    protected int mapSqlType(int sqlType) 
    {
      // Inputs are java.sql.Types codes. For example, BOOLEAN becomes BIT, FLOAT becomes REAL,
      // JAVA_OBJECT becomes VARCHAR, and BINARY and BLOB become VARBINARY.
      switch (sqlType) 
      {
        case Types.INTEGER:
        	return Types.INTEGER;
        
        case Types.SMALLINT:
            return Types.SMALLINT;
        
        case Types.FLOAT:
            return Types.REAL;
        
        case Types.DOUBLE:
            return Types.DOUBLE;
        
        case Types.BOOLEAN:
            return Types.BIT;
        
        case -99:
        case Types.VARCHAR:
        case Types.JAVA_OBJECT:
        	return Types.VARCHAR;
        
        case Types.NUMERIC:
        	return Types.NUMERIC;
        
        case Types.DECIMAL:
        	return Types.DECIMAL;
        
        case Types.TIME:
        	return Types.TIME;
        
        case Types.DATE:
        	return Types.DATE;
        
        case Types.TIMESTAMP:
        	return Types.TIMESTAMP;
        
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.BLOB:
          return Types.VARBINARY;

        case Types.LONGVARBINARY:
        	return Types.LONGVARBINARY;
        
        case Types.BIGINT:
        	return Types.BIGINT;

        case 66647:
          return -11;

        case Types.TINYINT:
          return Types.TINYINT;

        default:
        	// Any unlisted code is reported as VARCHAR.
        	return  Types.VARCHAR;
       
      }
    } 

    // ------------------------------------------------------
    //        Private Helper Methods
    // ------------------------------------------------------

    /*
     * Resolve the value based the given field name. It supports different behaviors depending on the value of allowLike.
     */
    private String resolveSingleValue(
    	FilterClause filter, 
    	String colName, 
    	ParameterCollection param, 
    	boolean allowLike)
        throws Exception 
    {
        SqlExpression treeNode = FilterUtils.findValueNode(filter.getCriteria(), colName, allowLike);

        // No matching filter node and a SQL NULL literal both give null, so callers cannot tell
        // them apart.
        if (treeNode == null) return null;

        if (NodeChecks.isParameter(treeNode)) 
        {
            Parameter parameter = FilterUtils.findParameter(param, ((ParameterExpression) treeNode).getName());
            if (parameter == null) 
            {
           	throw ErrorMessages.createException("400",
                                       ErrorMessages.format("Parameter {0} was not found in the parameter collection.",
                                             new Object[]
                                             { ((ParameterExpression) treeNode).getName() }));
            }

            return parameter.getValue();
        } 
        else 
        {
            TypedValue value = treeNode.evaluate();
            if (value.getType() == ValueType.NULL)
                return null;

            return value.asString(null);
        }
    }

    // look for the value for column colName node or nodes are under "And" node;
    private List<SqlExpression> collectEqualValues(
    	SqlExpression root, 
    	String colName)
    {
        // The queue is processed front-first, so the matching clause nearest the root is taken.
        // With "a = 1 AND a = 2", only the first one visited is returned.
        Vector queue = new Vector();
        queue.add(root);
        List vlist = new ArrayList();

        //breadth-first search for the value of the column
        while (queue.size() > 0) 
        {
            SqlExpression t = (SqlExpression) queue.remove(0);

            if (t instanceof ComparisonExpression) 
            {
                ComparisonExpression rt = (ComparisonExpression) t;
                if (rt.getLeft() instanceof ColumnExpression &&
                    StringUtils.equalsIgnoreCase(colName, ((ColumnExpression) rt.getLeft()).getName()))
                {
                    // The right side of IN must be a ValueList; the cast throws otherwise.
                    if (rt.getOperator() == ComparisonOperator.IN) 
                    {
                        SqlExpression[] allValues = ((ValueList) rt.getRight()).getValues();
                        for (int i = 0; i < allValues.length; i++)
                        {
                            vlist.add(allValues[i]);
                        }

                        return vlist;
                    } 
                    else if (rt.getOperator() == ComparisonOperator.EQUAL || rt.getOperator() == ComparisonOperator.LIKE) 
                    {
                        vlist.add(rt.getRight());
                        return vlist;
                    }
                }
            } 
            else if (t instanceof LogicalExpression) 
            {
                LogicalExpression bt = (LogicalExpression) t;
                queue.add(bt.getLeft());
                queue.add(bt.getRight());
            }
        }

        //no matching clause
        return null;
    }

    // look for the value for column colName node or nodes are under "Or" node;
    private List<SqlExpression> collectOrValues(
    	SqlExpression root, 
    	String colName)
    {
        // Succeeds only if every leaf is an IN, EQUAL or LIKE comparison on colName. Any other
        // leaf blocks push-down and gives null. "a = 1 OR a IN (2, 3)" gives the nodes for 1, 2
        // and 3.
        Vector queue = new Vector();
        queue.add(root);
        List vlist = new ArrayList();

        //breadth-first search for the vals of the column
        while (queue.size() > 0) 
        {
            SqlExpression t = (SqlExpression) queue.remove(0);

            if (t instanceof ComparisonExpression) 
            {
                ComparisonExpression rt = (ComparisonExpression) t;
                if (rt.getLeft() instanceof ColumnExpression &&
                    StringUtils.equalsIgnoreCase(colName, ((ColumnExpression) rt.getLeft()).getName())) 
                {
                    if (rt.getOperator() == ComparisonOperator.IN) 
                    {
                        SqlExpression[] allValues = ((ValueList) rt.getRight()).getValues();
                        for (int i = 0; i < allValues.length; i++)
                        {
                            vlist.add(allValues[i]);
                        }
                    } 
                    else if (rt.getOperator() == ComparisonOperator.EQUAL || rt.getOperator() == ComparisonOperator.LIKE)
                    {
                        vlist.add(rt.getRight());
                    }
                    else //unknown operator, the values cannot be pushed down
                    {
                        return null;
                    }
                } 
                else //filter on another column, the values cannot be pushed down
                {
                    return null;
                }
            } 
            else if (t instanceof LogicalExpression) 
            {
                LogicalExpression bt = (LogicalExpression) t;
                queue.add(bt.getLeft());
                queue.add(bt.getRight());
            } 
            else //other type of node not accepted, the values cannot be pushed down
            {
                return null;
            }
        }

        return vlist;
    }

    //check if current node and all its descendant has current node's type
    private boolean allOperatorsMatch(SqlExpression root, LogicalOperator type) 
    {
        // Only LogicalExpression nodes are checked; comparisons and other leaves are ignored. A
        // tree with no logical operators therefore matches both AND and OR.
        Vector queue = new Vector();
        queue.add(root);

        while (queue.size() > 0) 
        {
            SqlExpression t = (SqlExpression) queue.remove(0);
            if (t instanceof LogicalExpression) 
            {
                LogicalExpression bt = (LogicalExpression) t;
                if (bt.getOperator() != type) 
                {
                    return false;
                }
                queue.add(bt.getLeft());
                queue.add(bt.getRight());
            }
        }
        return true;
    }
}
