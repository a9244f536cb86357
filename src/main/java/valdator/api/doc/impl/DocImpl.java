/*
 * Serves API and object documentation built from metaDb settings. getDocCategories lists the
 * subcategories of one ApiDoc category. getDocSubCategories scans and caches the APIs of one
 * subcategory and turns them into declarations. getDocs sorts annotated client bean classes into
 * the groups defined under ObjDoc. Each of them reads metaDb through an admin session controller
 * fetched by a fixed name rather than through the caller's session, and init registers the two API
 * doc request beans as unauthenticated.
 */
package valdator.api.doc.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.doc.beans.request.GetDocCategoriesRequest;
import valdator.api.doc.beans.request.GetDocSubCategoryRequest;
import valdator.api.doc.beans.response.GetDocCategoriesResponse;
import valdator.api.doc.beans.response.GetDocSubCategoryResponse;
import valdator.api.doc.beans.response.GetDomainClassesResponse;
import valdator.api.doc.reader.ApiDocReader;
import valdator.api.doc.reader.ApiDocScanner;
import valdator.api.doc.reader.ObjDocReader;
import valdator.api.doc.service.Doc;
import valdator.commons.logging.Log;
import valdator.roi.common.VersionInfo;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.util.annotations.ObjDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DocImpl extends BaseService implements Doc {

  // interface Service
  @Override
  public void init(SessionController cSessionController, String metadbPath) throws Exception {
    ApiSessionFactory.registerUnauthenticatedRequestBean(GetDocCategoriesRequest.class);
    ApiSessionFactory.registerUnauthenticatedRequestBean(GetDocSubCategoryRequest.class);
  }

  @Override
  public GetDocCategoriesResponse getDocCategories(
    GetDocCategoriesRequest request, String category) throws ApiException {

    SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("ApiDocServices");
    MetaDb metaDb = getMetaDb(sessionController);

    // For category "core" the keys read are …/ApiDoc/core/Description and …/ApiDoc/core/Title, and
    // each bundle listed below …/ApiDoc/core is treated as a subcategory.
    String baseKey = "MAIN_MODULE_MANAGEMENT/api/control/Doc/ApiDoc/" + category;
    String description;
    String title;
    try {
      // Only the first value is used; a missing value or an empty array throws, and that is
      // reported as an undefined category.
      description = metaDb.getSimplePropertyValue(baseKey + "/Description")[0];
      title = metaDb.getSimplePropertyValue(baseKey + "/Title")[0];
    }
    catch (Exception e) {
      throw new ApiInvalidParameterException("Category " + category + " not defined in metaDb");
    }
    GetDocCategoriesResponse resp = new GetDocCategoriesResponse();
    try {
      PropertyArray apis = new PropertyArray();
      String[] subCategories = metaDb.listSimplePropertyBundle(baseKey);
      if (subCategories != null) {
        // Subcategories are sorted by name so that the listing order is stable.
        Arrays.sort(subCategories);
        for (String subCategory : subCategories) {
          String apiDescr = metaDb.getSimplePropertyValue(baseKey + "/" + subCategory + "/Description")[0];
          String apiCategory = metaDb.getSimplePropertyValue(baseKey + "/" + subCategory + "/Category")[0];
          PropertyMap apiMap = new PropertyMap();
          // A Category value "users" becomes "/users.json", and getDocSubCategories strips that
          // suffix again through checkEnding.
          apiMap.put("path", "/" + apiCategory + ".json");
          apiMap.put("description", apiDescr);
          apis.add(apiMap);
        }
      }
      PropertyMap info = new PropertyMap();
      resp.apiVersion = VersionInfo.getValdatorCoreVersion();
      resp.apis = apis;
      resp.info = info;
      info.put("title", title);
      // The category description is extended with a fixed HTML link to the object structure pages.
      info.put("description", description + "<br>"
        + "<br>"
        + "<h2  style=\"color:#3b5998;font-weight:bold\">valdator core objects and attributes</h2></div>"
        + "See a list of available valdator core objects and their attributes: "
        + "<a href=\"/api-docs/objdoc/index.html\">"
        + "valdator core object structures</a>");
      System.out.println( "-------" + request.getHttpServletRequest().getHeader("Host"));
      return resp;
    }
    catch (Exception e) {
      // Any failure while reading subcategories, including a missing Description or Category
      // value, ends up here.
      throw new ApiInternalServerErrorException("Doc definition wrong in metaDb", e);
    }
  }

  // scanned apis per "category_subCategory"
  private final Map<String, List<ApiDocScanner.Api>> cachedApis = new HashMap<String, List<ApiDocScanner.Api>>();
  /**
   * Results are cached per category and subcategory, so metaDb is scanned only on the first
   * request for a pair. A failed scan throws before anything is cached, and this class removes no
   * entries.
   */
  @Override
  public GetDocSubCategoryResponse getDocSubCategories(
    GetDocSubCategoryRequest request, String subCategory, String path_category) throws ApiException {

    path_category = checkEnding(path_category);
    subCategory = checkEnding(subCategory);
    SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("ApiDocServices");
    MetaDb metaDb = getMetaDb(sessionController);
    List<ApiDocScanner.Api> apis;
    // Both names have .json cut off first, so "core.json" with "users.json" and the plain forms
    // "core" with "users" share the key "core_users".
    if (!cachedApis.containsKey(path_category + "_" + subCategory)) {
      ApiDocScanner apiDocScanner = new ApiDocScanner(path_category, metaDb, subCategory);
      try {
        apiDocScanner.execute();
      }
      catch (Exception e) {
        throw new ApiInternalServerErrorException("Unable to get classes from MetaDb!", e);  
      }
      apis = apiDocScanner.getApis();
      cachedApis.put(path_category + "_" + subCategory, apis);
    }
    else {
      apis = cachedApis.get(path_category + "_" + subCategory);
    }
    // The declarations are rebuilt from the cached Api list on every call; only the scan is
    // cached.
    ApiDocReader apiDocReader = new ApiDocReader(apis);
    GetDocSubCategoryResponse response;
    try {
      response = apiDocReader.createApiDelcarations();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Unable to create swagger declaration!", e);  
    }
    response.basePath = "http://" + request.getHttpServletRequest().getHeader("Host") + "/api/rest";
    return response;
  }

  /**
   * Cuts at the first dot, not the last, and only when the string ends with .json: "v1.users.json"
   * gives "v1", "users" stays unchanged, and null stays null.
   */
  private String checkEnding(final String s) {
    String resultString = s;
    if (s != null && s.endsWith(".json")) {
      resultString = s.substring(0, s.indexOf("."));
    }
    return resultString;
  }

  /**
   * Builds the object docs in three passes: it reads the group definitions from metaDb, assigns
   * each annotated client bean class to its groups, then orders each group's classes by position
   * and renders the group with ObjDocReader.
   */
  @Override
  public GetDomainClassesResponse getDocs() throws ApiException {

    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("ObjDocService");
    MetaDb metaDb = getMetaDb(sc);
    // Local holder for one metaDb group and the classes assigned to it; groupName is matched
    // against ObjDoc group constants.
    class Group {
      String groupClearName;
      String description;
      String groupName; 
      List<ClassPosition> classes = new ArrayList<ClassPosition>();

      Group(final String groupClearName, final String description, final String groupName) {
        this.groupClearName = groupClearName;
        this.description = description;
        this.groupName = groupName;
      }

      class ClassPosition implements Comparable<ClassPosition> {

        int position;
        Class<?> clazz;

        ClassPosition(int position, Class<?> clazz) {
          this.position = position;
          this.clazz = clazz;
        }

        @Override
        public int compareTo(ClassPosition o) {
          // Sorts ascending by position. Equal positions compare as 0, and because
          // Collections.sort is stable they keep the order in which they were added.
          return this.position - o.position;
        }
      }

      void addClass(final int position, final Class<?> objectClass) {
        classes.add(new ClassPosition(position, objectClass));
      }

    }
    List<Group> groups = new ArrayList<Group>();
    String title;
    try {
      String baseKey = "MAIN_MODULE_MANAGEMENT/api/control/Doc/ObjDoc";
      String[] categories = metaDb.listSimplePropertyBundle(baseKey);
      // Every exception in this block, including the ApiInternalServerErrorException thrown for a
      // null bundle list, is reported as ApiInvalidParameterException by the catch below.
      title = metaDb.getSimplePropertyValue(baseKey + "/Title")[0];
      if (categories == null) {
        throw new ApiInternalServerErrorException("ObjDoc metadb bundle not set!");
      }
      Arrays.sort(categories);
      for (String category : categories) {
        String description = metaDb.getSimplePropertyValue(baseKey + "/" + category + "/Description")[0];
        String groupName = metaDb.getSimplePropertyValue(baseKey + "/" + category + "/Name")[0];
        String groupClearName = metaDb.getSimplePropertyValue(baseKey + "/" + category + "/ClearName")[0];

        // A group that lacks Description or Name is skipped; ClearName is not checked and may be
        // passed on as null.
        if (description == null || groupName == null) {
          // Maybe an incomplete setup in MetaDb
          continue;
        }

        Group group = new Group(groupClearName, description, groupName);
        groups.add(group);
      }
    }
    catch (Exception e) {
      throw new ApiInvalidParameterException("ObjDoc not defined in metaDb");
    }

    try {
      Hashtable<String, ClassObjectClientBean> ht = sc.getAllClassObjects().getHashtable();
      for (ClassObjectClientBean cob : ht.values()) {
        Class<?> cbc;
        try {
          // Client bean classes are loaded through the thread's context class loader; a class that
          // fails to load is logged and skipped.
          cbc = Thread.currentThread().getContextClassLoader().loadClass(cob.getClientBeanClass());
        } catch (Exception e) {
          // not in classpath
          Log.warning(e);
          continue;
        }
        ObjDoc objDoc = cbc.getAnnotation(ObjDoc.class);
        // Only classes that carry the ObjDoc annotation are documented.
        if (objDoc == null) {
          continue;
        }
        // Add class with its position to each matching group
        if (objDoc.groups() instanceof ObjDoc.Group[]) {
          for (ObjDoc.Group objDocGroup : objDoc.groups()) {
            // A class is added to every group whose Name equals the toString of one of its ObjDoc
            // groups, so the same class can appear in several groups.
            for (Group group : groups) {
              if (!group.groupName.equals(objDocGroup.toString())) {
                continue;
              }
              group.addClass(objDoc.position(), cbc);
            }
          }
        } else {
          System.out.println(cbc.getName() + "'s annotation type ObjDoc.groups is not enum!");
        }
      }
    }
    catch (Exception e) {
      // Any failure while reading the class objects aborts the whole listing.
      throw new ApiInternalServerErrorException(e);
    }

    GetDomainClassesResponse response = new GetDomainClassesResponse();
    response.groups = new PropertyArray();
    response.title = title;
    //convert to objdocreader
    for (Group group : groups) {
      String groupClearName = group.groupClearName;
      String description = group.description;
      String groupName = group.groupName;
      List<Group.ClassPosition> classPositions = group.classes;
      // Sorting puts the group's classes in ObjDoc position order before rendering.
      Collections.sort(classPositions);

      List<Class<?>> orderedClasses = new ArrayList<Class<?>>();
      for (Group.ClassPosition classPosition : classPositions) {
        orderedClasses.add(classPosition.clazz);
      }

      ObjDocReader objDocReader = new ObjDocReader(groupClearName, description, orderedClasses, groupName);
      objDocReader.create();
      // Groups that end up with no documented classes are left out of the response.
      if (objDocReader.getClasses().getArray("classes").size() > 0) {
        response.groups.add(objDocReader.getClasses());
      }

    }

    return response;
  }

  /**
   * Any failure to obtain the metaDb instance is wrapped as an internal server error.
   */
  private MetaDb getMetaDb(SessionController sc) throws ApiInternalServerErrorException {
    try {
      return sc.getMetaDbInstance();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Unable to get metadb!", e);
    }
  }

}
