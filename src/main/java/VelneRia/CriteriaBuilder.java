/*
 * Turns a parsed SQL WHERE clause plus one bound column value into the XML criteria document that
 * a list operation expects. Callers set the object name, the bound column and the parameter
 * metadata, call process, then read the result with getCriteria. buildCriteria finds the
 * operation's criteria schema, keeps its non-boolean fields, and walks AND-joined comparisons into
 * one FilterElement per field. It then adds the bound value, and formatCriteria serializes the
 * slots in schema order. The result and the settings live in fields shared by all these steps.
 */
package VelneRia;

import java.util.Hashtable;
import java.util.Iterator;

public class CriteriaBuilder
{
    /**
     * Stays empty until process runs; after that it always holds at least the wrapper element,
     * even when no restriction matched.
     */
    private String criteriaXml = "";

    private String objectName = "";

    private String fieldName = "";

    private String value = "";

    private String tagName = "";

    /**
     * Its CRITERIANAME property maps a query column to a criteria field; setParameters must be
     * called before process, since buildCriteria reads it without a null check.
     */
    private ColumnMap parameters = null;

    private DateTimeParser dateParser = new DateTimeParser();

    public void process(FilterClause query) throws CryptoException
    {
        buildCriteria(query);
    }

    public String getCriteria()
    {
        return criteriaXml;
    }

    public void setObjectName(String value)
    {
        objectName = value;
    }

    /**
     * The binding is split on "|||": the first part is the value to restrict on and the second is
     * the XML tag that wraps it. An empty binding keeps the previous value and tag.
     */
    public void setColumn(String name, String binding)
    {
        fieldName = name;
        if (!StringUtils.isNullOrEmpty(binding))
        {
            String[] parts = StringUtils.split(binding, true, "|||");
            value = parts[0];
            tagName = parts[1];
        }
    }

    /**
     * Follows the chain of element types until it reaches a complex element with children whose
     * name is not "Criteria"; that element lists the criteria fields. Returns null when the chain
     * ends first.
     */
    private ComplexElement findCriteriaNode(SchemaElement element)
    {
        ComplexElement result = null;

        if (!element.name.equals("Criteria") && element instanceof ComplexElement && ((ComplexElement) element).children.size() > 0)
            result = (ComplexElement) element;
        else if (element.type != null)
            result = findCriteriaNode(element.type);
        return result;
    }

    public void setParameters(ColumnInfo[] parameters)
    {
        this.parameters = new ColumnMap(parameters);
    }

    private void buildCriteria(FilterClause query) throws CryptoException
    {
        Hashtable complexElements = ServiceClient.getSchemaElements();

        ComplexElement criteriaElement = null;

        // The schema entry is keyed by a namespace plus "Get" + objectName + "List", e.g.
        // objectName "Customer" looks up GetCustomerList; only its first child named "criteria" is
        // used.
        if (complexElements.containsKey("http://schemas.microsoft.com/dynamics/gp/2010/01:Get" + objectName + "List"))
        {
            SchemaElement element = (SchemaElement) complexElements.get("http://schemas.microsoft.com/dynamics/gp/2010/01:Get"
                    + objectName + "List");
            if (element instanceof ComplexElement)
            {
                Iterator elements = ((ComplexElement) element).children.iterator();
                while (elements.hasNext())
                {
                    element = (SchemaElement) elements.next();
                    if (element.name.equals("criteria"))
                    {
                        criteriaElement = findCriteriaNode(element);
                        break;
                    }
                }
            }
        }

        // Holds criteria fields by lower-cased name. Boolean fields are left out, so WHERE
        // conditions mapped to them are skipped.
        Hashtable existingColumnNames = new Hashtable<String, SchemaElement>();
        if (criteriaElement != null)
            for (SchemaElement column : criteriaElement.children)
            {
                if (!column.dataType.endsWith("boolean"))
                    existingColumnNames.put(column.name.toLowerCase(), column);
            }

        Hashtable restrictions = new Hashtable<String, FilterElement>();

        // Without a criteria schema nothing is collected, and the output is the bare wrapper.
        if (query.getCriteria() != null && criteriaElement != null)
            collectConditions(query, restrictions, query.getCriteria(), existingColumnNames);

        String criteriaName = parameters.getProperty(fieldName, "CRITERIANAME");
        // The bound value is added only when it is non-empty and the bound column maps, through
        // CRITERIANAME, to a known criteria field.
        if (!StringUtils.isNullOrEmpty(value) && !StringUtils.isNullOrEmpty(criteriaName) && existingColumnNames.containsKey(criteriaName.toLowerCase()))
        {
            FilterElement restriction = null;

            String key = fieldName;
            // A leading "key" in any case is dropped to form the restriction key, e.g.
            // "KeyCustomer" becomes "customer"; a name of exactly "key" is kept whole.
            if (key.toLowerCase().startsWith("key") && key.length() > 3)
                key = key.substring(3);

            if (restrictions.containsKey(key.toLowerCase()))
                restriction = (FilterElement) restrictions.get(key.toLowerCase());
            else
                restriction = new FilterElement();
            // Writes to the GreaterThan slot, replacing any GreaterThan that the WHERE clause
            // produced under the same key.
            restriction.greaterThan = "  <b:" + tagName + ">" + StringUtils.escapeXml(value) + "</b:" + tagName + ">\r\n";

            restrictions.put(key.toLowerCase(), restriction);
        }
        criteriaXml = formatCriteria(restrictions, criteriaElement);
    }

