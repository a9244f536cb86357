/*
 * Builds a documentation map for a group of classes: group name, description, and for each class
 * its ObjDoc description, info links and attributes taken from ObjDocAttribute methods. create
 * first records ObjDocExternal texts from every class and its supertypes into infos, then builds
 * the class entries; the order matters because createInfoLink only finds infos recorded earlier.
 * getClasses and getInfos return the results after create.
 */
package valdator.api.doc.reader;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;
import valdator.roi.util.annotations.ObjDocExternal;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ObjDocReader {
  private final String description;

  private final String groupClearName;

  private final String groupName;

  private final List<Class<?>> clazzes;

  private final PropertyMap classes = new PropertyMap();

  /**
   * Simple names already recorded in infos; keying by simple name means two classes with the same
   * simple name in different packages share one entry, the first one recorded.
   */
  private final Set<String> readedClasses = new HashSet<String>();

  private final PropertyMap infos = new PropertyMap();

  public ObjDocReader(final String groupClearName, final String description, final List<Class<?>> classes,
      final String groupBundle) {
    this.groupClearName = groupClearName;
    this.groupName = groupBundle;
    this.clazzes = classes;
    this.description = description;
  }

  public void create() {
    createInfos();
    classes.put("groupname", groupClearName);
    classes.put("group", groupName);
    classes.put("description", description);
    final PropertyArray classesDef = new PropertyArray();
    classes.put("classes", classesDef);
    createJSONObjDoc(classesDef);
  }

  private void createInfos() {
    for (final Class<?> infoClass : clazzes) {
      createInfo(infoClass);
    }
  }

  /**
   * Recurses into interfaces and the superclass before checking the class's own annotation, so
   * annotated supertypes are recorded even when the class itself has no ObjDocExternal.
   */
  private void createInfo(final Class<?> infoClass) {
    ObjDocExternal objDocExternal = infoClass.getAnnotation(ObjDocExternal.class);
    final Class<?> superClazz = infoClass.getSuperclass();
    final Class<?>[] interClazzes = infoClass.getInterfaces();
    for (final Class<?> interClazz : interClazzes) {
      createInfo(interClazz);
    }
    if (superClazz != null) {
      createInfo(superClazz);
    }
    if (objDocExternal == null) {
      return;
    }
    addExternalToInfos(infoClass);
  }

  private void addExternalToInfos(final Class<?> infoClass) {
    // Set.add returns false for a name already present, so a supertype reached through several
    // classes is recorded once.
    if (!readedClasses.add(infoClass.getSimpleName())) {
      return;
    }
    ObjDocExternal objDocExternal = infoClass.getAnnotation(ObjDocExternal.class);
    final PropertyArray classInfos = new PropertyArray();
    for (final String s : objDocExternal.value()) {
      classInfos.add(s);
    }
    infos.put(infoClass.getSimpleName(), classInfos);
  }

  private void createJSONObjDoc(final PropertyArray classesDef) {
    for (final Class<?> clazz : clazzes) {
      // Each listed class must carry ObjDoc, since its description is read without a null check.
      final ObjDoc objDoc = clazz.getAnnotation(ObjDoc.class);
      final PropertyArray infoLinks = createInfoLinks(clazz);
      final PropertyArray sortedAttributes = collectAndSortAttributes(clazz);
      final PropertyMap clazzDef = new PropertyMap();
      // Drops the last ten characters of the simple name, e.g. "UserClientBean" becomes "User";
      // names shorter than ten characters would throw StringIndexOutOfBoundsException.
      clazzDef.put("classname", clazz.getSimpleName().substring(0, clazz.getSimpleName().length() - 10));
      clazzDef.put("description", objDoc.description());
      clazzDef.put("infoLinks", infoLinks);
      clazzDef.put("attributes", sortedAttributes);
      classesDef.add(clazzDef);
    }
  }

  private PropertyArray collectAndSortAttributes(final Class<?> clazz) {
    final PropertyArray attributes = new PropertyArray();
    // getMethods also returns inherited public methods, so annotated getters of superclasses and
    // interfaces appear as attributes.
    for (final Method method : clazz.getMethods()) {
      final PropertyMap attribute = createAttribute(method);
      if (attribute != null) {
        attributes.add(attribute);
      }
    }
    return new PropertyArray(aclSorting(attributes.getProperties()));
  }

  /**
   * Insertion sort by the "name" value: each attribute goes before the first sorted entry with a
   * greater name, so equal names keep their arrival order; e.g. arrivals b, a, c give [b], then
   * [a, b], then [a, b, c]. String.compareTo is case-sensitive, so uppercase names sort before
   * lowercase.
   */
  private List<Property> aclSorting(final List<Property> properties) {
    final List<Property> sortedProperties = new LinkedList<Property>();
    for (final Property property : properties) {
      final PropertyMap attribute = (PropertyMap) property;
      final ListIterator<Property> iterator = sortedProperties.listIterator();
      if (sortedProperties.isEmpty()) {
        sortedProperties.add(attribute);
        continue;
      }
      boolean added = false;
      while (iterator.hasNext()) {
        final PropertyMap sortedAttribute = (PropertyMap) iterator.next();
        if (sortedAttribute.getString("name").compareTo(attribute.getString("name")) > 0) {
          // next() has already moved past the greater entry, so previous() steps back and add
          // inserts before it.
          iterator.previous();
          iterator.add(attribute);
          added = true;
          break;
        }
      }
      if (!added) {
        sortedProperties.add(attribute);
      }
    }
    return sortedProperties;
  }

  private PropertyMap createAttribute(final Method method) {
    final ObjDocAttribute objDocAttribute = method.getAnnotation(ObjDocAttribute.class);
    if (objDocAttribute == null) {
      return null;
    }
    final PropertyMap attribute = new PropertyMap();
    // Names starting with "is" lose two characters and all others lose three, e.g. "isActive"
    // gives "Active" and "getName" gives "Name" before convertName.
    if (method.getName().startsWith("is")) {
      attribute.put("name", convertName(method.getName().substring(2)));
    } else {
      attribute.put("name", convertName(method.getName().substring(3)));
    }
    attribute.put("description", objDocAttribute.value());
    attribute.put("type", formatDataTypeName(method.getReturnType().getSimpleName()));
    return attribute;
  }

  /**
   * Lowercases the first character unless the second is uppercase, e.g. "UserName" becomes
   * "userName" while "URL" stays "URL".
   */
  private static String convertName(final String name) {
    if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
      return name;
    }
    return name.substring(0, 1).toLowerCase() + name.substring(1);
  }

  private String formatDataTypeName(String name) {
    // Strips "ClientBean" anywhere in the type name, e.g. "UserClientBean" becomes "User" while
    // "String" is unchanged.
    name = name.replace("ClientBean", "");
    return name;
  }

  private PropertyArray createInfoLinks(final Class<?> clazz) {
    final PropertyArray infoLinks = new PropertyArray();
    createInfoLink(clazz, infoLinks);
    return infoLinks;
  }

  /**
   * Follows only the superclass chain, not interfaces, adding the class's own info texts first and
   * then those of each ancestor.
   */
  private void createInfoLink(final Class<?> clazz, final PropertyArray infoLinks) {
    if (readedClasses.contains(clazz.getSimpleName())) {
      final PropertyArray pa = (PropertyArray) infos.get(clazz.getSimpleName());
      for (final Property p : pa) {
        infoLinks.add(p);
      }
    }
    final Class<?> superClazz = clazz.getSuperclass();
    if (superClazz != null) {
      createInfoLink(superClazz, infoLinks);
    }
  }

  public PropertyMap getClasses() {
    return classes;
  }

  public PropertyMap getInfos() {
    return infos;
  }
}
