/*
 * Serves generic repository objects through the API handler framework, covering creation, property
 * reads and writes, deletion, relations, copy, move, link, restore from trash and attachments.
 * Each handler wraps one GlobalObjectClientBean, which getGlobalObject resolves lazily from the
 * base object or an id string. Writes through setDirect only stage extended-attribute changes and
 * a last-modify date in fields, and postUpdate persists them after the base update pass. create
 * builds a definition by reflection from the class object, creates the object, then reuses update
 * for the remaining data. Most mutating operations run inside a Transaction that is committed only
 * after every step has returned.
 */
package valdator.api.object.handlers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.api.object.impl.RelationInformation;
import valdator.api.object.providers.ProviderContext;
import valdator.commons.system.SystemProperties;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.server.common.DocumentServiceUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.selector.Selector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Handler for GlobalObjectClientBean instances; the typed field globalObject mirrors the inherited
 * base object so the methods can call bean operations without casting each time.
 */
public class GlobalObjectHandler extends BeanHandler
{
  /**
   * Typed view of the base object, filled by setObject or on first use by getGlobalObject; it
   * stays null until an object is bound or resolved.
   */
  protected GlobalObjectClientBean globalObject;
  /**
   * Set when setDirect writes a "~" attribute; postUpdate saves the attributes once and clears the
   * flag, so many attribute writes in one update cost a single save.
   */
  private   boolean                eaChanged;
  /**
   * Same role as eaChanged, but for "~~" inheritable attributes, which postUpdate saves through a
   * separate call.
   */
  private   boolean                eaInheritableChanged;

  /**
   * Staged value from the "lastmodifydate" property; postUpdate writes it through its own
   * definition update and then resets it to null.
   */
  private Date lastModifyDate;

  /**
   * The no-argument constructor does the registration work: it maps the bean class to this handler
   * type in BeanHandler and registers the "selected" and "convertible" literal functions. Each
   * call registers them again.
   */
  public GlobalObjectHandler()
  {
    super();
    BeanHandler.registerHandler(GlobalObjectClientBean.class, GlobalObjectHandler.class);
    // "selected" compiles the literal as a Selector expression and tests it against the caller's
    // object; any caller that is not a GlobalObjectHandler gets false.
    BeanHandler.registerFunction("selected", new LiteralFunction()
    {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException
      {
        if (!(caller instanceof GlobalObjectHandler)) {
          return false;
        }
        return Selector.compile(literal).selects(((GlobalObjectClientBean) caller.getObject()));
      }
    });
    // "convertible" is true when the literal equals the object's name extension ignoring case
    // (literal "PDF" with extension "pdf"); otherwise it asks DocumentServiceUtils whether a
    // service is available for that literal. Failures are rewrapped with ApiException.get.
    BeanHandler.registerFunction("convertible", new BeanHandler.LiteralFunction()
    {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException
      {
        if (!(caller instanceof GlobalObjectHandler)) {
          return false;
        }
        GlobalObjectClientBean obj = (GlobalObjectClientBean) caller.getObject();
        try {
          if (literal.equalsIgnoreCase(obj.getNameExtension())) {
            return true;
          }
          return new DocumentServiceUtils(new DefaultDocumentServiceStatisticHolder())
              .serviceAvailable(obj.getSessionController(), obj, literal);
        } catch (Exception e) {
          throw ApiException.get(e);
        }
      }
    });
  }

  /**
   * Binds session, object and provider context through the base constructor; globalObject is not
   * set here and is filled later by setObject or getGlobalObject.
   */
  public GlobalObjectHandler(SessionController sessionController, Object object, ProviderContext providerContext)
  {
    super(sessionController, object, providerContext);
  }

  /**
   * A non-empty id is resolved to its object, and BeanHandler picks the handler registered for
   * that object's type, which may be another handler class. A null or empty id yields an unbound
   * GlobalObjectHandler.
   */
  @Override
  public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException
  {
    if (id != null && !id.isEmpty()) {
      Object obj = Objects.findObject(sessionController, id);
      return BeanHandler.getHandler(sessionController, obj, null);
    } else {
      return new GlobalObjectHandler(sessionController, null, null);
    }
  }

  /**
   * Keeps the typed field in step with the base object; when the new object is not a
   * GlobalObjectClientBean, globalObject keeps whatever it held before.
   */
  @Override
  public void setObject(Object object)
  {
    super.setObject(object);
    if (object instanceof GlobalObjectClientBean) {
      this.globalObject = (GlobalObjectClientBean) object;
    }
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_CREATE, nickname = "object", version = "1.0.0", summary = "create an object", notes = "Create an object. The target object must be a FolderObject or an subtype of it. " +
      "When \"createtarget\" is set true, in \"target\" defined folder, that is not created till now, will be created, too." +
      " An object with the equal name of an existing object of the target folder can not be created.", category = Category.CORE_OBJECT_OPERATIONS)
  @ApiDocParams(values =
      {@ApiDocParam(
          name = "data", desc = "list of data to set, additional data to set can be found <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">here</a>", modelName = "ObjectCreateData", params = {
          @ApiDocModelParam(name = "classname", desc = "class type of the object" +
              "<br /> to get a list of possbile objects <a href =\"/api-docs/objdoc/index.html\" target=\"_blank\">click here</a>", required = true, type = ApiDocModelParam.ReturnType.STRING),
          @ApiDocModelParam(name = "name", desc = "name of the object", required = true, type = ApiDocModelParam.ReturnType.STRING),
          @ApiDocModelParam(name = "target", desc = "target path, name or id<br />type of IDs:<br /><ul class=\"valdator-list-modul\"><li>123456 <i>(object id)</i></li>" +
              "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
              "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
              "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li></ul>", type = ApiDocModelParam.ReturnType.STRING),
          @ApiDocModelParam(name = "createtarget", desc = "<br />true: create target folder<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),

      }
      )
      })

