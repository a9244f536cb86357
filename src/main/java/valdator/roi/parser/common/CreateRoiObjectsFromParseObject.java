package valdator.roi.parser.common;

import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates, updates and deletes the objects an ObjectList (parsed by RoiXMLParser) describes.
 * Each child of the list is an object of the class its element names (FolderObject,
 * DirectoryGroupObject, MetaDbPropertyEntryObject, ...; NewUser creates a user); its children are
 * attributes of the class (values converted to the attribute's data type, or to DataType and
 * Format given in the element) or these instructions:
 * <ul>
 * <li>Update / Delete (with ParentFolderOfDeleteObject, DeleteIfExist(s), DeleteAllReferences,
 * DeleteAllReferencesFromThisObject): the object to change or delete, else a new object is made;</li>
 * <li>AddToFolder, LinkToFolder: the folder the new object goes to / is linked into (default: the
 * folder given to the constructor);</li>
 * <li>NoErrorIfExist: an object of the same name already there is taken instead;</li>
 * <li>XMLReturn / XMLReturnValue: the attribute (e.g. ID) of the object returned by create;</li>
 * <li>Content: the content of a document; Members / RemoveMembers: the members (Ref) added to /
 * removed from a group;</li>
 * <li>elements of other classes (or containers of them, like ACEs): objects made after this one.</li>
 * </ul>
 * A reference is a path, or given by RefType="ID|Name|Path|SavePoint" (with ClassName); the
 * attribute SavePoint="${name}" of an object element keeps the object for later references.
 */
public class CreateRoiObjectsFromParseObject
{
	private SessionController sessionController = null;
	private FolderObjectClientBean defaultFolder = null;
	private Hashtable savePoints = new Hashtable();
	private Vector returnValues = new Vector();