    private void collectConditions(FilterClause query, Hashtable<String, FilterElement> results, SqlExpression filter,
            Hashtable<String, SchemaElement> existingColumnNames) throws CryptoException
    {
        // Only AND trees are descended. An OR or any other logical operator drops its whole
        // subtree, so those conditions are not sent.
        if (filter instanceof LogicalExpression)
        {
            LogicalExpression logExpr = (LogicalExpression) filter;
            if (logExpr.getOperator() == LogicalOperator.And)
            {
                collectConditions(query, results, logExpr.getLeft(), existingColumnNames);
                collectConditions(query, results, logExpr.getRight(), existingColumnNames);
            }
        }
        else if (filter instanceof ComparisonExpression)
        {
            boolean continueParsing = true;
            ComparisonExpression expr = (ComparisonExpression) filter;
            Operand column = new Operand();
            // This local shadows the value field set by setColumn.
            Operand value = new Operand();

            ComparisonOperator op = expr.getOperator();

            // Only column-op-constant and constant-op-column comparisons are used. The swapped
            // form is limited to the six ordering and equality operators and is mirrored, e.g. 5 <
            // qty becomes qty > 5.
            if (expr.getLeft() instanceof ColumnExpression && expr.getRight() instanceof ConstantExpression)
            {
                column = columnOperand((ColumnExpression) expr.getLeft());
                value = valueOperand((ConstantExpression) expr.getRight());
            }
            else
                if (expr.getLeft() instanceof ConstantExpression
                        && expr.getRight() instanceof ColumnExpression
                        && (op == ComparisonOperator.BIGGER || op == ComparisonOperator.BIGGER_EQUAL || op == ComparisonOperator.SMALLER || op == ComparisonOperator.SMALLER_EQUAL
                                || op == ComparisonOperator.EQUAL || op == ComparisonOperator.NOT_EQUAL))
                {
                    column = columnOperand((ColumnExpression) expr.getRight());
                    value = valueOperand((ConstantExpression) expr.getLeft());
                    op = invertOperator(op);
                }
                else
                    continueParsing = false;

            // Paging pseudo-columns are skipped even when their names map to criteria fields.
            if (column.type == OperandType.PSEUDOCOLUMN)
                continueParsing = false;

            String criteriaName = "";
            if (continueParsing)
            {
                criteriaName = parameters.getProperty(column.text, "CRITERIANAME");
                if (StringUtils.isNullOrEmpty(criteriaName) || !existingColumnNames.containsKey(criteriaName.toLowerCase()))
                    continueParsing = false;
            }

            if (continueParsing)
            {
                // Conditions on the same field merge into one FilterElement, so qty >= 1 AND qty
                // <= 9 fills From and To. A repeated operator overwrites: qty > 1 AND qty > 5
                // keeps only 5.
                String currentKey = criteriaName.toLowerCase();
                SchemaElement type = existingColumnNames.get(currentKey);
                FilterElement restriction = null;
                if (results.containsKey(currentKey))
                    restriction = results.get(currentKey);
                else
                    restriction = new FilterElement();

                // For fields whose schema type ends in dateTime, the literal is reparsed and
                // written in yyyy-MM-dd'T'HH:mm:ss form; other types send the literal text.
                if (type.dataType.endsWith("dateTime"))
                    applyOperator(op, formatDate(value.text), restriction);
                else
                    applyOperator(op, value.text, restriction);

                results.put(currentKey, restriction);
            }
        }
    }

    private String formatCriteria(Hashtable<String, FilterElement> restrictions, ComplexElement element)
    {
        StringBuilder result = new StringBuilder();

        if (element != null)
            for (SchemaElement column : element.children)
            {
                // Output follows the schema's child order, not the order of the conditions. A
                // field's slots always come out as Like, EqualValue, NotEqualValue, From,
                // GreaterThan, LessThan, To, and unset slots are empty strings that add nothing.
                if (restrictions.containsKey(column.name.toLowerCase()))
                {
                    FilterElement restriction = restrictions.get(column.name.toLowerCase());
                    result.append("    <a:"
                            + column.name
                            + " xmlns:b=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\">\r\n"
                            + restriction.like
                            + restriction.equalValue
                            + restriction.notEqualValue
                            + restriction.from
                            + restriction.greaterThan
                            + restriction.lessThan
                            + restriction.to
                            + "    </a:" + column.name + ">\r\n");
                }
            }

        // The collected field elements are inserted at %1$s, after the fixed nil columns,
        // upper-case and restrictions elements.
        return String
                .format(
                    "<criteria xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
                    + "  <columns i:nil=\"true\" xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\" "
                    + "xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"/>\n"
                    + "  <convertToUpperCaseRestriction i:nil=\"true\" xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\"/>\n"
                    + "  <restrictions i:nil=\"true\" xmlns=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\"/>\n%1$s</criteria>",
                    result.toString());
    }

