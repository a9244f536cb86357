package valdator.roiprotocols.cmis.repository;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.chemistry.opencmis.commons.definitions.MutableFolderTypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionContainer;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinitionList;
import org.apache.chemistry.opencmis.commons.enums.Cardinality;
import org.apache.chemistry.opencmis.commons.enums.CmisVersion;
import org.apache.chemistry.opencmis.commons.enums.PropertyType;
import org.apache.chemistry.opencmis.commons.enums.Updatability;
import org.apache.chemistry.opencmis.commons.exceptions.CmisNotSupportedException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.server.CallContext;
import org.apache.chemistry.opencmis.server.support.TypeDefinitionFactory;
import org.apache.chemistry.opencmis.server.support.TypeManager;

/**
 * The types of the repository: the CMIS base types cmis:document (files) and cmis:folder
 * (folders; with the child counts the repository reports, cmis:itemChildCount and
 * cmis:folderChildCount). They serve the type services and the query parser.
 */
public class ValdatorTypeManager implements TypeManager {

	private final TypeDefinitionFactory typeFactory = TypeDefinitionFactory.newInstance();

	private final Map<String, TypeDefinition> types = new LinkedHashMap<String, TypeDefinition>();

	public ValdatorTypeManager() {
		types.put("cmis:document", typeFactory.createBaseDocumentTypeDefinition(CmisVersion.CMIS_1_0));
		MutableFolderTypeDefinition folderType = typeFactory.createBaseFolderTypeDefinition(CmisVersion.CMIS_1_0);
		folderType.addPropertyDefinition(typeFactory.createPropertyDefinition("cmis:itemChildCount", "Item Child Count",
				"Number of the folder's items", PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, false, true, false));
		folderType.addPropertyDefinition(typeFactory.createPropertyDefinition("cmis:folderChildCount", "Folder Child Count",
				"Number of the folder's sub folders", PropertyType.ID, Cardinality.SINGLE, Updatability.READONLY, false, false, true, false));
		types.put("cmis:folder", folderType);
	}

	public TypeDefinition getTypeDefinition(CallContext context, String typeId) {
		TypeDefinition type = types.get(typeId);
		if (type == null) {
			throw new CmisObjectNotFoundException("Type '" + typeId + "' is unknown!");
		}
		return type;
	}

	public TypeDefinitionList getTypesChildren(CallContext context, String typeId, boolean includePropertyDefinitions,
			BigInteger maxItems, BigInteger skipCount) {
		return typeFactory.createTypeDefinitionList(types, typeId, includePropertyDefinitions, maxItems, skipCount);
	}

	public List<TypeDefinitionContainer> getTypesDescendants(CallContext context, String typeId, BigInteger depth,
			Boolean includePropertyDefinitions) {
		return typeFactory.createTypeDescendants(types, typeId, depth, includePropertyDefinitions);
	}

	// TypeManager (query parser)

	public TypeDefinitionContainer getTypeById(String typeId) {
		TypeDefinition type = types.get(typeId);
		return type == null ? null : typeFactory.createTypeDefinitionContainer(type, new ArrayList<TypeDefinitionContainer>());
	}

	public TypeDefinition getTypeByQueryName(String typeQueryName) {
		for (TypeDefinition type : types.values()) {
			if (type.getQueryName().equals(typeQueryName)) {
				return type;
			}
		}
		return null;
	}

	public Collection<TypeDefinitionContainer> getTypeDefinitionList() {
		List<TypeDefinitionContainer> list = new ArrayList<TypeDefinitionContainer>();
		for (String typeId : types.keySet()) {
			list.add(getTypeById(typeId));
		}
		return list;
	}

	public List<TypeDefinitionContainer> getRootTypes() {
		return new ArrayList<TypeDefinitionContainer>(getTypeDefinitionList());
	}

	public String getPropertyIdForQueryName(TypeDefinition typeDefinition, String propQueryName) {
		for (PropertyDefinition<?> propDef : typeDefinition.getPropertyDefinitions().values()) {
			if (propDef.getQueryName().equals(propQueryName)) {
				return propDef.getId();
			}
		}
		return null;
	}

	public void addTypeDefinition(TypeDefinition typeDefinition, boolean addInheritedProperties) {
		throw new CmisNotSupportedException("The types of this repository are fixed");
	}

	public void updateTypeDefinition(TypeDefinition typeDefinition) {
		throw new CmisNotSupportedException("The types of this repository are fixed");
	}

	public void deleteTypeDefinition(String typeId) {
		throw new CmisNotSupportedException("The types of this repository are fixed");
	}
}