	public CreateRoiObjectsFromParseObject(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public CreateRoiObjectsFromParseObject(SessionController sessionController, FolderObjectClientBean defaultFolder)
	{
		this.sessionController = sessionController;
		this.defaultFolder = defaultFolder;
	}

	/**
	 * @return the values the XMLReturn elements asked for (AttributeValue), in document order
	 */
	public Vector create(ParserObject objectList) throws Exception
	{
		if (objectList != null)
		{
			Vector objects = objectList.getChildren();
			for (int i = 0, len = objects.size(); i < len; i++)
			{
				handleObject((ParserObject) objects.get(i), defaultFolder);
			}
		}
		return returnValues;
	}

	private SuperObjectClientBean handleObject(ParserObject element, FolderObjectClientBean folder) throws Exception
	{
		if (element.getName().equalsIgnoreCase("NewUser"))
		{
			return createNewUser(element);
		}

		ClassObjectClientBean classObject = getClassObject(element.getName());
		if (classObject == null)
		{
			throw new Exception("Unknown class in XML: " + element.getName());
		}

		SuperObjectClientBean object = null;
		if (element.hasChild("Delete"))
		{
			delete(element, classObject);
			return null;
		}
		else if (element.hasChild("Update"))
		{
			object = resolve(element.getChild("Update"), classObject);
			if (object == null)
			{
				throw new Exception("Object to update not found: " + element.getChild("Update").getValue());
			}
			SuperObjectClientBeanDefinition def = object.getNewDefinition(sessionController);
			if (setAttributes(element, classObject, def, object))
			{
				object.update(def);
			}
		}
		else if (element.hasChild("XMLReturn"))
		{
			object = resolve(element.getChild("XMLReturn"), classObject);
			if (object == null)
			{
				throw new Exception("Object to return not found: " + element.getChild("XMLReturn").getValue());
			}
		}
		else
		{
			object = createObject(element, classObject, folder);
		}

		String savePoint = element.getAttribute("SavePoint");
		if (savePoint != null)
		{
			savePoints.put(savePoint, object);
		}

		if (element.hasChild("LinkToFolder"))
		{
			FolderObjectClientBean linkFolder = (FolderObjectClientBean) resolve(element.getChild("LinkToFolder"), null);
			if (linkFolder == null)
			{
				throw new Exception("Folder to link to not found: " + element.getChild("LinkToFolder").getValue());
			}
			linkFolder.addItem((GlobalObjectClientBean) object);
		}

		ParserObject content = element.getChild("Content");
		if (content != null && !isAttribute(classObject, "Content") && object instanceof ContentInterface)
		{
			String text = content.getValue() != null ? content.getValue() : "";
			((ContentInterface) object).setContent(new ByteArrayInputStream(text.getBytes("UTF-8")));
		}

		ParserObject members = element.getChild("Members");
		if (members != null && object instanceof DirectoryGroupObjectClientBean)
		{
			for (int i = 0, len = members.getChildren().size(); i < len; i++)
			{
				ParserObject ref = (ParserObject) members.getChildren().get(i);
				DirectoryObjectClientBean member = (DirectoryObjectClientBean) resolve(ref, getClassObject(DirectoryObjectClientBean.CLASS_NAME));
				if (member == null)
				{
					throw new Exception("Member not found: " + ref.getValue());
				}
				((DirectoryGroupObjectClientBean) object).addMember(member);
			}
		}

		ParserObject removeMembers = element.getChild("RemoveMembers");
		if (removeMembers != null && object instanceof DirectoryGroupObjectClientBean)
		{
			DirectoryObjectClientBean[] removed = new DirectoryObjectClientBean[removeMembers.getChildren().size()];
			for (int i = 0; i < removed.length; i++)
			{
				ParserObject ref = (ParserObject) removeMembers.getChildren().get(i);
				removed[i] = (DirectoryObjectClientBean) resolve(ref, getClassObject(DirectoryObjectClientBean.CLASS_NAME));
				if (removed[i] == null)
				{
					throw new Exception("Member not found: " + ref.getValue());
				}
			}
			((DirectoryGroupObjectClientBean) object).removeMembers(removed);
		}

		ParserObject returnValue = element.getChild("XMLReturnValue");
		if (returnValue != null)
		{
			returnValues.add(getReturnValue(object, returnValue.getValue().trim()));
		}

		// objects described inside this one, e.g. the entries of an ACL or the items of a folder
		FolderObjectClientBean nestedFolder = (object instanceof FolderObjectClientBean) ? (FolderObjectClientBean) object : folder;
		for (int i = 0, len = element.getChildren().size(); i < len; i++)
		{
			ParserObject child = (ParserObject) element.getChildren().get(i);
			if (isNestedObject(classObject, child))
			{
				handleObject(child, nestedFolder);
			}
			else if (isNestedContainer(classObject, child))
			{
				for (int j = 0, len2 = child.getChildren().size(); j < len2; j++)
				{
					handleObject((ParserObject) child.getChildren().get(j), nestedFolder);
				}
			}
		}
		return object;
	}

	private SuperObjectClientBean createObject(ParserObject element, ClassObjectClientBean classObject, FolderObjectClientBean folder)
			throws Exception
	{
		SuperObjectClientBeanDefinition def = newDefinition(classObject);
		setAttributes(element, classObject, def, null);

		if (element.hasChild("AddToFolder"))
		{
			folder = (FolderObjectClientBean) resolve(element.getChild("AddToFolder"), null);
			if (folder == null)
			{
				throw new Exception("Folder to add to not found: " + element.getChild("AddToFolder").getValue());
			}
		}
		if (folder != null && def instanceof GlobalObjectClientBeanDefinition)
		{
			((GlobalObjectClientBeanDefinition) def).setAddToFolderOption(folder);
		}

		if (element.hasChild("NoErrorIfExist"))
		{
			SuperObjectClientBean existing = findExisting(classObject, def, folder);
			if (existing != null)
			{
				return existing;
			}
		}
		return sessionController.createSuperObject(def);
	}

	/**
	 * an object of the class with the name of the new one, in the folder it is to go to (without
	 * folder: anywhere)
	 */
	private SuperObjectClientBean findExisting(ClassObjectClientBean classObject, SuperObjectClientBeanDefinition def, FolderObjectClientBean folder)
			throws Exception
	{
		AttributeValue nameValue = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (nameValue == null || nameValue.getString() == null)
		{
			return null;
		}
		String name = nameValue.getString();
		if (folder != null)
		{
			return folder.getItem(name);
		}
		SuperObjectClientBean[] found = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, name,
			false, classObject);
		return (found != null && found.length > 0) ? found[0] : null;
	}

	private void delete(ParserObject element, ClassObjectClientBean classObject) throws Exception
	{
		SuperObjectClientBean object = resolve(element.getChild("Delete"), classObject);
		if (object == null)
		{
			if (element.hasChild("DeleteIfExist") || element.hasChild("DeleteIfExists"))
			{
				return;
			}
			throw new Exception("Object to delete not found: " + element.getChild("Delete").getValue());
		}
		FolderObjectClientBean parent = null;
		if (element.hasChild("ParentFolderOfDeleteObject"))
		{
			parent = (FolderObjectClientBean) resolve(element.getChild("ParentFolderOfDeleteObject"), null);
		}
		if (parent != null && !element.hasChild("DeleteAllReferences") && !element.hasChild("DeleteAllReferencesFromThisObject"))
		{
			// only the reference from this folder goes
			parent.removeItem((GlobalObjectClientBean) object);
		}
		else
		{
			object.delete();
		}
	}

