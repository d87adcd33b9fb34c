package VelneRia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *	Collects the column metadata of a Dynamics GP endpoint.
 */

public class ColumnMetadataLoader implements ColumnProvider {
	private static final String [] defaultKeys = new String[] {"CompanyKey", "DecimalDigits"};
	private static List<String> initializedKeys = new ArrayList<String>();
	private static Object initLock = new Object();
	private static final Hashtable<String, String> parentKeyNames = new Hashtable<String, String>(); 
	
	private String baseSchemaName;
	private String baseCatalogName;

	@Override
	public void execute(RequestContext context) throws CryptoException {
		initKeyMaps();
		ConnectionInfo connectionInfo = (ConnectionInfo)context.getAttribute("connection");
		baseSchemaName = connectionInfo.getSchemaName();
		baseCatalogName = connectionInfo.getCatalogName();
		Vector<SchemaElement> criteria = new Vector<SchemaElement>();
		
		String implictRequestObjectName = context.getString("tablename");
		String endPointMethodSource = context.getString("tablename");
		String returnType = "";
		String implicitOuterType = "";
		//retrieve the object definition of the requested table
		ObjectDefinition objDef = ObjectDefinitions.lookupDefinition(context, implictRequestObjectName, true);
		//some objects are just double references of another object
		String objectName = objDef.getName();
		
		if (!StringUtils.isEmpty(objDef.getProperty("OTHER:PARENT"))) {
			objectName = objDef.getProperty("OTHER:PARENT");
			returnType = StringUtils.defaultIfNull(objDef.getProperty("OTHER:PARENTNAMESPACE"),"");
			//derive the name of the implicit extra object portion from the alias name
			String aliasMinusParentName = objDef.getName().substring(objectName.length());
			//pass that into the collectColumns call
			implicitOuterType = aliasMinusParentName;
		}
		else {
			returnType = objDef.getProperty("OTHER:NAMESPACE");
			//some criteria are implict for particular endpoints; they're not passed in at runtime so do them up-front
			SchemaElement serviceMapElem = ServiceClient.getSchemaElements().get("http://schemas.microsoft.com/dynamics/gp/2010/01:Get" + objectName + "List");
			
			//Depending on the endpoint, it may implicitly or explicitly have criteria and they will be 
			//already written into the serviceMap.Stash those so that they can be used for future reference.
			if (serviceMapElem instanceof ComplexElement) {
				ComplexElement ele = (ComplexElement)serviceMapElem;
				for (Iterator iter = ele.children.iterator(); iter.hasNext();) {
					SchemaElement elem = (SchemaElement)iter.next();
					if (elem.name.equals("criteria")) {
						ComplexElement criteriaContainer = findCriteriaNode(elem);
						if (criteriaContainer != null) {
							criteria.addAll(criteriaContainer.children);
						}
						break;
					}
				}
			}
		}
		//Invoke the endpoint
		QueryContext queryContext = context.getQueryContext();
		AuthHelper.addConnectionParams(connectionInfo, queryContext);
		ServiceClient client = new ServiceClient(connectionInfo);
		client.load(context, queryContext);
		
		//retrieve the recently saved return type from the service client 
		SchemaElement element = ServiceClient.getSchemaElements().get(returnType + ":" + objectName);
		
		List<ColumnDescriptor> columnNames = new ArrayList<ColumnDescriptor>();
		collectColumns(element, implicitOuterType, "", "", columnNames, endPointMethodSource, criteria);
		
		if (columnNames.size()==0) {
			throw new MetadataException("0 columns: " + context.getString("tablename"));
		}

		for (ColumnDescriptor colDesc : columnNames) {
			context.setValue("ColumnName", colDesc.name);
			context.setValue("DataTypeName", colDesc.dataType);
			context.setValue("IsKey", "" + colDesc.isKey);
			context.setValue("BaseSchemaName", baseSchemaName);
			context.setValue("BaseCatalogName", baseCatalogName);
			context.setValue("OTHER:ISAGGREGATE", colDesc.isAggregate);
			context.setValue("OTHER:INTERNALPATH", colDesc.internalPath);
			context.setValue("OTHER:INTERNALXMLPATH", colDesc.internalXmlPath);
			context.setValue("CRITERIANAME", colDesc.criteriaName);
			context.nextRow();
		}

		for (String pageCol : DynamicsGpServiceBase.PAGING_COLUMNS) {
			context.setValue("ColumnName", pageCol);
			context.setValue("DataTypeName", "string");
			context.setValue("IsPseudoColumn", "true");
			context.setValue("BaseSchemaName", baseSchemaName);
			context.setValue("BaseCatalogName", baseCatalogName);
			context.setValue("OTHER:ISAGGREGATE", "");
			context.setValue("OTHER:INTERNALPATH", "");
			context.setValue("CRITERIANAME", "");
			context.nextRow();
		}
	}
	
