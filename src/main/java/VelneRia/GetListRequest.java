/*
 * Runs a list query for one object type and loads the nested records found under the request's
 * repeat path. execute reads the criteria and context properties, configures and runs the
 * operation, and then parses the response. beforeInvoke builds the request body from the template.
 */
package VelneRia;

/**
 * Sends Get<object>List with the request's criteria and context, and writes one row per record
 * found at the request's repeat path.
 */
public class GetListRequest extends DynamicsGpOperation implements ColumnProvider {
    /**
     * Placeholder 1 is the object name and appears in both the opening and the closing tag; 2 and
     * 3 are the criteria and context, inserted as given one after the other.
     */
    private static String listTemplate = "<Get%1$sList xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">\r\n%2$s%3$s</Get%1$sList>";

    private String criteria;

    private String context;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(RequestContext request) throws CryptoException {
        // A missing property becomes an empty string, so the template never prints "null".
        criteria = StringUtils.defaultIfNull(request.getProperty("criteria"), "");
        context = StringUtils.defaultIfNull(request.getProperty("context"), "");
        configure(request);
        executeList();

        ResponseRecordSet recordSet = new ResponseRecordSet(request);
        recordSet.setNested(true);
        recordSet.load(response, request.getProperty("repeatpath"));
    }

    @Override
    protected void beforeInvoke() {
        requestBody = String.format(listTemplate, gpObject, criteria, context);
    }
}