	/**
	 * Sets the attribute elements of the element to the definition.
	 *
	 * @param object the object updated (for changes of its array values), null when creating
	 * @return whether an attribute was set
	 */
	private boolean setAttributes(ParserObject element, ClassObjectClientBean classObject, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean object) throws Exception
	{
		boolean set = false;
		for (int i = 0, len = element.getChildren().size(); i < len; i++)
		{
			ParserObject child = (ParserObject) element.getChildren().get(i);
			String name = child.getName();
			if (isInstruction(classObject, name) || !isAttribute(classObject, name))
			{
				continue;
			}
			String dataType = child.getAttribute("DataType");
			if (dataType == null)
			{
				dataType = getAttributeObject(classObject, name).getDataType();
			}
			AttributeValue value;
			if (isArray(child, dataType))
			{
				AttributeValue old = (object != null) ? object.getAttribute(name.toUpperCase()) : null;
				value = toArrayValue(child, dataType, old);
			}
			else
			{
				value = toValue(child, dataType);
			}
			def.setAttribute(name.toUpperCase(), value);
			set = true;
		}
		return set;
	}

	private AttributeValue toValue(ParserObject node, String dataType) throws Exception
	{
		if (node.getAttribute("RefType") != null)
		{
			SuperObjectClientBean ref = resolve(node, null);
			if (ref == null)
			{
				throw new Exception("Reference not found: " + node.getName() + " = " + node.getValue());
			}
			if ("ID".equalsIgnoreCase(node.getAttribute("ToString")))
			{
				return AttributeValue.newAttributeValueObject(ref.getId().toString());
			}
			return AttributeValue.newAttributeValueObject(ref);
		}
		return AttributeValue.newAttributeValueObject(sessionController, node.getName(), dataType, node.getAttribute("Format"),
			node.getValue() != null ? node.getValue() : "");
	}

	private boolean isArray(ParserObject node, String dataType)
	{
		return (dataType != null && dataType.toUpperCase().endsWith(AttributeValue.ARRAY_SUFFIX)) || node.hasChild("ArrayElement")
				|| node.hasChild("InsertArrayElementAt") || node.hasChild("RemoveArrayElement");
	}

	/**
	 * ArrayElement items make the array; on an update InsertArrayElementAt (at the Position of the
	 * element, else at the end) and RemoveArrayElement change the array the object has.
	 */
	private AttributeValue toArrayValue(ParserObject node, String dataType, AttributeValue old) throws Exception
	{
		String itemType = dataType.toUpperCase();
		if (itemType.endsWith(AttributeValue.ARRAY_SUFFIX))
		{
			itemType = itemType.substring(0, itemType.length() - AttributeValue.ARRAY_SUFFIX.length());
		}
		List items = new ArrayList();
		boolean changesOld = node.hasChild("InsertArrayElementAt") || node.hasChild("RemoveArrayElement");
		if (changesOld && old != null && old.getObject() != null)
		{
			Object[] oldItems = old.getObjectArrayObject(sessionController);
			for (int i = 0; oldItems != null && i < oldItems.length; i++)
			{
				items.add(AttributeValue.newAttributeValueObject(oldItems[i]));
			}
		}
		int position = items.size();
		if (node.getAttribute("Position") != null)
		{
			position = Math.min(Integer.parseInt(node.getAttribute("Position").trim()), items.size());
		}
		for (int i = 0, len = node.getChildren().size(); i < len; i++)
		{
			ParserObject item = (ParserObject) node.getChildren().get(i);
			if (item.getName().equalsIgnoreCase("ArrayElement"))
			{
				items.add(toValue(item, itemType));
			}
			else if (item.getName().equalsIgnoreCase("InsertArrayElementAt"))
			{
				items.add(position++, toValue(item, itemType));
			}
			else if (item.getName().equalsIgnoreCase("RemoveArrayElement"))
			{
				Object remove = toValue(item, itemType).getObject();
				for (int j = 0; j < items.size(); j++)
				{
					Object o = ((AttributeValue) items.get(j)).getObject();
					if (o != null && o.equals(remove))
					{
						items.remove(j);
						if (j < position)
						{
							position--;
						}
						break;
					}
				}
			}
		}
		return AttributeValue.newAttributeValueObject(sessionController, dataType.toUpperCase().endsWith(AttributeValue.ARRAY_SUFFIX) ? dataType
				: dataType + AttributeValue.ARRAY_SUFFIX, node.getAttribute("Format"), (AttributeValue[]) items.toArray(new AttributeValue[items.size()]));
	}