	private ComplexElement findCriteriaNode(SchemaElement root) {
		ComplexElement criteriaContainer = null;
		
		if (!root.name.equals("Criteria") && root instanceof ComplexElement && ((ComplexElement)root).children.size() > 0) {
			criteriaContainer = ((ComplexElement)root);
		} else {
			//hop down another level
			if (root.type != null) {
				criteriaContainer = findCriteriaNode(root.type);
			}
		}
		return criteriaContainer;
	}
	
	private static synchronized void initKeyMaps() {
		if (initializedKeys.size() != defaultKeys.length) {
			synchronized (initLock) {
				if (initializedKeys.size() != defaultKeys.length) {
					for (String key : defaultKeys) {
						initializedKeys.add(key);
					}
							
					
					parentKeyNames.put("ApplicantInterviewItem", "SequenceKey");
					parentKeyNames.put("BusinessObjectSummary", "BusinessObjectKey");
					parentKeyNames.put("BusinessObjectUserAssignment", "User");
					parentKeyNames.put("HRRequisition", "RequisitionNumber");
					parentKeyNames.put("ManufacturingOrderPickListItem", "Sequence");
					parentKeyNames.put("ManufacturingOrderRouteStep", "RouteSequenceNum");
					parentKeyNames.put("PlannedOrderItem", "SequenceNumber");
					parentKeyNames.put("UserAssignableBusinessObject", "BusinessObjectTypeId");
				}
			}
		}
	}
	
	
	private static void collectColumns(SchemaElement element, String implicitOuterType, String paramNamePrefix, String paramPathPrefix, List<ColumnDescriptor> columnNames, String implicitRequestObjectName, Vector<SchemaElement> criteria) throws CryptoException {
		//collectColumns drives the functionality of collecting the nested column information for the top-level endpoint request
		if (element instanceof ComplexElement) {
			ComplexElement ele = (ComplexElement)element;
			
			//find the recursive entry point.
			if (element.type != null) 
			{
				if (element.referenceName.equals("BusinessObject")) {
					collectColumns(element.type, implicitOuterType, paramNamePrefix, paramPathPrefix, columnNames, "", criteria);
				}
				else {
					collectColumns(element.type, implicitOuterType, paramNamePrefix, paramPathPrefix, columnNames, implicitRequestObjectName, criteria);
				}
			}
			
			for (SchemaElement child : ele.children) {
				if (child.name.equals(implicitOuterType)) {
					//is there anything else down the XML path?
					//we found a child that has our implicitOuterType name, which means a collection is about to fire next time it occurs and start saving off records, drill down one more level to recurse collection
					SchemaElement inner = ((ComplexElement)child.type).children.get(0).type;
					collectColumns(inner, "", child.name + "_" + inner.name + "_", namespacedName(child) + "/" + namespacedName(inner), columnNames, implicitRequestObjectName, criteria);
				} else {
					//we know the keyName must be implicitly called "Key" because the target object is the name of the final call plus "List"
					if (implicitOuterType.equals("") && (child.name.equals("Key") || child.name.equals(element.name + "Key") || implicitRequestObjectName.endsWith("Key") || (parentKeyNames.containsKey(element.name) && parentKeyNames.get(element.name).equals(child.name))))
					{
						collectNode(paramPathPrefix, new StringBuilder(), new StringBuilder(), paramNamePrefix, child, columnNames, true, true, criteria);
					}
					else {
						collectNode(paramPathPrefix, new StringBuilder(), new StringBuilder(), paramNamePrefix, child, columnNames, true, false, criteria);
					}
				}
			}
		}
	}
	
