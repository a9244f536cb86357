/*
 * Builds a model description map for response classes from their fields annotated with
 * ApiDocModelParam, including inherited fields. init sets the class and must precede createModel;
 * each createModel call stores one entry under the class's simple name in the shared models map,
 * so repeating init and createModel accumulates several models.
 */
package valdator.api.doc.reader;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

public class ApiModelConverter {
  private Class<?> responseClass;

  private final PropertyMap models = new PropertyMap();

  public void init(final Class<?> responseClass) {
    this.responseClass = responseClass;
  }

  public void createModel() throws ApiInvalidParameterException {
    // The JAX-RS Response class gets no model entry.
    if (responseClass.equals(Response.class)) {
      return;
    }
    final PropertyMap properties = createModelProperties(responseClass);
    final PropertyMap model = new PropertyMap();
    model.put("properties", properties);
    model.put("id", responseClass.getSimpleName());
    models.put(responseClass.getSimpleName(), model);
  }

  /**
   * Recurses up the superclass chain until getSuperclass returns null; because putAll runs after
   * the class's own fields, a superclass field with the same name replaces the subclass entry.
   */
  private PropertyMap createModelProperties(final Class<?> responseClass) {
    final Field[] fields = responseClass.getDeclaredFields();
    final PropertyMap properties = new PropertyMap();
    for (final Field field : fields) {
      final ApiDocModelParam apiDocModelParam = field.getAnnotation(ApiDocModelParam.class);
      if (apiDocModelParam != null) {
        final PropertyMap property = createModelProperty(apiDocModelParam);
        // The type is added after createModelProperty, derived from the field's Java type via
        // ApiReaderHelper.
        property.put("type", ApiReaderHelper.attributeType(field.getType()));
        properties.put(field.getName(), property);
      }
    }
    if (responseClass.getSuperclass() != null) {
      properties.putAll(createModelProperties(responseClass.getSuperclass()));
    }
    return properties;
  }

  private PropertyMap createModelProperty(final ApiDocModelParam apiDocModelParam) {
    final PropertyMap property = new PropertyMap();
    if (apiDocModelParam.type().equals(ApiDocModelParam.ReturnType.ARRAY)) {
      final PropertyMap items = new PropertyMap();
      property.put("items", items);
      for (final String item : apiDocModelParam.items().split(",")) {
        items.put("type", item);
      }
    }
    property.put("description", apiDocModelParam.desc());
    property.put("required", apiDocModelParam.required());
    return property;
  }

  public PropertyMap getModels() {
    return models;
  }
}
