/*
 * Lists the tables and views of a web service as result rows. execute loads the service's messages
 * and schema elements. It sorts the message names into list, by-key, create, delete and update
 * lookups. Then it emits one row per entity that has a list operation, plus one view row for each
 * list-like child of that entity. An entity is a TABLE when it has a create, delete or update
 * message, and a VIEW otherwise. The tabletype query values decide which of the two kinds are
 * written. The lookups and flags live on the instance and are only ever added to, so they carry
 * over between calls to execute.
 */
package VelneRia;

import java.util.Enumeration;
import java.util.Hashtable;

public class SchemaTableLister implements ColumnProvider {

    /**
     * Set only by readTableTypes; nothing in this class clears them after construction.
     */
    public boolean includeViews;
    public boolean includeTables;
    private String baseSchemaName;
    private String baseCatalogName;
    /**
     * Keyed by operation name, as in Get + entity + List; the value is the slash path that
     * collectPath builds to the returned items.
     */
    private Hashtable<String, String> listOperations;
    private Hashtable<String, String> byKeyOperations;
    private Hashtable<String, String> createOperations;
    /**
     * Create, delete and update keys are bare entity names with empty values; only the presence of
     * a key is tested.
     */
    private Hashtable<String, String> deleteOperations;
    private Hashtable<String, String> updateOperations;

    public SchemaTableLister() {
        this.includeViews = false;
        this.includeTables = false;
        this.listOperations = new Hashtable<String, String>();
        this.byKeyOperations = new Hashtable<String, String>();
        this.createOperations = new Hashtable<String, String>();
        this.deleteOperations = new Hashtable<String, String>();
        this.updateOperations = new Hashtable<String, String>();
    }

    @Override
    public void execute(final RequestContext requestContext) throws CryptoException {
        final String url = requestContext.getProperty("url");
        // Table types are read before the url check, so the flags are set even when the call then
        // throws.
        this.readTableTypes(requestContext.getQueryContext());

        if (StringUtils.isEmpty(url)) {
            throw new MetadataException("You must provide a url to list tables.");
        }

        // The attribute must hold a ConnectionInfo, because the cast and the getters below have no
        // fallback.
        final ConnectionInfo connectionInfo = (ConnectionInfo) requestContext.getAttribute("CONNECTION");
        this.baseSchemaName = connectionInfo.getSchemaName();
        this.baseCatalogName = connectionInfo.getCatalogName();

        final ServiceClient serviceClient = new ServiceClient(connectionInfo);
        serviceClient.load(requestContext, requestContext.getQueryContext());
        final Hashtable schemaElements = ServiceClient.getSchemaElements();
        for (final WsdlElement message : ServiceClient.getMessages()) {
            final String messageName = message.name;
            if (messageName.startsWith("DynamicsGP_Get") && messageName.endsWith("List_OutputMessage")) {
                this.collectPath(message, schemaElements, this.listOperations);
            }
            else if (messageName.startsWith("DynamicsGP_Get") && messageName.endsWith("ByKey_OutputMessage")) {
                this.collectPath(message, schemaElements, this.byKeyOperations);
            }
            else if (messageName.startsWith("DynamicsGP_Create") && messageName.endsWith("_InputMessage")) {
                // Drops the 17-character prefix and the 13-character input-message suffix, leaving
                // the bare entity name that getTableType and addTableInfo look up.
                this.createOperations.put(messageName.substring(17, messageName.length() - 13), "");
            }
            else if (messageName.startsWith("DynamicsGP_Delete") && messageName.endsWith("_InputMessage")) {
                this.deleteOperations.put(messageName.substring(17, messageName.length() - 13), "");
            }
            else {
                // Names that match none of the five patterns are skipped.
                if (!messageName.startsWith("DynamicsGP_Update") || !messageName.endsWith("_InputMessage")) {
                    continue;
                }
                this.updateOperations.put(messageName.substring(17, messageName.length() - 13), "");
            }
        }

        final Enumeration keys = schemaElements.keys();
        while (keys.hasMoreElements()) {
            final SchemaElement schemaElement = (SchemaElement) schemaElements.get(keys.nextElement());
            // Only elements whose local name has a list operation become rows; all other schema
            // elements are ignored.
            if (this.listOperations.containsKey("Get" + schemaElement.name + "List")) {
                // A summary list needs both a by-key operation and a schema element named entity +
                // Summary. When either is missing, listIsSummary is false and the by-key path is
                // left empty.
                boolean listIsSummary = this.byKeyOperations.containsKey("Get" + schemaElement.name + "ByKey");
                final String summaryKey = "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP:" + schemaElement.name + "Summary";
                if (listIsSummary) {
                    listIsSummary = schemaElements.containsKey(summaryKey);
                }
                final String tableType = this.getTableType(schemaElement.name);
                this.addTableIfAllowed(requestContext, new TableInfo(schemaElement.name, schemaElement.namespace, "", "", this.listOperations.get("Get" + schemaElement.name + "List"), listIsSummary ? this.byKeyOperations.get("Get" + schemaElement.name + "ByKey") : "", listIsSummary, ""), schemaElements, this.baseSchemaName, this.baseCatalogName, tableType);
                if (schemaElement instanceof ComplexElement) {
                    for (final SchemaElement child : ((ComplexElement) schemaElement).children) {
                        // Each list-like child becomes its own VIEW row, named parent + child,
                        // with the parent's list and by-key paths. Its item path is
                        // child/itemType, where itemType is the type of the first child of the
                        // child's type.
                        if (isListLike(child)) {
                            final ComplexElement itemType = (ComplexElement) ((ComplexElement) child.type).children.get(0).type;
                            this.addTableIfAllowed(requestContext, new TableInfo(schemaElement.name + child.name, child.namespace, schemaElement.name, schemaElement.namespace, this.listOperations.get("Get" + schemaElement.name + "List"), listIsSummary ? this.byKeyOperations.get("Get" + schemaElement.name + "ByKey") : "", listIsSummary, child.name + "/" + itemType.name), schemaElements, this.baseSchemaName, this.baseCatalogName, "VIEW");
                        }
                    }
                }
            }
        }
    }

