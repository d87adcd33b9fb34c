/*
 * Works as a column provider: execute reads method and record from the request, configures the
 * operation and dispatches on the method's prefix, while beforeInvoke builds the request body from
 * the record, the context XML and the policy XML inside an element named after the method.
 */
package VelneRia;

/**
 * Sends a record to the service with the request's method: Create<object>, Update<object>,
 * Delete<object> or Void<object>, each after the operation's policy is fetched.
 */
public class ServiceCallHandler extends DynamicsGpOperation implements ColumnProvider {
    private String method;

    private String record;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(RequestContext request) throws CryptoException {
        // Missing properties become empty strings, so an absent method fails every prefix test and
        // raises MetadataException.
        method = StringUtils.defaultIfNull(request.getProperty("method"), "");
        record = StringUtils.defaultIfNull(request.getProperty("record"), "");
        configure(request);
        // Only prefixes are tested, so any method starting with Create selects executeCreate.
        if (method.startsWith("Create"))
            executeCreate();
        else if (method.startsWith("Update"))
            executeUpdate();
        else if (method.startsWith("Delete"))
            executeDelete();
        else if (method.startsWith("Void"))
            executeVoid();
        else
            throw new MetadataException("The method: " + method + " is not supported.");
    }

    @Override
    protected void beforeInvoke() {
        // The method name serves as both the start and the end tag, and record is inserted as raw
        // XML, unescaped.
        requestBody = "<" + method + " xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\""
                + " xmlns:b=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\""
                + " xmlns:c=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\">"
                + record + getContextXml() + policyXml + "</" + method + ">";
    }
}
