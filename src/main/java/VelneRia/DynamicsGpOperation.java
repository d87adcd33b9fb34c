/*
 * Sends SOAP requests about one named GP object through WsTrustClient. configure must run first:
 * it validates the request properties and fills the shared fields that every later call reads.
 * Each execute method asks GPObjectInfo whether the object supports the operation and throws
 * MetadataException if not. Otherwise it sets soapAction and calls invoke, which sends requestBody
 * after the beforeInvoke hook and stores the reply in response. Create, Update, Delete and Void
 * first fetch a policy with a separate request that overwrites soapAction, requestBody and
 * response and leaves the policy in policyXml; in this class only that step assigns requestBody.
 */
package VelneRia;

public class DynamicsGpOperation
{
  protected RequestContext settings;
  /**
   * Set by configure; these four WSS values stay null unless authscheme is WSS, and companyId
   * stays null for Company and Currency.
   */
  protected String securityContext;
  protected String tokenId;
  protected String identifier;
  protected String issuerEntropy;
  protected String companyId;
  protected String gpObject;
  protected String url;
  protected String soapAction;
  protected String requestBody;
  /**
   * Holds the last reply, from either the policy request or invoke.
   */
  protected String response;
  protected String policyXml;
  protected boolean responseOnly;
  protected boolean salesDocument;
  protected boolean cashReceipt;
  protected boolean item;
  /**
   * Filled by getContextXml with companyId as %1$s.
   */
  private static String contextXmlTemplate = "  <context xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n    <a:OrganizationKey i:type=\"a:CompanyKey\">\n      <a:Id>%1$s</a:Id>\n    </a:OrganizationKey>\n  </context>";
  /**
   * %1$s is the operation name, such as CreateSalesOrder; %2$s is the context element.
   */
  private static String operationTemplate = "    <GetPolicyByOperation xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">\n      <operation>%1$s</operation>\n%2$s    </GetPolicyByOperation>";
  /**
   * %1$s names the element for both tags and %2$s is the id; e.g. CustomerKey and C1 give an
   * a:CustomerKey element wrapping a:Id C1.
   */
  protected static String soapTemplate = "<a:%1$s>\r\n  <a:Id>%2$s</a:Id>\r\n</a:%1$s>\r\n";
  
  /**
   * Checks properties in a fixed order and throws MetadataException on the first one that is null
   * or empty.
   */
  protected void configure(RequestContext requestContext) throws CryptoException {
    settings = requestContext;
    String authscheme = requestContext.getProperty("authscheme");
    // The scheme name is compared ignoring case; other schemes need none of the four token values.
    if (StringUtils.equalsIgnoreCase(authscheme, "WSS")) {
      String tmpSecurityContext = requestContext.getProperty("securitycontext");
      if (StringUtils.isEmpty(tmpSecurityContext)) {
        throw new MetadataException("The securitycontext is null or empty.");
      }
      securityContext = tmpSecurityContext;
      String tmpIdentifier = requestContext.getProperty("identifier");
      if (StringUtils.isEmpty(tmpIdentifier)) {
        throw new MetadataException("The identifier is null or empty");
      }
      identifier = tmpIdentifier;
      String issuerEntropyTmp = requestContext.getProperty("issuerentropy");
      if (StringUtils.isEmpty(issuerEntropyTmp)) {
        throw new MetadataException("The issuerentropy is null or empty");
      }
      issuerEntropy = issuerEntropyTmp;
      String tokenIdTmp = requestContext.getProperty("tokenid");
      if (StringUtils.isEmpty(tokenIdTmp)) {
        throw new MetadataException("The tokenid is null or empty");
      }
      tokenId = tokenIdTmp;
    }
    
    String gpObjectTmp = requestContext.getProperty("gpobject");
    if (StringUtils.isEmpty(gpObjectTmp)) {
      throw new MetadataException("The gpobject is null or empty");
    }
    gpObject = gpObjectTmp;
    // Case-sensitive: only exactly Company or Currency skip the companyid requirement.
    if ((!gpObject.equals("Company")) && (!gpObject.equals("Currency"))) {
      String companyidTmp = requestContext.getProperty("companyid");
      if (StringUtils.isEmpty(companyidTmp)) {
        throw new MetadataException("The companyid is null or empty");
      }
      companyId = companyidTmp;
    }
    String urlTmp = requestContext.getProperty("url");
    if (StringUtils.isEmpty(urlTmp)) {
      throw new MetadataException("The url is null or empty");
    }
    url = normalizeUrl(urlTmp);
    
    // These flags depend on gpObject, so they are computed after it is set.
    salesDocument = isSalesDocument();
    cashReceipt = isCashReceipt();
    item = isItem();
  }
  
  /**
   * An empty companyId, as for Company and Currency, yields a self-closed context element with no
   * key.
   */
  protected String getContextXml() {
    if (StringUtils.isEmpty(companyId)) {
      return "<context xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"/>";
    }
    return String.format(contextXmlTemplate, new Object[] { companyId });
  }
  