    /**
     * With no tabletype values, both kinds are listed. Otherwise it reads tabletype#count down to
     * tabletype#1, and any value other than TABLE or VIEW (in any case) is ignored. For example,
     * count 2 with "view" and "x" turns on only views.
     */
    public void readTableTypes(final QueryContext queryContext) throws CryptoException {
        final int count = queryContext.getCount("tabletype");
        if (count == 0) {
            this.includeTables = true;
            this.includeViews = true;
        }
        else {
            for (int i = count; i >= 1; --i) {
                final String tableType = queryContext.getValue("tabletype#" + i);
                if (StringUtils.equalsIgnoreCase("TABLE", tableType)) {
                    this.includeTables = true;
                }
                else {
                    if (!StringUtils.equalsIgnoreCase("VIEW", tableType)) {
                        continue;
                    }
                    this.includeViews = true;
                }
            }
        }
    }

    /**
     * TABLE when the name has any create, delete or update message, so one writable operation is
     * enough; VIEW when it has none.
     */
    private String getTableType(final String name) {
        if (!this.createOperations.containsKey(name) && !this.deleteOperations.containsKey(name) && !this.updateOperations.containsKey(name)) {
            return "VIEW";
        }
        return "TABLE";
    }

    /**
     * Builds the path from the response element through its first child (the result) and, when the
     * result's type name starts with ArrayOf, through that type's first child. A response R,
     * result Res of type ArrayOfX and item X give "/R/Res/X". The map key drops the 11-character
     * prefix and the 14-character output-message suffix, which leaves names such as Get + entity +
     * List that execute later builds. The element reference loses its first four characters before
     * the namespace lookup.
     */
    private void collectPath(final WsdlElement message, final Hashtable<String, SchemaElement> schemaElements, final Hashtable<String, String> operations) {
        final String messageName = message.name;
        final ComplexElement responseElement = (ComplexElement) schemaElements.get("http://schemas.microsoft.com/dynamics/gp/2010/01:" + message.children.get(0).attributes.get("element").substring(4));
        final SchemaElement resultElement = responseElement.children.get(0);
        final ComplexElement resultType = (ComplexElement) resultElement.type;
        SchemaElement itemElement = null;
        if (resultType instanceof ComplexElement && resultType.name.startsWith("ArrayOf")) {
            itemElement = resultType.children.get(0);
        }
        operations.put(messageName.substring(11, messageName.length() - 14), "/" + responseElement.name + "/" + resultElement.name + ((itemElement == null) ? "" : ("/" + itemElement.name)));
    }

    /**
     * TABLE rows need includeTables, and VIEW rows need includeViews. TableType is set first so
     * that addTableInfo's row carries it.
     */
    private void addTableIfAllowed(final RequestContext requestContext, final TableInfo tableInfo, final Hashtable<String, SchemaElement> schemaElements, final String schemaName, final String catalogName, final String tableType) throws CryptoException {
        if (this.includeTables && StringUtils.equalsIgnoreCase(tableType, "TABLE")) {
            requestContext.setValue("TableType", "TABLE");
            this.addTableInfo(requestContext, tableInfo, schemaElements, schemaName, catalogName);
        }
        else if (this.includeViews && StringUtils.equalsIgnoreCase(tableType, "VIEW")) {
            requestContext.setValue("TableType", "VIEW");
            this.addTableInfo(requestContext, tableInfo, schemaElements, schemaName, catalogName);
        }
    }