	/**
	 * The object a reference element names: by RefType ID, Name (of the class in ClassName, else
	 * the given class), SavePoint or Path (the default).
	 */
	private SuperObjectClientBean resolve(ParserObject ref, ClassObjectClientBean classObject) throws Exception
	{
		String value = ref.getValue() != null ? ref.getValue().trim() : "";
		String refType = ref.getAttribute("RefType");
		if (ref.getAttribute("ClassName") != null)
		{
			classObject = getClassObject(ref.getAttribute("ClassName"));
		}
		if (refType == null || refType.equalsIgnoreCase("Path"))
		{
			return sessionController.findGlobalObjectByPath(value);
		}
		if (refType.equalsIgnoreCase("SavePoint"))
		{
			return (SuperObjectClientBean) savePoints.get(value);
		}
		if (refType.equalsIgnoreCase("ID"))
		{
			Long id = Long.valueOf(value);
			if (classObject != null && !isGlobal(classObject))
			{
				return sessionController.getInternalObjectById(id);
			}
			return sessionController.getGlobalObjectById(id);
		}
		if (refType.equalsIgnoreCase("Name"))
		{
			if (classObject == null)
			{
				classObject = getClassObject(GlobalObjectClientBean.CLASS_NAME);
			}
			SuperObjectClientBean[] found = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE,
				value, false, classObject);
			return (found != null && found.length > 0) ? found[0] : null;
		}
		throw new Exception("Unknown RefType: " + refType);
	}

	private AttributeValue getReturnValue(SuperObjectClientBean object, String attributeName) throws Exception
	{
		if (object == null)
		{
			return null;
		}
		if (attributeName.equalsIgnoreCase(SuperObjectClientBean.ID_ATTRIBUTE))
		{
			return AttributeValue.newAttributeValueObject(object.getId());
		}
		return object.getAttribute(attributeName.toUpperCase());
	}

	/**
	 * The element NewUser: a user with its profiles (UserName, Password, AdminEnabled,
	 * DirectoryUserDescription, EmailAddresses separated by ; or ,, GivenName, FamilyName,
	 * Language, MandatorIdentifier), placed in DestinationFolder, with the application profiles
	 * of AddAppUserProfiles.
	 */
	private SuperObjectClientBean createNewUser(ParserObject element) throws Exception
	{
		DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
		userSessionFacade.setUserName(text(element, "UserName"));
		userSessionFacade.setPassWord(text(element, "Password"));
		if (text(element, "AdminEnabled") != null)
		{
			userSessionFacade.setAdminEnabled(Boolean.valueOf(text(element, "AdminEnabled").trim()).booleanValue());
		}
		if (text(element, "DirectoryUserDescription") != null)
		{
			userSessionFacade.setDescription(text(element, "DirectoryUserDescription"));
		}
		if (text(element, "EmailAddresses") != null)
		{
			StringTokenizer st = new StringTokenizer(text(element, "EmailAddresses"), ";,");
			String[] mails = new String[st.countTokens()];
			for (int i = 0; i < mails.length; i++)
			{
				mails[i] = st.nextToken().trim();
			}
			userSessionFacade.setEmailAddresses(mails);
		}
		if (text(element, "GivenName") != null)
		{
			userSessionFacade.setGivenName(text(element, "GivenName"));
		}
		if (text(element, "FamilyName") != null)
		{
			userSessionFacade.setFamilyName(text(element, "FamilyName"));
		}
		if (text(element, "Language") != null)
		{
			userSessionFacade.setLanguage(text(element, "Language"));
		}
		if (text(element, "MandatorIdentifier") != null)
		{
			userSessionFacade.setMandatorIdentifier(text(element, "MandatorIdentifier"));
		}
		if (element.hasChild("DestinationFolder"))
		{
			FolderObjectClientBean destinationFolder = (FolderObjectClientBean) resolve(element.getChild("DestinationFolder"), null);
			if (destinationFolder == null)
			{
				throw new Exception("Destination folder not found: " + element.getChild("DestinationFolder").getValue());
			}
			userSessionFacade.setDestinationFolder(destinationFolder);
		}
		DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) userSessionFacade.create();

		ParserObject profiles = element.getChild("AddAppUserProfiles");
		if (profiles != null)
		{
			for (int i = 0, len = profiles.getChildren().size(); i < len; i++)
			{
				ParserObject profile = (ParserObject) profiles.getChildren().get(i);
				AppUserProfileObjectSessionFacade profileSessionFacade = new AppUserProfileObjectSessionFacade(sessionController);
				profileSessionFacade.setDirectoryUserObject(user);
				profileSessionFacade.setApplication(text(profile, "Application"));
				ParserObject keyword = profile.getChild("Keyword");
				profileSessionFacade.setKeyword(keyword != null ? toValue(keyword, AttributeValue.DATATYPE_STRING).getString() : null);
				profileSessionFacade.setValue(text(profile, "Value"));
				profileSessionFacade.create();
			}
		}

		String savePoint = element.getAttribute("SavePoint");
		if (savePoint != null)
		{
			savePoints.put(savePoint, user);
		}
		return user;
	}

	private String text(ParserObject element, String childName)
	{
		ParserObject child = element.getChild(childName);
		return (child != null) ? child.getValue() : null;
	}

	/**
	 * the instructions of an object element, unless the class has an attribute of that name
	 */
	private boolean isInstruction(ClassObjectClientBean classObject, String name) throws Exception
	{
		String[] instructions = { "Update", "Delete", "ParentFolderOfDeleteObject", "DeleteIfExist", "DeleteIfExists", "DeleteAllReferences",
				"DeleteAllReferencesFromThisObject", "NoErrorIfExist", "AddToFolder", "LinkToFolder", "XMLReturn", "XMLReturnValue", "Members", "RemoveMembers" };
		for (int i = 0; i < instructions.length; i++)
		{
			if (instructions[i].equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return name.equalsIgnoreCase("Content") && !isAttribute(classObject, name);
	}

	private boolean isNestedObject(ClassObjectClientBean classObject, ParserObject child) throws Exception
	{
		return !isInstruction(classObject, child.getName()) && !isAttribute(classObject, child.getName())
				&& (child.getName().equalsIgnoreCase("NewUser") || getClassObject(child.getName()) != null);
	}

	private boolean isNestedContainer(ClassObjectClientBean classObject, ParserObject child) throws Exception
	{
		if (isInstruction(classObject, child.getName()) || isAttribute(classObject, child.getName()) || child.getChildren().size() == 0)
		{
			return false;
		}
		for (int i = 0, len = child.getChildren().size(); i < len; i++)
		{
			String name = ((ParserObject) child.getChildren().get(i)).getName();
			if (!name.equalsIgnoreCase("NewUser") && getClassObject(name) == null)
			{
				return false;
			}
		}
		return true;
	}

	private boolean isAttribute(ClassObjectClientBean classObject, String name) throws Exception
	{
		return getAttributeObject(classObject, name) != null;
	}

	/**
	 * the attribute of the class or of one of its super classes
	 */
	private AttributeObjectClientBean getAttributeObject(ClassObjectClientBean classObject, String name) throws Exception
	{
		ClassObjectClientBean co = classObject;
		while (co != null)
		{
			Hashtable attributes = co.getEffectiveAttributes();
			if (attributes != null)
			{
				Enumeration en = attributes.keys();
				while (en.hasMoreElements())
				{
					String key = en.nextElement().toString();
					if (key.equalsIgnoreCase(name))
					{
						return (AttributeObjectClientBean) attributes.get(key);
					}
				}
			}
			// the root class is its own super class
			ClassObjectClientBean sup = co.getSuperClass(sessionController);
			co = (sup == null || sup.getId().equals(co.getId())) ? null : sup;
		}
		return null;
	}

	private ClassObjectClientBean getClassObject(String name)
	{
		try
		{
			return sessionController.getClassObject(name.toUpperCase());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private boolean isGlobal(ClassObjectClientBean classObject) throws Exception
	{
		return GlobalObjectClientBean.class.isAssignableFrom(Class.forName(classObject.getClientBeanClass()));
	}

	/**
	 * a definition of the class: of the definition class of its client bean class (client bean class
	 * + "Definition"), else (a class of a module without definition class, e.g. a portal menu entry)
	 * of the nearest super class of the client bean that has one
	 */
	private SuperObjectClientBeanDefinition newDefinition(ClassObjectClientBean classObject) throws Exception
	{
		for (Class bean = Class.forName(classObject.getClientBeanClass()); bean != null; bean = bean.getSuperclass())
		{
			Class clazz;
			try
			{
				clazz = Class.forName(bean.getName() + "Definition");
			}
			catch (ClassNotFoundException e)
			{
				continue;
			}
			Constructor constructor = clazz.getConstructor(new Class[] { SessionController.class, String.class });
			return (SuperObjectClientBeanDefinition) constructor.newInstance(new Object[] { sessionController, classObject.getUniqueName() });
		}
		throw new Exception("No definition class for " + classObject.getClientBeanClass());
	}
}
