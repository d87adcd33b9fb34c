/*
 * Fetches one record by key. execute reads and checks the request parameters, configures the base
 * class and runs executeGetByKey. Then it loads the raw response into a nested ResponseRecordSet
 * using the given repeat paths. The overridden beforeInvoke builds the XML body from the id,
 * subKey, subId, context and isItemKey fields that execute sets. afterInvoke parses the answer and
 * flattens it into settings keys.
 */
package VelneRia;

import java.util.Vector;

public class GetByKeyRequest extends DynamicsGpOperation implements ColumnProvider{
   
    /**
     * Placeholder 1 is gpObject, 2 the id and 3 the context; no sub-key element is inserted.
     */
    private static String simpleTemplate = "<Get%1$sByKey xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">\r\n%2$s%3$s</Get%1$sByKey>";
    /**
     * Placeholder 4 takes the sub-key fragment, placed inside the key element after the Id.
     */
    private static String vendorTemplate = 
        "<Get%1$sByKey xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">\r\n  <key xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n    <a:Id>%2$s</a:Id>\r\n%4$s  </key>\r\n%3$s</Get%1$sByKey>";

    /**
     * Uses numbered braces filled by StringUtils.format rather than String.format: 0 is gpObject,
     * 1 the id, 2 the context and 3 the sub-key fragment.
     */
    private static String itemKeyTemplate = "<Get{0}ByKey xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">\r\n  <key xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\r\n    <a:ItemKey>\r\n      <a:Id>{1}</a:Id>\r\n    </a:ItemKey>\r\n    {3}  </key>\r\n  {2}\r\n</Get{0}ByKey>";
    
    private String id;
    
    private String subKey;

    private String subId;

    private String context;

    /**
     * Flag if the key is sent as an item key.
     */
    private boolean isItemKey;

    protected ResponseNode rootNode = null;

    private ResponseNode subNode = null;

    @Override
    public String getDescription(){
        return null;
    }

    @Override
    public void execute(RequestContext request) throws CryptoException{
        this.id = request.getParameter("id");
        this.subKey = request.getParameter("subkey");
        this.subId = request.getParameter("subid");
        this.responseOnly = StringUtils.toBoolean(request.getParameter("ResponseOnly"), false);
        this.isItemKey = StringUtils.toBoolean(request.getParameter("isItemkey"), false);
        context = request.getParameter("context");

        // Context and id are checked before configure, so no call is made without them.
        if(StringUtils.isEmpty(context))
            throw new MetadataException("Context is null or empty.");
        if(StringUtils.isEmpty(id))
            throw new MetadataException("Id is null or empty");
        configure(request);
        executeGetByKey();

        ResponseRecordSet recordSet = new ResponseRecordSet(request);
        recordSet.setNested(true);

        if(!StringUtils.isEmpty(request.getParameter("subrepeatpath")))
            recordSet.setSubRepeatPath(request.getParameter("subrepeatpath"));

        recordSet.load(response, request.getParameter("repeatpath"));
    }

    @Override
    protected void beforeInvoke(){
        String subKeyXml = "";
        // The sub-key fragment is built only when both subkey and subid are present; otherwise it
        // stays empty.
        if(!StringUtils.isEmpty(subKey) && !StringUtils.isEmpty(subId)){
            subKeyXml = String.format(soapTemplate, subKey, subId);
        }

        // Item-key mode takes priority over the vendor case; only these two branches escape the id
        // for XML.
        if(isItemKey){
            requestBody = StringUtils.format(GetByKeyRequest.itemKeyTemplate, new String[]{gpObject,escapeText(id),context,subKeyXml});
        }else if(subKey != null && subKey.equalsIgnoreCase("VendorKey"))
            requestBody = String.format(
                    GetByKeyRequest.vendorTemplate,
                    gpObject, escapeText(id), context, subKeyXml);
        else
        {           
            requestBody =   String.format(
                                GetByKeyRequest.simpleTemplate,
                                gpObject, id, context);
        }
    }

    @Override
    protected void afterInvoke() throws CryptoException{
        rootNode = new ResponseNode(XmlXPathReader.parse(response, true));
        ResponseNode root = rootNode.getChild(0);

        int len = root.getChildren().size();

        for(int i = 0;i < len;i++){
            ResponseNode child = root.getChild(i);
            this.collectFields("", child, root.getChildIndex(i));
        }

        // handle special case where the lines should be returned as xml
        if(this.salesDocument){
            int from = response.indexOf("<a:Lines>");
            int to = response.indexOf("</a:Lines>");                       
            if(from != -1 && to != -1 && to > from)
                this.settings.put(gpObject + "LineAggregate",
                    response.substring(from + "<a:Lines>".length(), to));
        }
        
        if(this.cashReceipt){
            int from = response.indexOf("<a:Distributions>");
            int to = response.indexOf("</a:Distributions>");
            if(from != -1 && to != -1 && to > from)
                this.settings.put(gpObject + "Distributions",
                    response.substring(from+"<a:Distributions>".length(),to));
        }

        if(this.item){
            int from = response.indexOf("<a:Quantities>");
            int to = response.indexOf("</a:Quantities>");
            if(from != -1 && to != -1 && to > from){
                settings.put(gpObject + "Quantities", response.substring(from + ("<a:Quantities>".length()), to));
            }
        }

        // nextRow is called once, after all values of this response have been put.
        this.settings.nextRow();
    }

    /**
     * Replaces the five XML special characters with entities, so "a<b" becomes "a&lt;b"; null
     * stays null.
     */
    private static String escapeText(String value){
        if(value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0;i < value.length();i++){
            char ch = value.charAt(i);
            switch(ch){
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Builds keys by joining names with underscores. A node name gets its child index appended
     * unless that index is 0, attributes become name_attribute, and only leaf nodes store their
     * text. For a node Customer with a leaf Name at index 0 and a leaf Phone at index 1, the keys
     * are Customer_Name and Customer_Phone1.
     */
    private void collectFields(String prefix, ResponseNode record, int index) throws CryptoException{
        String key = record.name;

        String postIndex = index == 0 ? "" : index + "";

        String fieldName = key + postIndex;

        Vector<String> names = record.getAttributeNames();
        Vector<String> values = record.getAttributeValues();

        for(int i = 0;i < names.size();i++){
            String name = names.get(i);
            String value = values.get(i);
            // A value containing a colon keeps only what follows the first colon, so "a:Item" is
            // stored as "Item".
            int p = value.indexOf(":");
            if(p != -1)
                value = value.substring(p + 1);
            settings.put(prefix + fieldName + "_" + name, value);
        }

        int len = record.getChildren().size();

        // store the values for the most deep elements of the response
        if(len == 0){
            settings.put(prefix + fieldName, record.text);
        }

        for(int i = 0;i < len;i++){
            this.collectFields(prefix + fieldName + "_", record.getChild(i), record.getChildIndex(i));
        }
    }
}