  protected void executeList()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsList()) {
      // E.g. gpObject Customer gives toServiceUrl("GetCustomerList"); GetByKey follows the same
      // pattern.
      soapAction = objectInfo.toServiceUrl("Get" + gpObject + "List");
      invoke();
    }
    else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method GetList.");
    }
  }
  
  protected void executeGetByKey()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsGetByKey()) {
      soapAction = objectInfo.toServiceUrl("Get" + gpObject + "ByKey");
      invoke();
    }
    else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method GetByKey.");
    }
  }
  
  protected void executeCreate()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsCreate()) {
      // The policy request runs before soapAction is set, since applyOperation overwrites
      // soapAction.
      applyOperation("Create");
      soapAction = objectInfo.toServiceUrl("Create" + gpObject);
      invoke();
    } else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method Create.");
    }
  }
  
  protected void executeUpdate()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsUpdate()) {
      applyOperation("Update");
      soapAction = objectInfo.toServiceUrl("Update" + gpObject);
      invoke();
    } else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method Update.");
    }
  }
  
  protected void executeDelete()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsDelete()) {
      applyOperation("Delete");
      soapAction = objectInfo.toServiceUrl("Delete" + gpObject);
      invoke();
    } else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method Delete.");
    }
  }
  
  protected void executeVoid()
    throws CryptoException
  {
    GPObjectInfo objectInfo = GPObjectInfo.getByName(gpObject);
    if (objectInfo.supportsVoid()) {
      applyOperation("Void");
      soapAction = objectInfo.toServiceUrl("Void" + gpObject);
      invoke();
    } else {
      throw new MetadataException("Dynamics GP Object: " + gpObject + " doesn't support method Void.");
    }
  }
  
  /**
   * beforeInvoke runs before the trace and the send, so any change it makes to requestBody or
   * soapAction is what gets sent.
   */
  protected void invoke()
    throws CryptoException
  {
    beforeInvoke();
    trace(settings, requestBody, true);
    
    WsTrustClient client = new WsTrustClient(url, soapAction, requestBody, securityContext, identifier, issuerEntropy, tokenId);
    response = client.sendRequest(settings);
    
    trace(settings, response, false);
  }
  
  /**
   * Logs only when the verbosity property parses to 3 or more (missing means 0) and the connection
   * attribute is a ProviderConnection with a trace writer.
   */
  public static void trace(RequestContext requestContext, String msg, boolean request)
    throws CryptoException
  {
    int verbosity = StringUtils.toInt(requestContext.getProperty("verbosity"), 0);
    if (verbosity < 3) {
      return;
    }
    Object connection = requestContext.getAttribute("connection");
    if ((connection instanceof ProviderConnection)) {
      EventLog traceWriter = ((ProviderConnection)connection).getTraceWriter();
      if (traceWriter == null) {
        return;
      }
      traceWriter.log(3, LogCategory.TRAFFIC, "Dynamics GP Traffic: {0} \r\n{1}\r\n", new Object[] { request ? " [Request]" : " [Response]", msg });
    }
  }
  
  protected void beforeInvoke() {}
  
  protected void afterInvoke()
    throws CryptoException
  {}
  
  /**
   * Sends GetPolicyByOperation for functionName plus gpObject, e.g. CreateSalesOrder, without
   * tracing, then cuts the result element out of the reply.
   */
  private void applyOperation(String functionName)
    throws CryptoException
  {
    soapAction = "http://schemas.microsoft.com/dynamics/gp/2010/01/IPolicy/GetPolicyByOperation";
    requestBody = String.format(operationTemplate, new Object[] { functionName + gpObject, getContextXml() });
    WsTrustClient client = new WsTrustClient(url, soapAction, requestBody, securityContext, identifier, issuerEntropy, tokenId);
    response = client.sendRequest(settings);
    
    String start = "<GetPolicyByOperationResult";
    String end = "</GetPolicyByOperationResult>";
    // startIndex stops before the start tag's attributes and its '>', so those carry over: a
    // result element with xmlns="x" and body <a/> becomes <policy xmlns="x"><a/></policy>. A reply
    // without the closing tag makes substring throw.
    int startIndex = response.indexOf(start) + start.length();
    int endIndex = response.indexOf(end);
    policyXml = ("<policy" + response.substring(startIndex, endIndex) + "</policy>");
  }
  
  /**
   * True for the six Sales names and also for PurchaseOrder and PurchaseInvoice; names must match
   * exactly.
   */
  protected boolean isSalesDocument() {
    return (gpObject.equals("SalesBackorder")) || (gpObject.equals("SalesFulfillmentOrder")) || (gpObject.equals("SalesInvoice")) || (gpObject.equals("SalesOrder")) || (gpObject.equals("SalesQuote")) || (gpObject.equals("SalesReturn")) || (gpObject.equals("PurchaseOrder")) || (gpObject.equals("PurchaseInvoice"));
  }
  
  protected boolean isCashReceipt()
  {
    return gpObject.equals("CashReceipt");
  }
  
  protected boolean isItem()
  {
    return gpObject.equals("Item");
  }
  
  /**
   * Strips one trailing slash, then appends /GPService once to a url ending in /gpservice:
   * host/gpservice/ gives host/gpservice/GPService, while host/GPService/GPService and host/api
   * stay as they are.
   */
  protected static String normalizeUrl(String url)
    throws CryptoException
  {
    if (url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }
    // the suffix check ignores case, the returned url keeps its own
    String lowerUrl = url.toLowerCase();
    if (lowerUrl.endsWith("/gpservice")) {
      if (lowerUrl.endsWith("/gpservice/gpservice")) {
        return url;
      }
      return url + "/GPService";
    }
    
    return url;
  }
}
