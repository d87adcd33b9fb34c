/*
 * Keeps a static registry that maps an object name to the operations the object allows (list,
 * get-by-key, create, update, delete and void) and to the namespace used to address it. The static
 * block fills the registry once, when the class loads. getByName looks an entry up by its exact
 * name, and toServiceUrl joins a fixed schema prefix, the chosen namespace and the operation name.
 * Instances are not changed after construction, and the flags are only read back through the
 * supports methods.
 */
package VelneRia;

import java.util.Hashtable;

public class GPObjectInfo {
	
	private String objectName;
	
	/**
	 * Each supports flag is set once by a constructor and has no setter.
	 */
	private boolean listSupported;
	
	private boolean getByKeySupported;
	
	private boolean createSupported;
	
	private boolean updateSupported;
	
	private boolean deleteSupported;
	
	private boolean voidSupported;
	
	/**
	 * This is the default namespace. It is used for every operation whose name does not start with
	 * Create, Update or Delete, and for those operations too when no alternate is set.
	 */
	private String namespace;
	
	/**
	 * Stays null when the eight-argument constructor is used; in the registry below, only
	 * ItemVendor and ItemWarehouse set it.
	 */
	private String alternateNamespace;

	/**
	 * A shared, publicly writable table keyed by exact object name. Hashtable synchronizes each
	 * call and rejects null keys, so getByName(null) throws NullPointerException rather than
	 * MetadataException.
	 */
	public static Hashtable registry=new Hashtable<>();