  @ApiDocExclude(types = "source")
  public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException
  {
    // Creation and the follow-up update share this transaction, which commits only after update
    // returns; every exception, including the missing-parameter ones thrown here, leaves through
    // ApiException.get.
    try (Transaction t = new Transaction()) {
      // classname
      String className = data.getString("classname");
      if (className == null) {
        throw new ApiMissingParameterException("classname not defined");
      }

      // name
      String name = data.getString("name");
      if (name == null) {
        throw new ApiMissingParameterException("name not defined");
      }

      // target
      String target = data.getString("target");
      // createtarget requires target and builds the missing folder path with Objects.createPath;
      // without it the target is only looked up. With no target the folder stays null, so no
      // add-to-folder option is set.
      FolderObjectClientBean targetFolder = null;
      if (data.getBoolean("createtarget", false)) {
        if (target != null) {
          targetFolder = Objects.createPath(sessionController, target);
        } else {
          throw new ApiMissingParameterException("The createtarget option requires the target option");
        }
      } else if (target != null) {
        // The resolved target must be a FolderObjectClientBean; any other type fails the cast and
        // the outer catch turns the exception into an ApiException.
        targetFolder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
      }

      // definition class
      ClassObjectClientBean co = sessionController.getClassObject(className);
      if (co == null) {
        throw new ApiInvalidParameterException("The class " + className + " doesn't exist.");
      }
      // The definition class name is the class object's client bean class name plus "Definition"
      // (for example a.b.FooBean gives a.b.FooBeanDefinition). It is loaded by name and
      // instantiated through its constructor that takes a SessionController.
      String clientBeanDefClass = co.getClientBeanClass() + "Definition";
      GlobalObjectClientBeanDefinition def = null;
      try {
        @SuppressWarnings("unchecked") final Class<GlobalObjectClientBeanDefinition> clazz =
            (Class<GlobalObjectClientBeanDefinition>) Class.forName(clientBeanDefClass);
        final Constructor<GlobalObjectClientBeanDefinition> constr = clazz.getDeclaredConstructor(SessionController.class);
        def = constr.newInstance(sessionController);
      } catch (Exception e) {
        throw new ApiNotFoundException("Definition class not found for " + clientBeanDefClass);
      }
      // setting the name of the object
      def.setName(name);

      // setting the target option
      if (targetFolder != null) {
        def.setAddToFolderOption(targetFolder);
      }
      // create object
      GlobalObjectClientBean obj = sessionController.createGlobalObject(def);
      // setting id if requested
      data.remove("name");
      if (name.indexOf("$$ID$$") != -1) {
        data.put("name", name.replace("$$ID$$", obj.getId().toString()));
      }
      // changing the handled object
      data.remove("target");
      data.remove("createtarget");
      data.remove("classname");
      setObject(obj);
      // update object with other attributes
      // an update could be seen far as a create
      PropertyMap result = update(data, properties);
      t.commit();
      return result;
    } catch (Exception e) {
      throw ApiException.get(e);
    }
  }