    private void addTableInfo(final RequestContext requestContext, final TableInfo tableInfo, final Hashtable<String, SchemaElement> schemaElements, final String schemaName, final String catalogName) throws CryptoException {
        // Fixed names are never listed, whatever their type or operations.
        if (tableInfo.name.endsWith("Workflows") || tableInfo.name.equals("LoggedExceptionData") || tableInfo.name.equals("Batch") || tableInfo.name.equals("BusinessObjectSummary")) {
            return;
        }
        // A child row is written only when the schema holds a Get + parent + ByKey element under
        // the fixed namespace.
        if (!StringUtils.isEmpty(tableInfo.parent) && !schemaElements.containsKey("http://schemas.microsoft.com/dynamics/gp/2010/01:Get" + tableInfo.parent + "ByKey")) {
            return;
        }
        // Each supported write operation adds a flag and the name of the first child of its
        // request element. That element must be in the schema under the fixed namespace.
        if (this.createOperations.containsKey(tableInfo.name)) {
            requestContext.setValue("OTHER:SUPPORTSINSERT", "true");
            final ComplexElement createElement = (ComplexElement) schemaElements.get("http://schemas.microsoft.com/dynamics/gp/2010/01:Create" + tableInfo.name);
            requestContext.setValue("OTHER:CREATEOBJECTPATH", createElement.children.get(0).name);
        }
        if (this.deleteOperations.containsKey(tableInfo.name)) {
            requestContext.setValue("OTHER:SUPPORTSDELETE", "true");
            final ComplexElement deleteElement = (ComplexElement) schemaElements.get("http://schemas.microsoft.com/dynamics/gp/2010/01:Delete" + tableInfo.name);
            requestContext.setValue("OTHER:DELETEOBJECTPATH", deleteElement.children.get(0).name);
        }
        if (this.updateOperations.containsKey(tableInfo.name)) {
            requestContext.setValue("OTHER:SUPPORTSUPDATE", "true");
            final ComplexElement updateElement = (ComplexElement) schemaElements.get("http://schemas.microsoft.com/dynamics/gp/2010/01:Update" + tableInfo.name);
            requestContext.setValue("OTHER:UPDATEOBJECTPATH", updateElement.children.get(0).name);
        }
        requestContext.setValue("tablename", tableInfo.name);
        requestContext.setValue("description", "Return a list of: " + tableInfo.name);
        requestContext.setValue("other:parent", tableInfo.parent);
        requestContext.setValue("other:parentnamespace", tableInfo.parentNamespace);
        requestContext.setValue("other:namespace", tableInfo.namespace);
        requestContext.setValue("other:listissummary", "" + tableInfo.listIsSummary);
        requestContext.setValue("other:listxpath", tableInfo.listXpath);
        requestContext.setValue("other:getbykeyxpath", tableInfo.getByKeyXpath);
        requestContext.setValue("other:itempath", tableInfo.itemPath);
        requestContext.setValue("BaseSchemaName", schemaName);
        requestContext.setValue("BaseCatalogName", catalogName);
        // nextRow takes the values set above, so every setValue must come before it.
        requestContext.nextRow();
    }

    /**
     * True when the element is unbounded, when its type is list-like (checked recursively), or
     * when a child is unbounded or reaches an unbounded element through its chain of types. Every
     * element visited must have a non-null maxOccurs.
     */
    private static boolean isListLike(final SchemaElement schemaElement) {
        boolean listLike = schemaElement.maxOccurs.equals("unbounded");
        if (!listLike && schemaElement.type != null && isListLike(schemaElement.type)) {
            listLike = true;
        }
        if (!listLike && schemaElement instanceof ComplexElement) {
            for (final SchemaElement child : ((ComplexElement) schemaElement).children) {
                if (schemaElement.maxOccurs.equals("unbounded") || (child.type != null && isUnboundedChain(child))) {
                    listLike = true;
                    break;
                }
            }
        }
        return listLike;
    }

    /**
     * Follows only the type links, not the children. It is true as soon as any element on the
     * chain is unbounded.
     */
    private static boolean isUnboundedChain(final SchemaElement schemaElement) {
        boolean unbounded = schemaElement.maxOccurs.equals("unbounded");
        if (!unbounded && schemaElement.type != null && isUnboundedChain(schemaElement.type)) {
            unbounded = true;
        }
        return unbounded;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Holds the values that addTableInfo copies into one row. Every string starts empty and is
     * then overwritten by the matching argument.
     */
    class TableInfo {

        public String name;
        public String parent;
        public String parentNamespace;
        public String namespace;
        public String listXpath;
        public String getByKeyXpath;
        public String itemPath;
        public boolean listIsSummary;

        public TableInfo(final String name, final String namespace, final String parent, final String parentNamespace, final String listXpath, final String getByKeyXpath, final boolean listIsSummary, final String itemPath) {
            this.name = "";
            this.parent = "";
            this.parentNamespace = "";
            this.namespace = "";
            this.listXpath = "";
            this.getByKeyXpath = "";
            this.itemPath = "";
            this.listIsSummary = false;
            this.name = name;
            this.parent = parent;
            this.parentNamespace = parentNamespace;
            this.namespace = namespace;
            this.listXpath = listXpath;
            this.getByKeyXpath = getByKeyXpath;
            this.listIsSummary = listIsSummary;
            this.itemPath = itemPath;
        }
    }
}