	/**
	 * This block runs once, when the class loads. Constructor argument order is name, list,
	 * get-by-key, create, update, delete, void, namespace, then an optional alternate
	 * namespace. Because put overwrites, a repeated key would silently replace the earlier entry,
	 * so keep names unique. For example, "ServiceCall" with true,true,true,true,false,false
	 * supports list, get-by-key, create and update but not delete or void.
	 */
	static
	{
		// InventoryVariance allows list and get-by-key only, a pattern that recurs throughout this
		// table.
		registry.put("InventoryVariance", new GPObjectInfo("InventoryVariance",true,true,false,false,false,false,"IInventoryCards"));
		registry.put("ServiceCall", new GPObjectInfo("ServiceCall",true,true,true,true,false,false,"IFieldService"));
		// Each Changed...Key entry in this table is list-only: list is true and the five other
		// flags are false.
		registry.put("ChangedSalesOrderKey", new GPObjectInfo("ChangedSalesOrderKey",true,false,false,false,false,false,"ISalesChanges"));
		// Namespace strings go into the URL verbatim, so the IRecievableChanges spelling is
		// exactly what toServiceUrl emits for these entries.
		registry.put("ChangedSalespersonKey", new GPObjectInfo("ChangedSalespersonKey",true,false,false,false,false,false,"IRecievableChanges"));
		// SalesDocument can be listed, but it cannot be fetched by key, created, updated, deleted
		// or voided.
		registry.put("SalesDocument", new GPObjectInfo("SalesDocument",true,false,false,false,false,false,"ISalesOrderTransactions"));
		registry.put("ReceivablesFinanceCharge", new GPObjectInfo("ReceivablesFinanceCharge",true,true,true,false,false,false,"IReceivableTransactions"));
		// PayablesMiscellaneousCharge allows list, get-by-key and create. No payables transaction
		// entry in this table sets update, delete or void.
		registry.put("PayablesMiscellaneousCharge", new GPObjectInfo("PayablesMiscellaneousCharge",true,true,true,false,false,false,"IPayablesTransactions"));
		// CorporateAccount cannot be listed here. It can still be fetched by key, created and updated.
		registry.put("CorporateAccount", new GPObjectInfo("CorporateAccount",false,true,true,true,false,false,"IReceivableCards"));
		// EmployeeAddress adds delete to the flags that Employee has on the next line; entries
		// that share a namespace still carry their own flags.
		registry.put("EmployeeAddress", new GPObjectInfo("EmployeeAddress",true,true,true,true,true,false,"IEmployee"));
		registry.put("Employee", new GPObjectInfo("Employee",true,true,true,true,false,false,"IEmployee"));
		registry.put("MulticurrencySetup", new GPObjectInfo("MulticurrencySetup",true,true,false,false,false,false,"ICurrency"));
		registry.put("CurrencyPostingAccount", new GPObjectInfo("CurrencyPostingAccount",true,true,false,false,false,false,"ICurrency"));
		// SalesBackorder enables all six operations, like SalesInvoice and PurchaseOrder.
		registry.put("SalesBackorder", new GPObjectInfo("SalesBackorder",true,true,true,true,true,true,"ISalesOrderTransactions"));
		registry.put("GLFixedAllocationAccount", new GPObjectInfo("GLFixedAllocationAccount",true,true,true,false , false, false,"IGeneralLedger"));
		registry.put("PaymentTerms", new GPObjectInfo("PaymentTerms",true, true, false,false,false,false,"IPaymentTerms"));
		// This entry allows list and create but not get-by-key, so the flags are independent of each
		// other.
		registry.put("BackOfficeRoleAssignment", new GPObjectInfo("BackOfficeRoleAssignment",true, false, true,false,false,false,"IBackOfficeRole"));
		registry.put("ProjectEmployeeExpense", new GPObjectInfo("ProjectEmployeeExpense",true, true, false, false, false, false, "IProjectAccounting"));
		registry.put("VendorPlannedOrder", new GPObjectInfo("VendorPlannedOrder",true, true, false, false, false, false, "IPlannedOrder"));
		// ReceivablesReturn allows void without update or delete, so void support is not tied to
		// the other write flags.
		registry.put("ReceivablesReturn", new GPObjectInfo("ReceivablesReturn",true, true, true, false, false, true, "IReceivableTransactions"));
		registry.put("Currency", new GPObjectInfo("Currency",true,true,false, false,false,false,"ICurrency"));
		registry.put("Company", new GPObjectInfo("Company",true,true,false, false,false,false,"ICompany"));
		// Every Applicant entry except ApplicantApplication allows all operations but void.
		registry.put("ApplicantTest", new GPObjectInfo("ApplicantTest",true,true,true, true,true,false,"IApplicant"));
		// LoggedValidationResult is get-by-key only. Every flag except get-by-key is false.
		registry.put("LoggedValidationResult", new GPObjectInfo("LoggedValidationResult",false,true,false, false,false,false,"IException"));
		registry.put("ApplicantInterview", new GPObjectInfo("ApplicantInterview",true,true,true, true,true,false,"IApplicant"));
		// ItemVendor has an alternate namespace. toServiceUrl("CreateItemVendor") ends in
		// IInventoryTransactions/CreateItemVendor, while toServiceUrl("GetItemVendorByKey") ends
		// in IInventoryCards/GetItemVendorByKey.
		registry.put("ItemVendor", new GPObjectInfo("ItemVendor",true,true,true, true,false,false,"IInventoryCards","IInventoryTransactions"));
		registry.put("SalesInvoice", new GPObjectInfo("SalesInvoice",true,true,true, true,true,true,"ISalesOrderTransactions"));
		registry.put("GLPostingAccount", new GPObjectInfo("GLPostingAccount",true,true,true, false , false, false,"IGeneralLedger"));
		registry.put("PayablesFinanceCharge", new GPObjectInfo("PayablesFinanceCharge",true,true,true, false, false, false,"IPayablesTransactions"));
		registry.put("ShippingMethod", new GPObjectInfo("ShippingMethod",true, true, false,false,false,false,"IShippingMethod"));
		registry.put("ReceivablesServiceRepair", new GPObjectInfo("ReceivablesServiceRepair",true,true,true,false,false,false,"IReceivableTransactions"));
		// CompletePolicy is get-by-key only, while Policy further down allows list, get-by-key,
		// create, update and delete.
		registry.put("CompletePolicy", new GPObjectInfo("CompletePolicy",false, true, false, false, false, false, "IPolicy"));
		// HRRequisition shares IHRSkills with Skill and SkillSet, but unlike them it has no
		// delete.
		registry.put("HRRequisition", new GPObjectInfo("HRRequisition",true,true,true,true, false, false, "IHRSkills"));
		// The namespace comes from this entry alone and never from the object name, so
		// PostedPayablesVendorPayments resolves to IReceivableTransactions.
		registry.put("PostedPayablesVendorPayments", new GPObjectInfo("PostedPayablesVendorPayments",true,true,false,false,false,false,"IReceivableTransactions"));
		registry.put("InventoriedItem", new GPObjectInfo("InventoriedItem",true, true, false, false, false, false, "IInventoryCards"));
		// AllLoggedExceptionData can only be deleted. List, get-by-key, create, update and void are
		// all false.
		registry.put("AllLoggedExceptionData", new GPObjectInfo("AllLoggedExceptionData",false,false,false, false, true, false,"IException"));
		registry.put("GLAccountCategory", new GPObjectInfo("GLAccountCategory",true,false,false,false, false, false,"IGeneralLedger"));
		// ApplicantApplication allows delete but not create or update.
		registry.put("ApplicantApplication", new GPObjectInfo("ApplicantApplication",true,true,false,false,true,false,"IApplicant"));
		// CashReceipt allows create and void but not update or delete.
		registry.put("CashReceipt", new GPObjectInfo("CashReceipt",true,true,true,false,false,true,"IReceivableTransactions"));
		registry.put("Bank", new GPObjectInfo("Bank",true,true,false,false,false,false,"IBank"));
		// ItemClass can only be listed, while Item further down also allows get-by-key.
		registry.put("ItemClass", new GPObjectInfo("ItemClass",true,false,false,false,false,false,"IInventoryCards"));

		registry.put("VendorManufacturingOrder", new GPObjectInfo("VendorManufacturingOrder",true, true,false, false, false, false, "IManufacturingOrder"));
		registry.put("ChangedUofMScheduleKey", new GPObjectInfo("ChangedUofMScheduleKey",true, false,false, false, false, false, "IInventoryChanges"));
		registry.put("CustomerReceivablesSummary", new GPObjectInfo("CustomerReceivablesSummary",true, true,false, false, false, false, "IReceivableTransactions"));
		registry.put("ProjectMiscellaneousLog", new GPObjectInfo("ProjectMiscellaneousLog",true, true,false, false, false, false, "IProjectAccounting"));
		registry.put("Item", new GPObjectInfo("Item",true, true,false, false, false, false, "IInventoryCards"));
		registry.put("ChangedInternetAddressKey", new GPObjectInfo("ChangedInternetAddressKey",true, false,false, false, false, false, "ICommonChanges"));
		registry.put("ProjectTimesheet", new GPObjectInfo("ProjectTimesheet",true, true,false, false, false, false, "IProjectAccounting"));
		registry.put("ManufacturingOrder", new GPObjectInfo("ManufacturingOrder",true, true,false, false, false, false, "IManufacturingOrder"));
		// PurchaseInvoice and PurchaseReceipt allow list, get-by-key and create, while
		// PurchaseOrder also allows update, delete and void.
		registry.put("PurchaseInvoice", new GPObjectInfo("PurchaseInvoice",true, true,true, false, false, false, "IPurchaseOrderTransactions"));
		// SalesItem only allows create. With a single namespace, any operation name maps to
		// IInventoryTransactions.
		registry.put("SalesItem", new GPObjectInfo("SalesItem",false, false,true, false, false, false, "IInventoryTransactions"));
		registry.put("PayablesReturn", new GPObjectInfo("PayablesReturn",true, true, true, false, false, false, "IPayablesTransactions"));
		registry.put("SalesReturn", new GPObjectInfo("SalesReturn",true, true, true, true, true, true, "ISalesOrderTransactions"));
		registry.put("ServiceQuote", new GPObjectInfo("ServiceQuote",true, true, true, true, false, false, "IFieldService"));
		registry.put("Policy", new GPObjectInfo("Policy",true,true,true,true,true,false,"IPolicy"));
		// ItemWarehouse sends Create, Update and Delete names to IInventoryTransactions even
		// though only create is enabled, because toServiceUrl does not check the flags.
		registry.put("ItemWarehouse", new GPObjectInfo("ItemWarehouse",true,true,true, false, false, false, "IInventoryCards","IInventoryTransactions"));
		registry.put("UofMSchedule", new GPObjectInfo("UofMSchedule",true,true,false, false, false, false, "IInventoryCards"));
		registry.put("ChangedCustomerAddressKey", new GPObjectInfo("ChangedCustomerAddressKey",true,false,false,false,false,false,"IRecievableChanges"));
		registry.put("UserAssignableBusinessObject", new GPObjectInfo("UserAssignableBusinessObject",true,false,false,false, false, false,"IBusinessObjectUserAssignment"));
		registry.put("PurchaseReceipt", new GPObjectInfo("PurchaseReceipt",true,true,true, false, false, false, "IPurchaseOrderTransactions"));
		registry.put("GLVariableAllocationAccount", new GPObjectInfo("GLVariableAllocationAccount",true,true,true, false , false, false, "IGeneralLedger"));
		registry.put("CompanyAddress", new GPObjectInfo("CompanyAddress",true,true,false, false, false, false,"ICompany"));
		// WSEnabledCompany and WSEnabledCompanyForUser are list-only entries under ICompany.
		registry.put("WSEnabledCompany", new GPObjectInfo("WSEnabledCompany",true,false,false, false, false, false,"ICompany"));
		registry.put("ReceivablesWarranty", new GPObjectInfo("ReceivablesWarranty",true,true, true,false, false, false,"IReceivableTransactions"));
		registry.put("PriceLevel", new GPObjectInfo("PriceLevel",true, true, false,false, false, false,"IInventoryCards"));
		registry.put("ReceivablesCreditMemo", new GPObjectInfo("ReceivablesCreditMemo",true, true, true, false, false, true, "IReceivableTransactions"));
		registry.put("InventoryAdjustment", new GPObjectInfo("InventoryAdjustment",true,true,false, false, false, false,"IInventoryCards"));
		registry.put("ApplicantReference", new GPObjectInfo("ApplicantReference",true,true,true, true, true, false,"IApplicant"));
		registry.put("ChangedSalesInvoiceKey", new GPObjectInfo("ChangedSalesInvoiceKey",true,false,false,false,false,false,"ISalesChanges"));
		registry.put("Vendor", new GPObjectInfo("Vendor",true,true,true, true, false, false, "IPayablesCards"));
		registry.put("ProjectChangeOrder", new GPObjectInfo("ProjectChangeOrder",true, true, false, false, false, false, "IProjectAccounting"));
		registry.put("PlannedOrder", new GPObjectInfo("PlannedOrder",true,true, false, false, false, false,"IPlannedOrder"));
		registry.put("ProjectContract", new GPObjectInfo("ProjectContract",true, true, false, false, false, false, "IProjectAccounting"));
		registry.put("Project", new GPObjectInfo("Project",true, true, false, false, false, false, "IProjectAccounting"));
		registry.put("CountryRegionCode", new GPObjectInfo("CountryRegionCode",true,true,false,false,false,false,"ICountryRegionCode"));
		// GLPostedTransaction is get-by-key only, so unlike GLTransaction further down it cannot
		// be listed.
		registry.put("GLPostedTransaction", new GPObjectInfo("GLPostedTransaction",false,true,false, false, false, false,"IGeneralLedger"));
		registry.put("SalesTerritory", new GPObjectInfo("SalesTerritory", true, true, false, false, false, false, "ISalesTerritory"));
		registry.put("ApplicantWorkHistory", new GPObjectInfo("ApplicantWorkHistory", true, true, true, true, true, false, "IApplicant"));
		registry.put("SalesProcessHoldSetup", new GPObjectInfo("SalesProcessHoldSetup", true, true, true, true, false, false, "ISalesOrderTransactions"));
		registry.put("CustomerAddress", new GPObjectInfo("CustomerAddress", true, true, true, true, true, false, "IReceivableCards"));
		registry.put("ChangedPricingKey", new GPObjectInfo("ChangedPricingKey", true, false, false, false, false, false, "IInventoryChanges"));
		registry.put("Salesperson",new GPObjectInfo("Salesperson",true, true, false,false,false,false, "ISalesperson"));
		registry.put("SalespersonCommissions",new GPObjectInfo("SalespersonCommissions",true, true, false, false, false, false, "ISalesOrderTransactions"));
		registry.put("WSEnabledCompanyForUser",new GPObjectInfo("WSEnabledCompanyForUser",true,false,false,false,false,false,"ICompany"));
		registry.put("GLUnitAccount", new GPObjectInfo("GLUnitAccount",true,true,true, false , false, false,"IGeneralLedger"));
		registry.put("ChangedCustomerKey", new GPObjectInfo("ChangedCustomerKey",true,false,false,false,false,false,"IRecievableChanges"));
		// Pricing allows create, which PriceLevel does not.
		registry.put("Pricing",new GPObjectInfo("Pricing",true,true,true, false, false, false,"IInventoryCards"));
		registry.put("LoggedExceptionData", new GPObjectInfo("LoggedExceptionData",true,true,false,false,false,false,"IException"));
		registry.put("BusinessObjectSummary", new GPObjectInfo("BusinessObjectSummary",true,false,false,false,false,false,"IBusinessObjectUserAssignment"));
		registry.put("ChangedPriceLevelKey", new GPObjectInfo("ChangedPriceLevelKey",true,false,false,false,false,false,"IInventoryChanges"));
		registry.put("SalesQuote", new GPObjectInfo("SalesQuote",true,true,true,true,true,true,"ISalesOrderTransactions"));
		registry.put("SalesOrder", new GPObjectInfo("SalesOrder",true,true,true,true,true,true,"ISalesOrderTransactions"));
		registry.put("PayablesCreditMemo", new GPObjectInfo("PayablesCreditMemo",true,true,true, false, false, false,"IPayablesTransactions"));
		registry.put("GLAccount", new GPObjectInfo("GLAccount",true,true,false, false, false, false,"IGeneralLedger"));
		// Service, Fee and Warehouse share the list, get-by-key and create pattern under
		// IInventoryCards.
		registry.put("Service", new GPObjectInfo("Service",true,true,true, false, false, false,"IInventoryCards"));
		registry.put("PurchaseOrder", new GPObjectInfo("PurchaseOrder",true,true,true,true,true,true,"IPurchaseOrderTransactions"));
		registry.put("PayablesInvoice",new GPObjectInfo("PayablesInvoice", true, true, true, false, false, false, "IPayablesTransactions"));
		registry.put("ApplicantSkill", new GPObjectInfo("ApplicantSkill",true,true,true,true,true,false,"IApplicant"));
		registry.put("ApplicantEducation", new GPObjectInfo("ApplicantEducation",true,true,true,true,true,false,"IApplicant"));
		registry.put("ProjectBudget", new GPObjectInfo("ProjectBudget",true, true,false, false, false, false, "IProjectAccounting"));
		registry.put("ChangedCurrencyKey", new GPObjectInfo("ChangedCurrencyKey",true,false, false, false, false, false,"ICommonChanges"));
		registry.put("ReceivablesDebitMemo", new GPObjectInfo("ReceivablesDebitMemo",true, true, true, false, false, false, "IReceivableTransactions"));
		// BusinessObjectUserAssignment allows list, create and delete, but not get-by-key, update or
		// void.
		registry.put("BusinessObjectUserAssignment", new GPObjectInfo("BusinessObjectUserAssignment",true,false,true, false, true, false,"IBusinessObjectUserAssignment"));
		registry.put("ChangedItemKey", new GPObjectInfo("ChangedItemKey",true, false, false, false, false, false, "IInventoryChanges"));
		registry.put("ServiceEquipment", new GPObjectInfo("ServiceEquipment",true,true,true, true, false, false,"IFieldService"));
		registry.put("Skill", new GPObjectInfo("Skill",true,true,true, true, true, false,"IHRSkills"));
		registry.put("PaymentCardType", new GPObjectInfo("PaymentCardType",true,true,false, false, false, false,"IPaymentCardType"));
		// LoggedExceptionDataByKey can only be deleted, the same as AllLoggedExceptionData.
		registry.put("LoggedExceptionDataByKey", new GPObjectInfo("LoggedExceptionDataByKey",false,false,false, false, true, false,"IException"));
		registry.put("BackOfficeRole", new GPObjectInfo("BackOfficeRole",true,true,false, false, false, false,"IBackOfficeRole"));
		registry.put("InventoryTransfer", new GPObjectInfo("InventoryTransfer",true,true,false, false, false, false,"IInventoryCards"));
		// ReceivablesDocument and PayablesDocument can only be listed.
		registry.put("ReceivablesDocument", new GPObjectInfo("ReceivablesDocument",true,false,false, false, false, false,"IReceivableTransactions"));
		registry.put("SkillSet", new GPObjectInfo("SkillSet",true,true,true, true, true, false,"IHRSkills"));
		registry.put("PayablesDocument", new GPObjectInfo("PayablesDocument",true,false,false, false, false, false,"IPayablesTransactions"));
		registry.put("Warehouse",new GPObjectInfo("Warehouse",true,true,true, false, false, false,"IInventoryCards"));
		registry.put("Batch", new GPObjectInfo("Batch",true,true,false, false, false, false,"IBatch"));
		registry.put("Fee",new GPObjectInfo("Fee",true,true,true, false, false, false,"IInventoryCards"));
		// GLAccountFormat is list-only under its own IGLAccountFormat namespace, like
		// GLAccountCategory under IGeneralLedger.
		registry.put("GLAccountFormat", new GPObjectInfo("GLAccountFormat",true, false, false, false, false, false,"IGLAccountFormat"));
		registry.put("ReturnMaterialAuthorization",new GPObjectInfo("ReturnMaterialAuthorization",true, true, true, true, false, false,"IFieldService"));
		registry.put("SalesFulfillmentOrder",new GPObjectInfo("SalesFulfillmentOrder",true,true,true, true, true, false,"ISalesOrderTransactions"));
		registry.put("GLTransaction",new GPObjectInfo("GLTransaction",true,true,true,false,false,false,"IGeneralLedger"));
		// Customer allows everything but void, and it shares IReceivableCards with CustomerAddress
		// and CorporateAccount.
		registry.put("Customer", new GPObjectInfo("Customer",true,true,true,true,true,false,"IReceivableCards"));
		registry.put("EmployeePayCode", new GPObjectInfo("EmployeePayCode",true,true,true,true,false,false, "IEmployee"));
		registry.put("ItemCurrency",new GPObjectInfo("ItemCurrency",true,true,true, false, false, false,"IInventoryCards"));
		registry.put("Applicant", new GPObjectInfo("Applicant",true,true,true,true, true, false,"IApplicant"));
		registry.put("ReceivablesInvoice", new GPObjectInfo("ReceivablesInvoice",true, true, true,false, false, false,"IReceivableTransactions"));
		registry.put("VendorAddress", new GPObjectInfo("VendorAddress",true,true,true, true, true, false, "IPayablesCards"));
		// Kit allows only create, the same pattern as SalesItem, and it shares the
		// IInventoryTransactions namespace with SalesItem.
		registry.put("Kit", new GPObjectInfo("Kit",false,false,true, false, false, false, "IInventoryTransactions"));
		registry.put("CurrencyAccess", new GPObjectInfo("CurrencyAccess",true,true,false,false,false,false,"ICurrency"));
	}
	