	private static String namespacedName(SchemaElement elem) {
		if (StringUtils.equalsIgnoreCase(elem.namespace, "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.GP")) {
			return "b:" +elem.name; 
		}
		else if (StringUtils.equalsIgnoreCase(elem.namespace, "http://schemas.datacontract.org/2004/07/Microsoft.Dynamics.Common")) {
			return "c:" +elem.name;
		}
		else {
			return elem.name;
		}
	}
	
	private static void collectNode(String paramPathPrefix, StringBuilder paramPath, StringBuilder paramName, String paramNamePrefix, SchemaElement element, List<ColumnDescriptor> paramNames, boolean parentRequired, boolean isKey, Vector<SchemaElement> criteria) throws CryptoException {
		

		boolean currentRequired = false;

		//TODO: come up with a better way to recognize this; for now if we get a list of business object keys, skip grabbing the key
		if (initializedKeys.contains(element.name)) {
			return;
		}

        paramName.append((paramName.length() > 0 ? "_" : "") + element.name);
		paramPath.append((paramPath.length() > 0 ? "/" : "") + namespacedName(element));
		
		
		//is this a collection?
		if (isMultiValued(element))
		{
			currentRequired = true;
		}

		//Sometimes the element has a complex type...drop down a level to continue collection
		if (!currentRequired && element.type != null) {
			collectChildren(paramPathPrefix, paramPath, paramName, paramNamePrefix, element.type, paramNames, parentRequired, isKey, criteria);
		}
		
		//are we dealing with a complex object?
		if (!currentRequired && element instanceof ComplexElement) 
		{
			//if we're already dealing with a collection, no need to mash the param collection indexes. 
			//convert current node into a flat string; keep track of this information for later (e.g. for selecting output params)
			for (SchemaElement o : ((ComplexElement)element).children) {
				collectNode(paramPathPrefix, new StringBuilder(paramPath.toString()), new StringBuilder(paramName.toString()), paramNamePrefix, o, paramNames, parentRequired, isKey, criteria);
			}
		}

		String flatName = paramName.toString();

		if (!isContainer(element))
		{
			addColumn(paramPathPrefix, paramPath.toString(), flatName, paramNamePrefix, element, paramNames, element.dataType, currentRequired, isKey, criteria);
		}
		//TODO: include this only if necessary, otherwise merge with the above condition
		else if (currentRequired && parentRequired) {
			addColumn(paramPathPrefix, paramPath.toString(), flatName, paramNamePrefix, element, paramNames, "string", currentRequired, isKey, criteria);
		}

	}
	
	private static void collectChildren(String paramPathPrefix, StringBuilder paramPath, StringBuilder paramName, String paramNamePrefix, SchemaElement element, List<ColumnDescriptor> paramNames, boolean parentRequired, boolean isKey, Vector<SchemaElement> criteria) throws CryptoException {
		
		if (element.type != null) {
			collectChildren(paramPathPrefix, paramPath, paramName, paramNamePrefix, element.type, paramNames, parentRequired, isKey, criteria);
		}

		//are we dealing with a complex object?
		if (element instanceof ComplexElement) 
		{
			//if we're already dealing with a collection, no need to mash the param collection indexes. 
			//convert current node into a flat string; keep track of this information for later (e.g. for selecting output params)
			for (SchemaElement o : ((ComplexElement)element).children) {
				collectNode(paramPathPrefix, new StringBuilder(paramPath.toString()), new StringBuilder(paramName.toString()), paramNamePrefix, o, paramNames, parentRequired, isKey, criteria);
			}
		}
	}

