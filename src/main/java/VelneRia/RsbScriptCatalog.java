/*
 * Holds one process-wide map from an uppercased product key to a table of embedded XML script
 * documents keyed by uppercased file name, and the static initializer fills it once. A caller gets
 * an instance through forProduct or its one-product shortcut. It then fetches scripts with
 * getScript or hasScript, or lists them with getScriptNames. Lookups uppercase the requested name
 * and compare it with keys that still carry their extension, so the extension must be part of the
 * name. Instances for the same product share one inner table.
 */
package VelneRia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The constructor is private, so the static factories are the only way to get an instance.
 */
public class RsbScriptCatalog
{
	/**
	 * The outer key is a product name in upper case, and each value is that product's script
	 * table. Only the static initializer writes to it. The methods here only read it.
	 */
	private static Hashtable<String,Hashtable<String,String>> catalogs;
	/**
	 * Starts as a fresh empty table, which an unknown product keeps. forProduct swaps in the
	 * shared table when the product is registered.
	 */
	private Hashtable<String,String> scripts = new Hashtable<String,String>();
	
	
	public String getScript(String name)
	{
		String script = null;
		// A null or empty name returns null at once, so toUpperCase is never called on null.
		if (name == null || name.length() <= 0) {return script;}
		// Keys were stored in upper case, so lookup ignores case. For example, sys_tables.rsd
		// becomes SYS_TABLES.RSD and matches, while sys_tables without its extension finds nothing
		// and yields null.
		String key = name.toUpperCase();
		// A present key always maps to a non-null string, because Hashtable rejects null values.
		// So a null result here means only that the key is absent.
		if (this.scripts.containsKey(key)) {script = this.scripts.get(key);}
		return script;
	}
	
	
	public boolean hasScript(String name)
	{
		// Delegates to getScript, so the same case folding and null handling apply. A null or
		// empty name gives false.
		return getScript(name) != null;
	}
	
	
	public String[] getScriptNames()
	{
		// Keys come back in the Hashtable's own iteration order, which is neither insertion nor
		// alphabetical order. They keep their stored uppercase form with extension, such as
		// SYS_CONNECT.RSD.
		Enumeration keys = this.scripts.keys();
		// For an unregistered product the table is empty, so the result is a zero-length array,
		// not null.
		String[] names = new String[this.scripts.size()];
		int i = 0;
		// i runs from 0 up to size minus one as each key is copied in.
		while (keys.hasMoreElements()) {names[i++] = (String)keys.nextElement();}
		// The array is newly built, so changing it leaves the catalog's table untouched.
		return names;
	}
	
	
	/**
	 * Shortcut for the single product key registered in the static block. It gives the same result
	 * as calling forProduct with that key.
	 */
	public static RsbScriptCatalog forDynamicsGp() throws CryptoException
	{
		return forProduct("DynamicsGP");
	}
	
	
	/**
	 * product must be non-null, because toUpperCase is called on it directly. Matching ignores
	 * case because the stored keys were uppercased on insertion.
	 */
	public static boolean isKnownProduct(String product)
	{
		return catalogs.containsKey(product.toUpperCase());
	}
	
	
	/**
	 * Never returns null. An unknown product yields an instance whose table is empty, so every
	 * lookup on it returns null and its name list is empty.
	 */
	public static RsbScriptCatalog forProduct(String product) throws CryptoException
	{
		String key = product.toUpperCase();
		RsbScriptCatalog catalog = new RsbScriptCatalog();
		// The inner table is assigned by reference. Every instance for one product therefore reads
		// the same Hashtable held in catalogs.
		if (catalogs.containsKey(key)) {catalog.scripts = catalogs.get(key);}
		return catalog;
	}
	
	
	private RsbScriptCatalog()
	{
		super();
	}
	
	
	/**
	 * Runs once when the class is initialized, before any static method can read catalogs.
	 * isKnownProduct and forProduct therefore always see the populated map.
	 */
	static
	{
		String v1;
		catalogs = new Hashtable<String,Hashtable<String,String>>();
		Hashtable<String,String> v2 = new Hashtable<String,String>();
		// The key is uppercased on insertion to match the uppercasing done in isKnownProduct and
		// forProduct.
		catalogs.put("DynamicsGP".toUpperCase(), v2);
		v1 = null;
		// Each entry is a complete XML script held as one string. Its rsb:info element declares
		// the title, attributes and inputs, and the elements after it name the operation to
		// invoke. This one calls a connection-test operation and declares no inputs.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">  </rsb:info>   <rsb:call op=\"dynamicsgpadoTestConnection\"/>   </rsb:script>";
		// Keys end in .RSD or .RSB, and a caller must include that suffix in the name passed to
		// getScript.
		v2.put("SYS_CONNECT.RSD", v1);
		// Dispatches by request method: GET goes to a select operation, and POST, DELETE and MERGE
		// all go to one write operation, each pushing its results. The PseudoColumns value lists
		// five of the declared inputs by name.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified OData service. Normally you do not use this table directly. It is used when you access data from custom lists.\">    <attr name=\"Id\"             desc=\"Name of the item being passed in.\" key=\"true\" />    <input name=\"*\"             desc=\"Input varies depending on the table.\" />    <input name=\"Table\"         desc=\"The name of the table.\" required=\"true\" />    <input name=\"Filter\"        desc=\"An optional custom filter that can be used instead of the one generated from the query.\"/>    <input name=\"QueryOptions\"  desc=\"\"/>    <input name=\"InlineColumns\" desc=\"In-line columns to return. In-line columns are entities associated with the row.\"/>    <input name=\"InlineData\"    desc=\"The content of the in-line data. If this parameter is set, the product will parse this data instead of getting data from the source.\"/>    <input name=\"DirectUrl\"     desc=\"A direct URL to get data from. Overrides all other inputs other than InlineData and gets data from this URL.\"/>  </rsb:info>    <rsb:set attr=\"_input.PseudoColumns\" value=\"Filter,QueryOptions,InlineColumns,InlineData,DirectUrl\"/>  <rsb:script method=\"GET\">    <rsb:call op=\"dynamicsgpadoExecuteSelect\">      <rsb:push/>    </rsb:call>  </rsb:script>    <rsb:script method=\"POST\">    <rsb:call op=\"dynamicsgpadoExecuteWrite\">      <rsb:push/>    </rsb:call>  </rsb:script>    <rsb:script method=\"DELETE\">    <rsb:call op=\"dynamicsgpadoExecuteWrite\">      <rsb:push/>    </rsb:call>  </rsb:script>  <rsb:script method=\"MERGE\">    <rsb:call op=\"dynamicsgpadoExecuteWrite\">      <rsb:push/>    </rsb:call>  </rsb:script></rsb:script>";
		v2.put("SYS_DATA.RSD", v1);
		// Declares index metadata columns, two of them typed boolean. Unlike most entries here, it
		// pushes a shared core index-listing operation directly instead of wrapping a call.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />    <attr name=\"TableName\"                    desc=\"The name of the table.\" />    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />    <attr name=\"Type\"                         desc=\"The type of the column.\" />    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />  </rsb:info>  <rsb:push op=\"coreListIndexes\" /></rsb:script>";
		v2.put("SYS_INDEXES.RSD", v1);
		// Takes an optional TableName and returns one row per column, with key and read-only flags
		// typed boolean.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\">      <attr name=\"ColumnName\"     desc=\"The name of the column.\" />    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />    <attr name=\"Description\"    desc=\"The description of the column.\" />    <input name=\"TableName\"     desc=\"The name of the table to describe.\" />  </rsb:info>  <rsb:call op=\"dynamicsgpadoListColumns\">    <rsb:push />  </rsb:call></rsb:script>";
		v2.put("SYS_TABLECOLUMNS.RSD", v1);
		// Passes the whole _input to the table-listing call through the in attribute, then pushes
		// each row it returns.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">  <attr name=\"Id\" />  <attr name=\"SchemaName\" />  <attr name=\"CatalogName\" />  <attr name=\"Type\" />  <attr name=\"TableName\" desc=\"The name of the table.\" />  <attr name=\"TableType#\" desc=\"Determines if the resource is a TABLE or a VIEW\" />  </rsb:info>     <rsb:call op=\"dynamicsgpadoListTables\" in=\"_input\">     <rsb:push/>   </rsb:call></rsb:script>";
		v2.put("SYS_TABLES.RSD", v1);
		// Before calling the core schema operation, sets four _input attributes that map get,
		// post, merge and delete to the same select and write operations the data script uses. The
		// Java escapes in the sample path leave doubled backslashes in the stored XML text.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">    <input name=\"TableName\"       desc=\"The name of the table or view.\" required=\"True\"/>    <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\Filters\\\\Filters.rsd'\"/>    <input   name=\"FileStream\"   desc=\"An instance of an output stream where file data is written to. Only used if LocalFolderPath is not set.\"           streamoutput=\"true\"                     />    <output  name=\"Result\"       desc=\"Returns Success or Failure.\"                                                                                                                               />    <output  name=\"FileData\"     desc=\"If the FileName input is empty.\"                                                                                                                           />  </rsb:info>  <rsb:set attr=\"_input.getop\" value=\"dynamicsgpadoExecuteSelect\"/>  <rsb:set attr=\"_input.postop\" value=\"dynamicsgpadoExecuteWrite\"/>  <rsb:set attr=\"_input.mergeop\" value=\"dynamicsgpadoExecuteWrite\"/>  <rsb:set attr=\"_input.deleteop\" value=\"dynamicsgpadoExecuteWrite\"/>  <rsb:call op=\"coreCreateSchema\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("CREATESCHEMA.RSB", v1);
		// The void entries from here on share one shape: a required Id input and a Result output.
		// Each then sets Method to the script's own title and gpobject to the document kind, and
		// calls one stored-procedure operation. Adding another void script means repeating this
		// pattern with a new Method and gpobject pair.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidCashReceipt\" desc=\"This stored procedure voids a cash receipt.\">    <input  name=\"Id\"             desc=\"The receivables document key object that specifies the cash receipt to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidCashReceipt\"/>  <rsb:set attr=\"gpobject\" value=\"CashReceipt\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		// Like every procedure key here, this is the title uppercased with .RSB appended.
		v2.put("VOIDCASHRECEIPT.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidPurchaseOrder\" desc=\"This stored procedure voids a purchase order document.\">    <input  name=\"Id\"             desc=\"The purchase transaction key object that specifies the purchase order to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidPurchaseOrder\"/>  <rsb:set attr=\"gpobject\" value=\"PurchaseOrder\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDPURCHASEORDER.RSB", v1);
		// Its Id is a receivables document key, as for the cash receipt and receivables return
		// entries.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidReceivablesCreditMemo\" desc=\"This stored procedure voids a receivables credit memo.\">    <input  name=\"Id\"             desc=\"The receivables document key object that specifies the receivables credit memo to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidReceivablesCreditMemo\"/>  <rsb:set attr=\"gpobject\" value=\"ReceivablesCreditMemo\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDRECEIVABLESCREDITMEMO.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidReceivablesReturn\" desc=\"This stored procedure voids a receivables return.\">    <input  name=\"Id\"             desc=\"The receivables document key object that specifies the receivables return to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidReceivablesReturn\"/>  <rsb:set attr=\"gpobject\" value=\"ReceivablesReturn\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDRECEIVABLESRETURN.RSB", v1);
		// This entry and the sales entries after it take a sales document key as Id.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidSalesBackorder\" desc=\"This stored procedure voids a sales backorder.\">    <input  name=\"Id\"             desc=\"The sales document key object that specifies the sales backorder to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidSalesBackorder\"/>  <rsb:set attr=\"gpobject\" value=\"SalesBackorder\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDSALESBACKORDER.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidSalesInvoice\" desc=\"This stored procedure voids a sales invoice.\">    <input  name=\"Id\"             desc=\"The sales document key object that specifies the sales invoice to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidSalesInvoice\"/>  <rsb:set attr=\"gpobject\" value=\"SalesInvoice\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDSALESINVOICE.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidSalesOrder\" desc=\"This stored procedure voids a sales order.\">    <input  name=\"Id\"             desc=\"The sales document key object that specifies the sales order to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidSalesOrder\"/>  <rsb:set attr=\"gpobject\" value=\"SalesOrder\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDSALESORDER.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidSalesQuote\" desc=\"This stored procedure voids a sales quote.\">    <input  name=\"Id\"             desc=\"The sales document key object that specifies the sales quote to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidSalesQuote\"/>  <rsb:set attr=\"gpobject\" value=\"SalesQuote\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDSALESQUOTE.RSB", v1);
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"VoidSalesReturn\" desc=\"This stored procedure voids a sales return.\">    <input  name=\"Id\"             desc=\"The sales document key object that specifies the sales return to void.\" required=\"True\"/>    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:set attr=\"Method\" value=\"VoidSalesReturn\"/>  <rsb:set attr=\"gpobject\" value=\"SalesReturn\"/>  <rsb:call op=\"dynamicsgpadoExecuteSP\">    <rsb:push/>  </rsb:call></rsb:script>";
		v2.put("VOIDSALESRETURN.RSB", v1);
		// Hidden through other:ishidden. Both inputs are required, and the script pushes the core
		// license-install operation.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>";
		v2.put("SYS_ACTIVATELICENSE.RSB", v1);
		// CacheType takes one of six listed values, from All to ProcedureParameters. Name picks a
		// single table or procedure.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>";
		v2.put("SYS_CLEARMETADATACACHE.RSB", v1);
		// Uses the same install operation as the activation script above, but takes a name, email
		// and file location instead of a product key.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>";
		v2.put("SYS_INSTALLTRIALLICENSE.RSB", v1);
		// Marked internal and holds one attribute declaration with no operation. The attribute is
		// a string with column size 255, tagged as an extension column.
		v1 = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>";
		// Last insertion, which leaves nineteen scripts in the product's table.
		v2.put("SYS_EXTENSIONCOLUMNS.RSD", v1);
	}
}