	/**
	 * The supports methods only report flags. Nothing here blocks an operation whose flag is
	 * false; for example, toServiceUrl still builds a Delete name for Item.
	 */
	public boolean supportsList() {
		return listSupported;
	}

	public boolean supportsGetByKey() {
		return getByKeySupported;
	}

	public boolean supportsCreate() {
		return createSupported;
	}

	public boolean supportsUpdate() {
		return updateSupported;
	}

	public boolean supportsDelete() {
		return deleteSupported;
	}
	
	public boolean supportsVoid() {
		return voidSupported;
	}

	/**
	 * The eight-argument form leaves alternateNamespace null, and every registry entry except
	 * ItemVendor and ItemWarehouse uses it.
	 */
	public GPObjectInfo(String objectName, boolean listSupported, boolean getByKeySupported, boolean createSupported, boolean updateSupported, boolean deleteSupported,boolean voidSupported, String namespace) {
		super();
		this.objectName = objectName;
		this.listSupported = listSupported;
		this.getByKeySupported = getByKeySupported;
		this.createSupported = createSupported;
		this.updateSupported = updateSupported;
		this.deleteSupported = deleteSupported;
		this.voidSupported = voidSupported;
		this.namespace = namespace;
	}
	
	/**
	 * The nine-argument form adds an alternate namespace for Create, Update and Delete operation
	 * names. Both forms copy their arguments as given, without checks.
	 */
	public GPObjectInfo(String objectName, boolean listSupported, boolean getByKeySupported, boolean createSupported, boolean updateSupported, boolean deleteSupported,boolean voidSupported, String namespace, String alternateNamespace) {
		super();
		this.objectName = objectName;
		this.listSupported = listSupported;
		this.getByKeySupported = getByKeySupported;
		this.createSupported = createSupported;
		this.updateSupported = updateSupported;
		this.deleteSupported = deleteSupported;
		this.voidSupported = voidSupported;
		this.namespace = namespace;
		this.alternateNamespace = alternateNamespace;
	}

