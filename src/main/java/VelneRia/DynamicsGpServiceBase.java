package VelneRia;

public class DynamicsGpServiceBase 
{
	protected String loginOperation = "dynamicsgpLogin";
	protected String getRecordListOperation = "dynamicsgpGetRecordList";
	protected String getRecordByKeyOperation = "dynamicsgpGetRecordByKey";
	protected String deleteRecordOperation = "dynamicsgpDeleteRecord";
	protected String createRecordOperation = "dynamicsgpCreateRecord";
	protected String updateRecordOperation = "dynamicsgpUpdateRecord";
	protected String getTableColumnsOperation = "dynamicsgpadoGetTableColumns";

	
	protected RequestContext context;
	
	/** The current row. */
	protected QueryContext currentRow;
	
	protected ConnectionInfo connection;
	
    protected ParsedQuery query;
    

    /** The paging columns. */
    public static final String[] PAGING_COLUMNS = new String[] { "PagingColumn" };

	/**
	 * %1$s appears twice, so one argument names both elements. "Customer" yields
	 * GetCustomerByKeyResponse and GetCustomerByKeyResult.
	 */
	protected static  String GET_BY_KEY_RESPONSE_FORMAT = 
	"<Get%1$sByKeyResponse xmlns=\"http://schemas.microsoft.com/dynamics/gp/2010/01\">" +
	    "<Get%1$sByKeyResult xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
	    
	protected static  String GET_BY_KEY_RESULT_END_FORMAT = "</Get%1$sByKeyResult></Get%1$sByKeyResponse>";
	
	/**
	 * %1$s is the element name used for both the opening and closing tag; %2$s is the body placed
	 * between them.
	 */
	protected static String CONTEXT_ENVELOPE_FORMAT = 
	"<%1$s xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
    "%2$s" +
	"</%1$s>";
	
	/**
	 * Initializes the current command by pulling different elements from the
	 * request context.
	 * 
	 * @param context
	 *            the request context
	 * @throws CryptoException
	 */
	protected void initialize(RequestContext context) 
		throws CryptoException 
		{
			// The connection has to be fetched before addConnectionParams, which receives it. The
			// "connection" component must be a ConnectionInfo, or the cast throws.
			this.context = context;
	
			//retrieve the command param
			currentRow = context.getQueryContext();
	
			//set any properties related to paging from the command
			StringUtils.applyPagingSettings(context.getCommand(), currentRow, false);
	
			//retrieve the connection object
			connection = (ConnectionInfo) context.getAttribute("connection");
	
			//retrieve the query object
		    query = (ParsedQuery) context.getAttribute("query");
	
			//retrieve the auth token if required
			AuthHelper.addConnectionParams(connection, this.currentRow);
			// The token is retrieved under every scheme. The auth info is added only when the
			// scheme is not NEGOTIATE.
			if (!StringUtils.equalsIgnoreCase(connection.getProperty("authscheme"), "NEGOTIATE")) 
			{
				//only populate the auth info if the auth scheme is not NEGOTIATE
				AuthHelper.addSecurityToken(context, connection, this.currentRow);
			}
		}

	/**
	 * Strips the path off the server url.
	 * 
	 * @param serviceUrl
	 *            the url of the service to call on the server
	 * @return the altered server url
	 */
	protected static  String getServerUrl(String serviceUrl) 
	{
		// trim the path section
		if (serviceUrl.lastIndexOf('/') > 8) 
		{
			String rest = serviceUrl.substring(8);
			serviceUrl = serviceUrl.substring(0, 8 + rest.indexOf('/'));
		}
		return serviceUrl;
	}

	/**
	 * Builds the context header for the current connection.
	 * 
	 * @param conn
	 *            the connection
	 * @return the context header
	 */
	protected static String buildContextHeader(ConnectionInfo conn, String objectClass) 
	{
		StringBuilder ctxSettings = new StringBuilder();

		// Company and Currency never get context settings and always produce "<context/>".
		// objectClass must be non-null.
		if (!objectClass.equals("Company") && !objectClass.equals("Currency"))
		{
			if (!StringUtils.isNullOrEmpty(conn.getProperty("culture")))
				ctxSettings.append(String.format(ContextTemplates.CULTURE, conn.getProperty("culture")));

			if (!StringUtils.isNullOrEmpty(conn.getProperty("CurrencyType")))
				ctxSettings.append(String.format(ContextTemplates.CURRENCY_TYPE, conn.getProperty("CurrencyType")));

			if (!StringUtils.isNullOrEmpty(conn.getProperty("CompanyId")))
				ctxSettings.append(String.format(ContextTemplates.COMPANY_ID, conn.getProperty("CompanyId")));

			if (!StringUtils.isNullOrEmpty(conn.getProperty("RoleKey")))
				ctxSettings.append(String.format(ContextTemplates.ROLE_KEY, conn.getProperty("RoleKey")));

			if (!StringUtils.isNullOrEmpty(conn.getProperty("WorkOnBehalfOf")))
				ctxSettings.append(String.format(ContextTemplates.WORK_ON_BEHALF_OF, conn.getProperty("WorkOnBehalfOf")));
		}

		// If no setting was appended, the empty "<context/>" element is returned instead of the
		// formatted template.
		if ( ctxSettings.length() > 0)
		{
			return String.format(ContextTemplates.CONTEXT, ctxSettings.toString());
		}
		else
		{
			return "<context/>";
		}
	}
}