  /**
   * The filter is compared exactly with the lowercased class name, so "documentobject" matches
   * class "DocumentObject" while a filter containing capitals never matches here. On any exception
   * the trace is printed and the base class decides.
   */
  @Override
  public boolean classMatches(String classNameFilter)
  {
    try {
      if (classNameFilter.equals(getGlobalObject().getClassName().toLowerCase())) {

        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return super.classMatches(classNameFilter);
  }

  /**
   * Parses a property name with an optional type suffix after the last colon, lowercasing the
   * type: "price:Decimal" gives name "price" and type "decimal", "a:b:int" gives name "a:b" and
   * type "int", and a name without a colon leaves type null.
   */
  class MetadataProperty
  {
    public String type;
    public String name;

    public MetadataProperty(String p) throws ApiException, ParseException
    {
      name = p;
      int i = p.lastIndexOf(':');
      if (i >= 0) {
        type = p.substring(i + 1).toLowerCase();
        name = p.substring(0, i);
      }
    }

    /**
     * Converts an incoming value to its stored form: null stays null; with a type each
     * PropertyArray element is converted and collected into a List, and a single value is
     * converted directly; without a type the Property wrapper is only removed.
     */
    @SuppressWarnings("unchecked")
    public Object in(Object value) throws ApiException, ParseException
    {
      if (value == null) {
        return null;
      }
      if (type != null) {
        if (value instanceof PropertyArray) {
          PropertyArray array = (PropertyArray) value;
          List<Object> converted = new ArrayList<>(array.size());
          for (Property item : array) {
            converted.add(DataTypes.convert(type, item.getObject()));
          }
          return converted;
        } else {
          return DataTypes.convert(type, value);
        }
      } else {
        return Property.unwrap(value);
      }
    }

    /**
     * Wraps a stored value with its declared type through DataTypes.wrap; untyped values are
     * returned as they are.
     */
    public Object out(Object value)
    {
      return type == null ? value : DataTypes.wrap(type, value);
    }

  }

  /**
   * Special names are "~" and "~~" for the structured attribute maps, "~name[:type]" and
   * "~~name[:type]" for single attributes, "latestnote", and "content[-charset]". The "~~" tests
   * must come before the "~" tests, because "~~x" also starts with "~".
   */
  @Override
  public Object getDirect(String property) throws ApiException
  {
    try {
      // This call is made first so that the later branches, which read this.globalObject directly,
      // find the field filled when the object was given as an id.
      getGlobalObject();
      if ("~".equals(property)) {
        return getGlobalObject().getStructuredExtendedAttributes();
      } else if ("~~".equals(property)) {
        return getGlobalObject().getStructuredExtendedAttributesAll();
      } else if (property.startsWith("~~")) {
        MetadataProperty mp = new MetadataProperty(property.substring(2));
        return mp.out(getGlobalObject().getExtendedAttributeAll(mp.name));
      } else if (property.startsWith("~")) {
        MetadataProperty mp = new MetadataProperty(property.substring(1));
        return mp.out(getGlobalObject().getExtendedAttribute(mp.name));
      } else if ("latestnote".equals(property)) {
        GlobalObjectClientBean[] notes = this.globalObject.getRightwardRelationObjects(NoteRelationObjectClientBean.CLASS_NAME);
        if (notes != null) {
          return notes[notes.length - 1];
        }
      } else if (this.globalObject instanceof ContentInterface
          && (property.equals("content") || property.startsWith("content-"))) {
        ContentInterface ci = (ContentInterface) this.globalObject;
        int i = property.indexOf("-");
        if (i < 0) {
          return stream2String(ci.getContentStream(), SystemProperties.getCharsetName());
        } else {
          return stream2String(ci.getContentStream(), property.substring(i + 1));
        }
      }
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return super.getDirect(property);
  }

  /**
   * Mirrors getDirect's property names. Attribute writes are only staged in the bean and saved by
   * postUpdate. Content is set on the object immediately, and "restorehistory" and
   * "lastmodifydate" are consumed here; every other name goes to super.setDirect.
   */
  @Override
  public void setDirect(String property, Object value) throws ApiException
  {
    try {
      getGlobalObject();
      if (property.startsWith("~~")) {
        MetadataProperty mp = new MetadataProperty(property.substring(2));
        // "~~" is tested first because it also starts with "~"; each branch records its flag and
        // returns so the base setter never sees the property.
        this.getGlobalObject().setInheritableExtendedAttribute(mp.name, mp.in(value));
        this.eaInheritableChanged = true;
        return;
      } else if (property.startsWith("~")) {
        MetadataProperty mp = new MetadataProperty(property.substring(1));
        this.getGlobalObject().setExtendedAttribute(mp.name, mp.in(value));
        this.eaChanged = true;
        return;
      } else if (this.globalObject instanceof ContentInterface
          && (property.equals("content") || property.startsWith("content-"))) {
        ContentInterface ci = (ContentInterface) this.globalObject;
        int i = property.indexOf("-");
        if (i < 0) {
          ci.setContent(string2Stream((String) value, SystemProperties.getCharsetName()));
        } else {
          ci.setContent(string2Stream((String) value, property.substring(i + 1)));
        }
      } else {
        // The value is the id of a history object; it is resolved and restored onto this object
        // through ChangeHistoryUtils. A null value falls through to super.setDirect.
        if ("restorehistory".equals(property) && value != null) {
          GlobalObjectClientBean historyObject = (GlobalObjectClientBean) Objects.findObject(sessionController, value.toString());
          new ChangeHistoryUtils(sessionController).restoreHistoryObject(globalObject, historyObject);
          return;
        } else if ("lastmodifydate".equals(property.toLowerCase())) {
          lastModifyDate = (Date) DataTypes.convert("date", value);
          return;
        }
      }
    } catch (Exception e) {
      ApiException.handle(e);
    }
    super.setDirect(property, value);
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_UPDATE, nickname = "object", version = "1.0.0", summary = "update an object",
      notes = "Update an object.", category = Category.CORE_OBJECT_OPERATIONS)
  @ApiDocParams(values =
      {@ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li></ul>"),
          @ApiDocParam(name = "updatehandler", desc = "the update handler", arrayTypes = "object")
      })
  public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException
  {
    // super.update(data) processes the data, and property writes that reach setDirect stage their
    // changes. postUpdate must run after it, because the flags and date are only set during that
    // pass, and the result is read back after the save.
    try (Transaction t = new Transaction()) {
      super.update(data);
      postUpdate();
      PropertyMap result = getWithId(properties);
      t.commit();
      return result;
    } catch (Exception e) {
      throw ApiException.get(e);
    }
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_DELETE, nickname = "object", version = "1.0.0",
      summary = "delete an object",
      notes = "Delete an object. When no parent object is set, sub items and linked sub items of the to be deleted object will be deleted, too. " +
          "When a parent object is set, only sub items and references to subitems will be deleted, too." +
          " Moving an object to trash instead of deleting is only possible, when no other parameter than \"trash\" in \"parameters\" is set.",
      category = Category.CORE_OBJECT_OPERATIONS)
  @ApiDocParams(values =
      {@ApiDocParam(name = "id", desc = "id of the to be deleted object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li>" +
          "<li>acl://public <i>(name of acl)</i></li>" +
          "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
          "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>"),
          @ApiDocParam(name = "deletehandler", desc = "the object handler", arrayTypes = "object"),
          @ApiDocParam(name = "parameters", desc = "list of parameters to set", modelName = "ObjectDeleteData", required = false,
              params = {@ApiDocModelParam(name = "parent", desc = "<br />Id of the parent object. Only delete link to this parent (+ object if this was the last link)",
                  type = ApiDocModelParam.ReturnType.STRING),
                  @ApiDocModelParam(name = "removefromallparents", desc = "<br />Delete all references to the parents for this object (without deleting the object itself)" +
                      "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
                  @ApiDocModelParam(name = "wipe", desc = "<br />true:<br />delete also all references to the object<br />false (default)",
                      type = ApiDocModelParam.ReturnType.BOOLEAN),

                  @ApiDocModelParam(name = "trash", desc = "<br />true:<br />move to trash instead of deleting<br />false (default)",
                      type = ApiDocModelParam.ReturnType.BOOLEAN),

                  @ApiDocModelParam(name = "itemsonly", desc = "<br />true:<br />delete sub-items of the object only<br />false (default)",
                      type = ApiDocModelParam.ReturnType.BOOLEAN)
              })
      })
  @ApiDocExclude(types = "handler")
  public void delete(PropertyMap parameters) throws ApiException
  {

    // Legacy support
    Property legacyParameters = parameters.get("");
    // Legacy form: an array of strings under the empty key is translated into the named flags.
    // "parent:<id>" sets parent, and "wipe", "removefromallparents", "trash" and "itemsonly" set
    // true, matched ignoring case. Unknown entries are ignored, and translated values overwrite
    // named parameters of the same name.
    if (legacyParameters instanceof PropertyArray) {
      final PropertyArray legacyPropertyArray = (PropertyArray) legacyParameters;
      for (Property parameter : legacyPropertyArray.getProperties()) {
        final String property = parameter.getString();
        final String propertyLc = property.toLowerCase();

        // prefix "parent:"
        if (propertyLc.startsWith("parent:")) {
          // "parent:" has 7 characters, so "Parent: 42" yields "42" after trim; the id keeps its
          // original case even though the prefix test ignores case.
          final String parentId = property.substring(7).trim();
          parameters.put("parent", parentId);
          continue;
        }

        // wipe
        if ("wipe".equals(propertyLc)) {
          parameters.put("wipe", true);
          continue;
        }

        // removefromallparents
        if ("removefromallparents".equals(propertyLc)) {
          parameters.put("removefromallparents", true);
          continue;
        }

        // trash
        if ("trash".equals(propertyLc)) {
          parameters.put("trash", true);
          continue;
        }

        // itemsonly
        if ("itemsonly".equals(propertyLc)) {
          parameters.put("itemsonly", true);
          continue;
        }
      }
    }

    try {
      // The definition is used only in the else branch, which collects every delete option into it
      // before the single delete call.
      SuperObjectClientBeanDefinition def = getGlobalObject().getNewDefinition(sessionController);

      // removefromallparents
      if (parameters.getBoolean("removefromallparents", false)) {
        FolderObjectClientBean[] parents = getGlobalObject().getParents();
        if (parents != null) {
          for (FolderObjectClientBean parent : parents) {
            parent.remove(this.globalObject);
          }
        }
      } else {
        // parent
        String parentId = parameters.getString("parent");
        // When a parent is given, the resolved parent object is passed as the
        // parentFolderOfDeleteObject system option; otherwise deleteAllReferencesFromThisObject is
        // set instead. Flag options are set with an empty value.
        if (parentId != null) {
          def.setSystemOption("parentFolderOfDeleteObject", Objects.findObject(this.sessionController, parentId));
        } else {
          def.setSystemOption("deleteAllReferencesFromThisObject", "");
        }

        // wipe
        if (parameters.getBoolean("wipe", false)) {
          def.setSystemOption("deleteAllReferences", "");
        }

        // trash
        if (parameters.getBoolean("trash", false)) {
          def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
        }

        // itemsonly (only delete sub items of the to be deleted folder)
        if (parameters.getBoolean("itemsonly", false)) {
          def.setSystemOption("deleteOnlyItemsFromFolder", "");
        }
        // One delete call applies every option gathered above.
        getGlobalObject().delete(def);
      }
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_RELATE, nickname = "relateObject", summary = "create object relations", notes = "Create relations between an object, whose id is set as value of the parameter \"id\" and objects, whose ids are set as values of the parameters \"targets\". " +
      "The defined object of the \"id\" parameter is the left object of the relation and the objects of the parameters \"targets\" are the right objects. <br />" +
      "The type of relation class must be specified in the \"data\" property. <br /><br />" +
      "In swagger only one id of an object can be added as a value of the \"targets\" parameter. Adding additional objects as right objects, for each object a new \"targets\" parameter with the id of the object as the value must be added.", category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
  @ApiDocParams(values =
      {@ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li>" +
          "<li>acl://public <i>(name of acl)</i></li>" +
          "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
          "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)

      })
  public RelationInformation relate(PropertyMap data, Collection<String> targets) throws ApiException
  {
    // parameters
    String relationClassName = data.getString("relationclassname");
    // relationclassname is required. Targets are resolved before any transaction, so a failed
    // lookup propagates directly from Objects.findObject; an empty target collection passes an
    // empty array to addRelationship.
    if (relationClassName == null) {
      throw new ApiMissingParameterException("relationclassname not defined");
    }
    GlobalObjectClientBean targetObjects[] = new GlobalObjectClientBean[targets.size()];
    int i = 0;
    for (final String target : targets) {
      targetObjects[i++] = (GlobalObjectClientBean) Objects.findObject(this.sessionController, target);
    }

    // definition class
    String clientBeanDefClass;
    // A null class object makes getClientBeanClass throw inside this try, so both a failed lookup
    // and a null result are reported as not found.
    try {
      ClassObjectClientBean co = sessionController.getClassObject(relationClassName);
      clientBeanDefClass = co.getClientBeanClass() + "Definition";
    } catch (Exception e) {
      throw new ApiNotFoundException("Class object not found for " + relationClassName);
    }
    RelationObjectClientBeanDefinition relDef;
    // Same reflective pattern as create: the Definition class is loaded by name and built through
    // its SessionController constructor, and any failure is reported as not found.
    try {
      @SuppressWarnings("unchecked")
      final Class<RelationObjectClientBeanDefinition> clazz = (Class<RelationObjectClientBeanDefinition>) Class.forName(clientBeanDefClass);
      final Constructor<RelationObjectClientBeanDefinition> constr = clazz.getDeclaredConstructor(SessionController.class);
      relDef = constr.newInstance(sessionController);
    } catch (Exception e) {
      throw new ApiNotFoundException("Definition class not found for " + clientBeanDefClass);
    }

    try (Transaction t = new Transaction()) {
      // One addRelationship call creates the relations for every target; ids are converted with
      // String.valueOf, and ids and uuids keep the order of the returned relations.
      RelationObjectClientBean[] rels = getGlobalObject().addRelationship(targetObjects, relDef);
      List<String> retIds = new ArrayList<>();
      List<String> retUuids = new ArrayList<>();
      for (RelationObjectClientBean rel : rels) {
        retIds.add(String.valueOf(rel.getId()));
        retUuids.add(rel.getUUID());
      }

      t.commit();
      RelationInformation ri = new RelationInformation();
      ri.ids = retIds;
      ri.uuids = retUuids;
      return ri;
    } catch (Exception e) {
      throw ApiException.get(e);
    }
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_UNRELATE, nickname = "unrelateObject", summary = "remove object relations", notes = "Remove relations between an object, whose id is set as value of the parameter \"id\" and objects, whose ids are set as values of the parameters \"targets\". " +
      "The defined object of the \"id\" parameter is the left object of the relation and the objects of the parameters \"targets\" are the right objects. <br />" +
      "The type of relation class must be specified in the \"data\" property. <br /><br />" +
      "In swagger only one id of an object can be added as a value of the \"targets\" parameter. Adding additional objects as right objects, for each object a new \"targets\" parameter with the id of the object as the value must be added.",
      category = Category.CORE_OBJECT_OPERATIONS, version = "1.0.0")
  @ApiDocParams(values =
      {@ApiDocParam(name = "id", desc = "id of the object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li>" +
          "<li>acl://public <i>(name of acl)</i></li>" +
          "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
          "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>", required = true)

      })
  public void unrelate(PropertyMap data, Collection<String> targets) throws ApiException
  {
    // parameters
    String relationClassName = data.getString("relationclassname");
    // Same parameter rules as relate: relationclassname is required and targets are resolved
    // before the transaction.
    if (relationClassName == null) {
      throw new ApiMissingParameterException("relationclassname not defined");
    }
    GlobalObjectClientBean targetObjects[] = new GlobalObjectClientBean[targets.size()];
    int i = 0;
    for (final String target : targets) {
      targetObjects[i++] = (GlobalObjectClientBean) Objects.findObject(this.sessionController, target);
    }

    // class
    try {
      // getClassObject is called before anything is removed, so when this lookup throws, no
      // relation has been changed.
      this.sessionController.getClassObject(relationClassName);
    } catch (Exception e) {
      throw new ApiNotFoundException("Class object not found for " + relationClassName);
    }

    // delete relation(s)
    try (Transaction t = new Transaction()) {
      // Each target's relation of the given class name is removed separately, and the transaction
      // commits only after every removal has returned.
      for (GlobalObjectClientBean targetObject : targetObjects) {
        getGlobalObject().removeRelationship(targetObject, relationClassName);
      }
      t.commit();
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  /**
   * The delimiter \A matches only at the start of input, so the Scanner returns the whole stream
   * as one token; an empty stream has no token, and the resulting NoSuchElementException yields
   * "".
   */
  private static String stream2String(InputStream is, String charset)
  {
    try {
      return new Scanner(is, charset).useDelimiter("\\A")
          .next();
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  /**
   * Encodes with the named charset; an unknown charset name raises UnsupportedEncodingException.
   */
  @SuppressWarnings("resource")
  private static InputStream string2Stream(String str, String charset) throws UnsupportedEncodingException
  {
    return new ByteArrayInputStream(str.getBytes(charset));
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_COPY, nickname = "copyObject", version = "1.0.0", summary = "copy objects", notes = "Copy one or more objects into \"target\" defined folders. Setting the id of an object in the url path is optional. Copying additional objects can be done through adding for each of the to be copied objects an additional form parameter \"id\" with the id of the object as parameter value. " +
      "<br />For each target folder an additional \"target\" parameter with the folder id as parameter value must be added. " +
      "In swagger only one object can be copied and can be a target folder.", category = Category.CORE_OBJECT_OPERATIONS)
  @ApiDocParams(values = {
      @ApiDocParam(name = "id", desc = "id of the to be copied object<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li>" +
          "<li>acl://public <i>(name of acl)</i></li>" +
          "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
          "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>"),
      @ApiDocParam(name = "parameters", desc = "list of parameters to set", modelName = "ObjectCopyParameters", required = false,
          params = {@ApiDocModelParam(name = "inheritAcl", desc = "<br />true: inheritance ACL from target folder" +
              "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
              @ApiDocModelParam(name = "inheritScopeAcls", desc = "<br />true: inheritance scope ACLs from target folder" +
                  "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),

              @ApiDocModelParam(name = "renameIfRequired", desc = "<br />true: rename object when another object with same name exists in target folder" +
                  "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),

              @ApiDocModelParam(name = "linkLinks", desc = "<br />true: create link in target folders to object, instead of copying it" +
                  "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN)
          })

  })
  public void copy(List<String> targets, PropertyMap parameters) throws ApiException
  {
    // parameters
    boolean inheritAcl = parameters.getBoolean("inheritAcl", false);
    boolean inheritScopeAcls = parameters.getBoolean("inheritScopeAcls", false);
    boolean renameIfRequired = parameters.getBoolean("renameIfRequired", false);
    boolean linkLinks = parameters.getBoolean("linkLinks", false);

    try (Transaction t = new Transaction()) {
      // targets
      for (String target : targets) {
        // definition
        GlobalObjectClientBeanDefinition def;
        // Because the definition is requested inside the loop, each target gets its own
        // setAddToFolderOption and name.
        try {
          def = (GlobalObjectClientBeanDefinition) getGlobalObject().getDefinition(sessionController);
        } catch (Exception e) {
          throw new ApiInternalServerErrorException("Could not get definition of object", e);
        }

        // target folder
        FolderObjectClientBean targetFolder = (FolderObjectClientBean) Objects.findObject(sessionController, target);

        // acl
        try {
          // inheritAcl copies the target folder's ACL into the definition; otherwise the
          // DoNotLeaveAclByCopy option is set. Scope ACLs are copied only when requested and when
          // the folder has some.
          if (inheritAcl) {
            def.setAcl(targetFolder.getAcl());
          } else {
            def.setSystemOption("DoNotLeaveAclByCopy", "");
          }
          if (inheritScopeAcls) {
            AccessControlListObjectClientBean[] scopeAcls = targetFolder.getScopeAcls();
            if (scopeAcls != null) {
              def.setScopeAcls(scopeAcls);
            }
          }
        } catch (Exception e) {
          ApiException.handle(e);
        }
        // prevent copy a folder into itself
        try {
          if (this.object instanceof FolderObjectClientBean) {
            RoiFileSystem rfs = new RoiFileSystem(this.sessionController);
            if (rfs.isFolderInTheSamePath((FolderObjectClientBean) this.object, targetFolder)) {
              throw new ApiConflictException("Attempted to copy folder into itself");
            }
          }
        } catch (ApiException e) {
          throw e;
        } catch (Exception e) {
          ApiException.handle(e);
        }
        // name of the object
        try {
          String name = getGlobalObject().getName();
          // The name is split at the last dot and a counter from 1 is added until it is unused:
          // with "report.pdf" and "report (1).pdf" present, the copy gets "report (2).pdf".
          // "Notes" becomes "Notes (1)", and ".cfg" becomes " (1).cfg" because its prefix is
          // empty.
          if (renameIfRequired && targetFolder.hasItem(name)) {
            String prefix = name;
            String extension = "";
            int i = name.lastIndexOf(".");
            if (i >= 0) {
              extension = name.substring(i);
              prefix = name.substring(0, i);
            }
            i = 0;
            do {
              name = prefix + " (" + (++i) + ")" + extension;
            } while (targetFolder.hasItem(name));
          }
          def.setName(name);
        } catch (Exception e) {
          ApiException.handle(e);
        }
        // reference target folder
        def.setAddToFolderOption(targetFolder);
        // link links or copy
        if (linkLinks) {
          def.setSystemOption("LinkLinksInsteadOfCopy", "");
        }

        // copy
        try {
          getGlobalObject().copy(def);
        } catch (Exception e) {
          ApiException.handle(e);
        }

      }

      t.commit();
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  @Override
  @ApiDoc(group = Groups.OBJECT_MOVE, nickname = "moveObject", version = "1.0.0", summary = "move an object", notes = "Move objects from parent folders to a in \"target\" defined folder. " +
      "In swagger only one object can be moved. Additionaly to the path parameter \"id\" exists the form parameter \"id\". When more than one object should be moved to the target folder, each object must be defined as an value of one \"id\" parameter.", category = Category.CORE_OBJECT_OPERATIONS)
  @ApiDocParams(values = {
      @ApiDocParam(name = "id", desc = "id of the to be moved object.<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li>" +
          "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
          "<li>/valdator/roi/Files <i>(folder path)</i></li>" +
          "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
          "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
          "<li>user://roi <i>(user name)</i></li>" +
          "<li>group://Demo <i>(group name)</i></li>" +
          "<li>acl://public <i>(name of acl)</i></li>" +
          "<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
          "<li>pai://paiName <i>(name of a parameter access identifier)</i></li></ul>"),
      @ApiDocParam(name = "parameters", desc = "list of parameters to set", modelName = "ObjectMoveParams",
          params = {@ApiDocModelParam(name = "parent", desc = "parent folders of the objects", required = true, type = ApiDocModelParam.ReturnType.ARRAY),
              @ApiDocModelParam(name = "inheritAcl", desc = "<br />true: inheritance ACL from target folder" +
                  "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
              @ApiDocModelParam(name = "inheritScopeAcls", desc = "<br />true: inheritance scope ACLs from target folder" +
                  "<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN)
          })
  })
  public void move(List<String> targets, PropertyMap parameters) throws ApiException
  {
    // Both a non-empty target list and a parent array are required; the object is removed from
    // each listed parent folder, then link adds it to the targets inside a nested transaction, and
    // commit follows both steps.
    PropertyArray parents = parameters.getArray("parent");
    if (targets == null || targets.isEmpty()) {
      throw new ApiMissingParameterException("Missing a target");
    }
    if (parents == null) {
      throw new ApiMissingParameterException("Missing parent folder(s) parameter");
    } else {
      try (Transaction t = new Transaction()) {
        for (Property parent : parents) {
          // Each parent id must resolve to a folder; the cast fails for other object types.
          FolderObjectClientBean sourceFolder = (FolderObjectClientBean) Objects.findObject(sessionController, parent.getString());
          sourceFolder.removeItem(globalObject);
        }
        link(targets, parameters);
        t.commit();
      } catch (Exception e) {
        ApiException.handle(e);
      }
    }
  }

  @Override
  public void link(List<String> targets, PropertyMap parameters) throws ApiException
  {
    // Adds the object to each target folder in order. A failed add is reported as a conflict
    // naming that target; with inheritAcl the object's ACL is set again from each folder after its
    // add, and scope ACLs are set only when the folder has some.
    boolean inheritAcl = parameters.getBoolean("inheritAcl", false);
    boolean inheritScopeAcls = parameters.getBoolean("inheritScopeAcls", false);

    try (Transaction t = new Transaction()) {
      for (String target : targets) {
        FolderObjectClientBean targetFolder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
        try {
          targetFolder.add(globalObject);
        } catch (Exception e) {
          throw new ApiConflictException("could not link object to folder: " + target, e);
        }
        if (inheritAcl) {
          getGlobalObject().setAcl(targetFolder.getAcl());
        }
        if (inheritScopeAcls) {
          AccessControlListObjectClientBean[] scopeAcls = targetFolder.getScopeAcls();
          if (scopeAcls != null) {
            getGlobalObject().setScopeAcl(scopeAcls);
          }
        }
      }
      t.commit();
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  @Override
  public void restore(String target, PropertyMap parameters) throws ApiException
  {
    // solveConflict is optional, but when given it must be exactly "source" or "destination"
    // (case-sensitive); any other value is rejected before any lookup.
    String solveConflict = parameters.getString("solveConflict", null);
    if (solveConflict != null) {
      if (!("source".equals(solveConflict) ||
          "destination".equals(solveConflict))) {
        throw new ApiInvalidParameterException("Invalid parameter for solveConflict: " + solveConflict +
            ", allowed values are: source or destination");
      }
    }

    try (Transaction t = new Transaction()) {
      FolderObjectClientBean targetFolder = (FolderObjectClientBean) Objects.findObject(
          this.sessionController,
          target);

      // check names
      if (solveConflict != null && targetFolder.hasItem(getGlobalObject().getName())) {
        // objects have the same name
        FolderObjectClientBean parents[] = null;
        GlobalObjectClientBean existItem = null;

        // With "destination" the existing item in the folder is renamed, and failing to reach it
        // is reported as access denied; with "source" this object is renamed, and its own parents
        // are used.
        if ("destination".equals(solveConflict)) {
          try {
            existItem = targetFolder.getItem(getGlobalObject().getName());
            parents = existItem.getParents();
          } catch (Exception e) {
            throw new ApiAccessDeniedException("The target object cannot be renamed, cause you do not have the access to it" + e);
          }
        } else {
          parents = getGlobalObject().getParents();
        }

        // The check list is the collected parents plus the target folder at the end, so the new
        // name must be free in all of them; two parents give a three-element array, and null
        // parents give only the target folder.
        FolderObjectClientBean checkFolders[] = null;
        if (parents != null) {
          checkFolders = new FolderObjectClientBean[parents.length + 1];
          System.arraycopy(parents, 0, checkFolders, 0, parents.length);
          checkFolders[checkFolders.length - 1] = targetFolder;
        } else {
          checkFolders = new FolderObjectClientBean[] { targetFolder };
        }

        // findUniqueNameInFolder computes the name over all check folders; the destination case
        // also needs existItem to have been found.
        if ("source".equals(solveConflict)) {
          String newName = getGlobalObject().findUniqueNameInFolder(checkFolders);
          getGlobalObject().setName(newName);
        } else if (solveConflict.equals("destination") && existItem != null) {
          String newName = existItem.findUniqueNameInFolder(checkFolders);
          existItem.setName(newName);
        }
      }

      // delete folder-delete-relation
      try {
        // Folder-delete relations between the target folder and this object are looked up: the
        // first is passed to reorgDeletedItems and any others are deleted one by one. Without such
        // a relation the expiration date is set to the zero-millisecond Date and the object is
        // added to the folder.
        final RelationObjectClientBean allRel[] = targetFolder
            .getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
                RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, globalObject);
        if (allRel != null && allRel.length > 0) {
          targetFolder
              .reorgDeletedItems(new FolderDeleteRelationObjectClientBean[]
                  { (FolderDeleteRelationObjectClientBean) allRel[0] });
          if (allRel.length > 1) {
            for (int j = 1; j < allRel.length; j++) {
              allRel[j].delete();
            }
          }

        } else {
          // Expiration date of the move object will be removed
          getGlobalObject().setExpirationDate(new Date(0));
          targetFolder.add(this.globalObject);
        }
      } catch (Exception e1) {
        ApiException.handle(e1);
      }
      // when the object is a folder object
      if (this.globalObject instanceof FolderObjectClientBean) {
        FolderObjectClientBean subFolder = (FolderObjectClientBean) this.globalObject;
        GlobalObjectClientBean subItems[] = subFolder.getItems();
        if (subItems != null) {
          for (GlobalObjectClientBean subItem : subItems) {
            RelationObjectClientBean allRel[] = subFolder
                .getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
                    RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE,
                    RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, subItem);
            if (allRel != null && allRel.length > 0) {
              subFolder
                  .reorgDeletedItems(new FolderDeleteRelationObjectClientBean[]
                      { (FolderDeleteRelationObjectClientBean) allRel[0] });
              if (allRel.length > 1) {
                for (int j = 1; j < allRel.length; j++) {
                  allRel[j].delete();
                }
              }
            }
          }
        }
      }

      // Only the main ACL is inherited here; scope ACLs are not read, unlike in link and copy.
      boolean inheritAcl = parameters.getBoolean("inheritAcl", false);
      if (inheritAcl) {
        try {
          getGlobalObject().setAcl(targetFolder.getAcl());
        } catch (Exception e) {
          ApiException.handle(e);
        }
      }
      t.commit();
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  @Override
  public void attach(List<String> targets, PropertyMap parameters) throws ApiException
  {
    // Attaches this object to each target object, or detaches it when remove is true; each target
    // receives a one-element array, and all targets share one transaction.
    boolean remove = parameters.getBoolean("remove", false);
    try (Transaction t = new Transaction()) {
      for (String target : targets) {
        GlobalObjectClientBean targetObject = (GlobalObjectClientBean) Objects.findObject(sessionController, target);
        if (remove) {
          targetObject.removeAttachments(new GlobalObjectClientBean[] { this.globalObject });
        } else {
          targetObject.setAttachments(new GlobalObjectClientBean[] { this.globalObject });
        }
      }
      t.commit();
    } catch (Exception e) {
      ApiException.handle(e);
    }
  }

  /**
   * Persists the staged changes in a fixed order: attributes, inheritable attributes, then the
   * last-modify date. Each flag or field is reset after its save, so a second call does nothing.
   */
  private void postUpdate() throws Exception
  {
    if (this.eaChanged) {
      getGlobalObject().saveExtendedAttributes();
      this.eaChanged = false;
    }
    if (this.eaInheritableChanged) {
      getGlobalObject().saveExtendedAttributesInheritable();
      this.eaInheritableChanged = false;
    }
    if (this.lastModifyDate != null) {
      // The date is written through a new definition carrying only that attribute, with the
      // doNotEA system option set.
      SuperObjectClientBeanDefinition def = getGlobalObject().getNewDefinition(sessionController);
      def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(this.lastModifyDate));
      def.setSystemOption("doNotEA", "");
      getGlobalObject().update(def);
      this.lastModifyDate = null;
    }
  }

  /**
   * Returns the resolved typed object; the registered literal functions cast this result.
   */
  @Override
  public GlobalObjectClientBean getObject()
  {
    return getGlobalObject();
  }

  /**
   * Resolves lazily. A bean base object is cached as is, and a String base object is looked up as
   * an id, with the result stored in both object and globalObject so the search runs once. Any
   * other base type leaves the result null.
   */
  protected GlobalObjectClientBean getGlobalObject()
  {
    if (this.globalObject == null) {
      if (this.object instanceof GlobalObjectClientBean) {
        this.globalObject = (GlobalObjectClientBean) this.object;
        return this.globalObject;
      } else if (this.object instanceof String) {
        this.object = this.globalObject = (GlobalObjectClientBean) Objects.findObject(this.sessionController, (String) this.object);
        return this.globalObject;
      }
    }
    return this.globalObject;
  }

}