	private static boolean isMultiValued(SchemaElement element) {
		boolean matched = element.maxOccurs.equals("unbounded");
		if (!matched && element.type != null && isMultiValued(element.type))
		{
			matched = true;
		}
		if (StringUtils.startsWith(element.dataType, "ArrayOf", true))
		{
			matched = true;
		}
		return matched;
	}
	
	private static boolean isContainer(SchemaElement element) {
		//anything with a type non-null should go into the object name
		boolean matched = false;
		if (element instanceof ComplexElement)
		{
			matched = true;
		}
		else if (element.type != null)
		{
			matched = isContainer(element.type);
		}
		return matched;
	}
	
	private static void applyCriteria(ColumnDescriptor column, Vector<SchemaElement> criteria, String propName) {
		if (column == null || criteria.size() <= 0 || StringUtils.isEmpty(propName)) {
			return;
		}
		column.criteriaName = "";
		for (SchemaElement crit : criteria)
		{
			String critName = crit.name;
			int associatedColumn = 0;
			if (critName.endsWith("KeyId"))
			{
				critName = critName.substring(0, critName.length() - 5);
				associatedColumn++;
			}
			boolean match = false;
			if (StringUtils.equalsIgnoreCase(critName, propName.substring(0, propName.length() - 2)) || StringUtils.equalsIgnoreCase(critName, propName))
			{
				match = true;
			}
			if (propName.startsWith("Key"))
			{
				if (StringUtils.equalsIgnoreCase(critName, propName.substring(3, propName.length())) || match)
				{
					match = true;
				}
			}
			
			if (match)
			{
				column.criteriaName = associatedColumn > 0 ? critName + "KeyId" : critName;
				criteria.remove(crit);
				break;
			}
		}
	}

	private static void addColumn (String paramPathPrefix, String paramPath, String paramName, String paramNamePrefix, SchemaElement element, List<ColumnDescriptor> paramNames, String dataType, boolean aggregate, boolean isKey, Vector<SchemaElement> criteria) throws CryptoException {
		ColumnDescriptor colDesc = new ColumnDescriptor();
		
		colDesc.internalPath = paramNamePrefix + paramName;
		colDesc.internalXmlPath = paramPathPrefix + (paramPathPrefix.length() == 0 ? "" : "[{0}]/") + paramPath;
		if (aggregate) {
			paramName = paramName + "Aggregate";
		}
		
		
		if (paramNamePrefix.length() > 0) {
			paramName = paramNamePrefix.substring(0, paramNamePrefix.indexOf("_")+1) + paramName;
		}
		
		if (element.name.equals("Value") && paramName.endsWith("_Value"))
		{
			paramName = paramName.substring(0, paramName.length() - 6);
		}
		
		if (paramName.endsWith("Key_Id"))
		{
			paramName = paramName.substring(0, paramName.length() - 6) + "Id";
		}
		
		paramName = paramName.replace("_", "");
		
		//a BatchID column is always treated as a key
		if (StringUtils.equalsIgnoreCase(paramName, "BatchID"))
		{
			isKey = true;
		}
		
		//columns need to have their criteria matched with the proper column
		applyCriteria(colDesc, criteria, paramName);

		colDesc.name = paramName;
		colDesc.dataType = dataType; 
		colDesc.isAggregate = aggregate + "";
		colDesc.isKey = isKey;
		
		paramNames.add(colDesc);
	}
	
	@Override
	public String getDescription() {
		return "";
	}
}
