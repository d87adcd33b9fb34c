package VelneRia;

/**
 * The parts of the GP context header, each with one %s; the header lists them in this order.
 */
public class ContextTemplates {
    public static final String CONTEXT = "<context xmlns:a=\"http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">%s</context>";
    public static final String CULTURE = "<a:CultureName>%s</a:CultureName>";
    public static final String CURRENCY_TYPE = "<a:CurrencyType>%s</a:CurrencyType>";
    public static final String COMPANY_ID = "<a:OrganizationKey i:type=\"a:CompanyKey\"><a:Id>%s</a:Id></a:OrganizationKey>";
    public static final String ROLE_KEY = "<a:RoleKey><a:Id>%s</a:Id></a:RoleKey>";
    public static final String WORK_ON_BEHALF_OF = "<a:WorkOnBehalfOf>%s</a:WorkOnBehalfOf>";
}