	/**
	 * For example, for Customer, toServiceUrl("GetCustomerList") returns the fixed schema prefix
	 * followed by IReceivableCards/GetCustomerList. The name is appended as given, so callers must
	 * pass the full operation name.
	 */
	public String toServiceUrl(String name) {
		return "http://schemas.microsoft.com/dynamics/gp/2010/01/" + qualifyName(name);
	}
	
	// Create, Update and Delete operations use the alternate namespace when one is set
	private String qualifyName(String name) {
		// Names that begin with Void, Get or anything else take the default namespace; only the
		// three prefixes tested below can switch to the alternate.
		String selectedNamespace = "";
		// A name such as DeleteItemWarehouse takes this branch. When no alternate is set, the
		// inner else falls back to namespace, which gives the same result as a name that is not a
		// write.
		if (StringUtils.startsWith(name, "Create", true)||StringUtils.startsWith(name, "Update", true)||StringUtils.startsWith(name, "Delete", true)) {
			if (StringUtils.isNullOrEmpty(alternateNamespace) == false) {
				selectedNamespace = alternateNamespace;
			} else {
				selectedNamespace = this.namespace;
			}
		} else {
			selectedNamespace = this.namespace;
		}
		
		// The namespace and the name are joined with one slash, and a null namespace would appear
		// as the text null.
		return selectedNamespace + "/" + name;
	}

	/**
	 * The lookup is an exact, case-sensitive match on the registry key, so an unknown name such as
	 * "customer" throws MetadataException instead of returning null.
	 */
	public static GPObjectInfo getByName(String name) throws CryptoException {
		GPObjectInfo objInfo= (GPObjectInfo)registry.get(name);
		if(objInfo!=null)
		{
			return objInfo;
		}
		throw new MetadataException("The object: " + name + " is not currently supported."); 
	}
}
