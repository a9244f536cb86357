/*
 * Static helpers that turn reflection data into documentation strings: the HTTP verb of a JAX-RS
 * method and a coarse type name for a Java class.
 */
package valdator.api.doc.reader;

import valdator.api.common.beans.common.PropertyMap;

import java.lang.reflect.Method;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;

public final class ApiReaderHelper {
  private ApiReaderHelper() {}

  /**
   * Checks POST, GET, DELETE and PUT in that order and returns the first one present; a method
   * with none of them yields an empty string.
   */
  public static String httpMethod(final Method interfaceMethod) {
    POST post = interfaceMethod.getAnnotation(POST.class);
    if (post != null) {
      return "POST";
    }
    GET get = interfaceMethod.getAnnotation(GET.class);
    if (get != null) {
      return "GET";
    }
    DELETE delete = interfaceMethod.getAnnotation(DELETE.class);
    if (delete != null) {
      return "DELETE";
    }
    PUT put = interfaceMethod.getAnnotation(PUT.class);
    if (put != null) {
      return "PUT";
    }
    return "";
  }

  /**
   * Only primitives, String and PropertyMap are matched explicitly; any other class, such as a
   * bean or a List, falls through to "array".
   */
  public static String attributeType(final Class<?> paramClass) {
    if ((paramClass.equals(int.class)) || (paramClass.equals(long.class)) || (paramClass.equals(short.class))) {
      return "integer";
    }
    if ((paramClass.equals(float.class)) || (paramClass.equals(double.class))) {
      return "double";
    }
    if (paramClass.equals(boolean.class)) {
      return "boolean";
    }
    if ((paramClass.equals(char.class)) || (paramClass.equals(String.class))) {
      return "string";
    }
    if (paramClass.equals(PropertyMap.class)) { // PropertyMap for modelIterfaces like
      // ClientBeans
      return "model";
    }
    return "array";
  }

}
