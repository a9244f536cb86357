/*
 * Collects API documentation entries for one category and subcategory pair from classes listed in
 * MetaDb. execute runs four steps in order: it reads class names (first the explicit list under
 * the ApiDoc/Classes key for the subcategory, then a recursive walk of the Services tree), loads
 * each class through the context class loader, records ApiDocExtend methods by group, and finally
 * builds an Api for each matching ApiDoc method. The ApiDocExtend pass must finish first, because
 * grouped ApiDoc methods take their call method from the map it fills. All results accumulate in
 * instance lists, so calling execute again appends the same entries a second time.
 */
package valdator.api.doc.reader;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExtend;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.commons.logging.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiDocScanner {
  /**
   * Pairs the method used to call an operation with the method carrying its ApiDoc annotation,
   * ordered by the annotation's position so lower positions sort first.
   */
  public class Api implements Comparable<Api> {
    private final Method callMethod;

    private final Method defineMethod;

    private final int position;

    public Api(final Method callMethod, final Method defineMethod, final int position) {
      this.callMethod = callMethod;
      this.defineMethod = defineMethod;
      this.position = position;
    }

    @Override
    public int compareTo(final Api o) {
      // A smaller position gives a negative result, e.g. 2 against 5 returns -3, so this entry
      // sorts earlier.
      return position - o.getPosition();
    }

    public Method getCallMethod() {
      return callMethod;
    }

    public Method getDefineMethod() {
      return defineMethod;
    }

    public int getPosition() {
      return position;
    }
  }

  /**
   * Root of the MetaDb tree that collectClassPathesFromService walks recursively to find service
   * class names.
   */
  private final String baseKey = "MAIN_MODULE_MANAGEMENT/api/control/Services";

  private final String category;

  private final String subCategory;

  private final MetaDb metaDb;

  /**
   * Filled by scanForApiExtend; if two ApiDocExtend methods declare the same group, the one
   * scanned later replaces the earlier one.
   */
  private final Map<Groups, Method> callMethods = new HashMap<Groups, Method>();

  private final List<Api> apis = new ArrayList<Api>();

  private final List<Class<?>> clazzes = new ArrayList<Class<?>>();

  /**
   * Class names in the order found, explicit list first and service tree second; duplicates are
   * kept.
   */
  private final List<String> clazzPathes = new ArrayList<String>();

  /**
   * Parameters are validated here, so a scanner missing its MetaDb, category or subCategory fails
   * before any MetaDb access.
   */
  public ApiDocScanner(final String category, final MetaDb metaDb, final String subCategory)
      throws ApiInvalidParameterException {
    this.category = category;
    this.metaDb = metaDb;
    this.subCategory = subCategory;
    checkIfEverythingIsSet();
  }

  private void checkIfEverythingIsSet() throws ApiInvalidParameterException {
    if (metaDb == null) {
      throw new ApiInvalidParameterException("No metaDb defined!");
    }
    if (category == null) {
      throw new ApiInvalidParameterException("No category set!");
    }
    if (subCategory == null) {
      throw new ApiInvalidParameterException("No subCategory set!");
    }
  }

  public void execute() throws MetaDbException, ClassNotFoundException {
    readClassPathesFromMetaDb();
    loadClasses();
    scanForApiExtend();
    scanForApidoc();
  }

  private void readClassPathesFromMetaDb() throws MetaDbException {
    collectClassPathesFromClasses();
    collectClassPathesFromService();
  }

  private void collectClassPathesFromClasses() throws MetaDbException {
    final String classKey = "MAIN_MODULE_MANAGEMENT/api/control/Doc/ApiDoc/Classes/" + subCategory;
    String[] classPathes = null;
    // Each listed entry is read as a property and only the first element of its value is kept; if
    // no entries are listed, classPathes stays null and addClassPathEntries adds nothing.
    final String[] propertyEntries = metaDb.listSimplePropertyEntry(classKey);
    if (propertyEntries != null) {
      classPathes = new String[propertyEntries.length];
      int i = 0;
      for (final String s : propertyEntries) {
        classPathes[i++] = metaDb.getSimplePropertyValue(classKey + "/" + s)[0];
      }
    }
    addClassPathEntries(classPathes);
  }

  private void addClassPathEntries(final String[] classPathes) {
    if (classPathes != null) {
      clazzPathes.addAll(Arrays.asList(classPathes));
    }
  }

  private void collectClassPathesFromService() throws MetaDbException {
    final String[] propertyBundles = metaDb.listSimplePropertyBundle(baseKey);
    collectClassPathesFromService(propertyBundles, baseKey);
  }

  /**
   * Depth-first: nested bundles are handled before the entries of the current bundle, so with
   * entry X in Services/A and entry Y in Services/A/B, Y is added before X.
   */
  private void collectClassPathesFromService(final String[] propertyBundles, final String metaDbPath)
      throws MetaDbException {
    for (final String propertyBundle : propertyBundles) {
      final String metaDbPropertybundlePath = metaDbPath + "/" + propertyBundle;
      final String[] innerPropertyBundles = metaDb.listSimplePropertyBundle(metaDbPropertybundlePath);
      final String[] innerPropertyEntries = metaDb.listSimplePropertyEntry(metaDbPropertybundlePath);
      if (innerPropertyBundles != null) {
        collectClassPathesFromService(innerPropertyBundles, metaDbPropertybundlePath);
      }

      if (innerPropertyEntries != null) {
        for (final String innerPropertyEntry : innerPropertyEntries) {
          addClassPathEntry(metaDbPropertybundlePath, innerPropertyEntry);
        }
      }
    }
  }

  private void addClassPathEntry(final String metaDbPropertybundlePath, final String propertyEntry) throws MetaDbException {
    // Only the first element of the value is used as the class name.
    final String[] pev = metaDb.getSimplePropertyValue(metaDbPropertybundlePath + "/" + propertyEntry);
    // Entries named "Implementation" are skipped, and so are values not starting with "valdator".
    if (("Implementation".equals(propertyEntry)) || (!pev[0].startsWith("valdator"))) {
      return;
    }
    clazzPathes.add(pev[0]);
  }

  /**
   * A class that fails to load is logged and skipped, so one bad name does not stop the others;
   * the catch also absorbs ClassNotFoundException, which therefore does not leave this loop.
   */
  private void loadClasses() throws ClassNotFoundException {
    final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    for (final String clazzPath : clazzPathes) {
      try {
        clazzes.add(classLoader.loadClass(clazzPath));
      } catch (final Exception e) {
        Log.warning(e);
      }
    }
  }

  /**
   * Errors are caught per class, so a class whose methods cannot be reflected (for example a
   * NoClassDefFoundError) is skipped and scanning continues with the next one.
   */
  private void scanForApiExtend() {
    for (final Class<?> clazz : clazzes) {
      try {
        final Method[] methods = clazz.getDeclaredMethods();
        for (final Method method : methods) {
          scanForApiExtendInMethod(method);
        }
      } catch (final Throwable e) {
        System.err.println("Methods of class could not be loaded: " + clazz.getName());
        e.printStackTrace();
      }
    }
  }

  private void scanForApiExtendInMethod(final Method method) {
    final ApiDocExtend apiDocExtend = method.getAnnotation(ApiDocExtend.class);
    if (apiDocExtend == null) {
      return;
    }
    final Groups group = apiDocExtend.group();
    callMethods.put(group, method);
  }

  private void scanForApidoc() {
    for (final Class<?> clazz : clazzes) {
      try {
        final Method[] methods = clazz.getDeclaredMethods();
        for (final Method method : methods) {
          scanForApiDocInMethod(method);
        }
      } catch (final Throwable e) {
        System.err.println("Methods of class could not be loaded: " + clazz.getName());
        e.printStackTrace();
      }
    }
  }

  private void scanForApiDocInMethod(final Method method) {
    final ApiDoc apiDoc = method.getAnnotation(ApiDoc.class);
    // Methods without ApiDoc, or whose categories do not include this scanner's pair, produce no
    // Api.
    if ((apiDoc == null) || (!sameApiCategory(apiDoc.category()))) {
      return;
    }
    Method callMethod;
    // A grouped method is called through the ApiDocExtend method registered for its group; if no
    // such method was found, get returns null and the Api is created with a null call method.
    if (!apiDoc.group().equals(Groups.NONE)) {
      callMethod = callMethods.get(apiDoc.group());
    } else {
      callMethod = method;
    }
    final Api api = new Api(callMethod, method, apiDoc.position());
    apis.add(api);
  }

  /**
   * Case-insensitive match against "category/subCategory", e.g. category "Admin" and subCategory
   * "Users" match a Category whose toString() is "ADMIN/USERS".
   */
  private boolean sameApiCategory(final Category[] categories) {
    for (final Category cat : categories) {
      if (cat.toString().toLowerCase().equals(category.toLowerCase() + "/" + subCategory.toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the internal list itself, in scan order and unsorted; callers can sort it with Api's
   * compareTo.
   */
  public List<Api> getApis() {
    return apis;
  }
}