    private String formatDate(String value) throws CryptoException
    {
        return dateParser.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * The value is XML-escaped first. IS and IS_NOT share the EQUAL and NOT_EQUAL slots. >= writes
     * From and <= writes To, so a range sends both bounds. Any other operator
     * leaves the restriction unchanged.
     */
    private void applyOperator(ComparisonOperator operator, String value, FilterElement restriction)
    {
        if (value != null)
            value = StringUtils.escapeXml(value);

        if (operator == ComparisonOperator.EQUAL || operator == ComparisonOperator.IS)
            restriction.equalValue = "    <b:EqualValue>" + value + "</b:EqualValue>\r\n";
        else
            if (operator == ComparisonOperator.NOT_EQUAL || operator == ComparisonOperator.IS_NOT)
                restriction.notEqualValue = "    <b:NotEqualValue>" + value + "</b:NotEqualValue>\r\n";
            else
                if (operator == ComparisonOperator.BIGGER)
                    restriction.greaterThan = "    <b:GreaterThan>" + value + "</b:GreaterThan>\r\n";
                else
                    if (operator == ComparisonOperator.SMALLER)
                        restriction.lessThan = "    <b:LessThan>" + value + "</b:LessThan>\r\n";
                    else
                        if (operator == ComparisonOperator.BIGGER_EQUAL)
                            restriction.from = "    <b:From>" + value + "</b:From>\r\n";
                        else
                            if (operator == ComparisonOperator.SMALLER_EQUAL)
                                restriction.to = "    <b:To>" + value + "</b:To>\r\n";
                            else
                                if (operator == ComparisonOperator.LIKE)
                                    restriction.like = "    <b:Like>" + value + "</b:Like>\r\n";
    }

    // Mirrors the operator for a comparison whose operands were swapped (value op column -> column op' value).
    private ComparisonOperator invertOperator(ComparisonOperator oldOperator)
    {
        ComparisonOperator newOperator = oldOperator;
        if (oldOperator == ComparisonOperator.BIGGER)
            newOperator = ComparisonOperator.SMALLER;
        else
            if (oldOperator == ComparisonOperator.BIGGER_EQUAL)
                newOperator = ComparisonOperator.SMALLER_EQUAL;
            else
                if (oldOperator == ComparisonOperator.SMALLER)
                    newOperator = ComparisonOperator.BIGGER;
                else
                    if (oldOperator == ComparisonOperator.SMALLER_EQUAL)
                        newOperator = ComparisonOperator.BIGGER_EQUAL;

        // EQUAL, NOT_EQUAL and every other operator come back unchanged.
        return newOperator;
    }

    private Operand columnOperand(ColumnExpression expr) throws CryptoException
    {
        Operand operand = new Operand();

        operand.type = OperandType.COLUMN;
        operand.text = expr.getName();

        if (isPseudoColumn(expr.getName()))
            operand.type = OperandType.PSEUDOCOLUMN;

        return operand;
    }

    private Operand valueOperand(ConstantExpression expr)
    {
        Operand operand = new Operand();

        TypedValue val = expr.getValue();
        if (val.getType() == ValueType.STRING)
            operand.type = OperandType.STRING;
        else
            if (val.getType() == ValueType.NUMBER)
                operand.type = OperandType.NUMBER;
            else
                if (val.getType() == ValueType.BOOLEAN)
                    operand.type = OperandType.BOOLEAN;

        // For a NULL literal the text is replaced by an empty string below, so col IS NULL
        // produces an empty EqualValue element.
        operand.text = val.asString(null);

        if (val.getType() == ValueType.NULL)
        {
            operand.type = OperandType.NULL;
            operand.text = "";
        }

        return operand;
    }

    private boolean isPseudoColumn(String column)
    {
        boolean isPseudo = false;

        // Matches the name against the paging column list, ignoring case; a null list means no
        // column is a pseudo-column.
        for (int i = 0; DynamicsGpServiceBase.PAGING_COLUMNS != null && i < DynamicsGpServiceBase.PAGING_COLUMNS.length; i++)
        {
            if (StringUtils.equalsIgnoreCase(column, DynamicsGpServiceBase.PAGING_COLUMNS[i]))
            {
                isPseudo = true;
                break;
            }
        }

        return isPseudo;
    }

    /**
     * Holds one field's restriction with one slot per operator. Each slot is either empty or one
     * complete indented XML line ready for formatCriteria.
     */
    class FilterElement
    {
        public String like = "";

        public String equalValue = "";

        public String notEqualValue = "";

        public String from = "";

        public String greaterThan = "";

        public String lessThan = "";

        public String to = "";
    }

    /**
     * One side of a comparison: text is the column name or literal, and type stays UNKNOWN for
     * literal kinds valueOperand does not map.
     */
    class Operand
    {
        public String text = "";

        public OperandType type = OperandType.UNKNOWN;
    }

    enum OperandType
    {
        STRING, NUMBER, BOOLEAN, FORMULA, COLUMN, PSEUDOCOLUMN, NULL, UNKNOWN;
    }
}
