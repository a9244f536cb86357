/*
 * Turns the annotations on one documented service method into a Swagger-style "api" entry plus the
 * models it refers to. init must run before createApi. init builds the shared HTML error table,
 * finds the interface method matching callMethod by name, and records excluded field names.
 * createApi then builds the path and one operation. The operation's parameters come first from
 * String or primitive arguments, then from annotated fields of other argument types. Parameter
 * entries build up in swaggerparameters and model definitions in models, and both are read back
 * through getApi and getModels.
 */
package valdator.api.doc.reader;

import valdator.api.common.apidoc.ApiDefaultException;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.ApiDocResponse;
import valdator.api.common.apidoc.ApiDocResponses;
import valdator.api.common.apidoc.ApiDocSpecException;
import valdator.api.common.apidoc.ApiDocSpecExceptions;
import valdator.api.common.apidoc.ErrorKey;
import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

public class ApiConverter {

    private Class<?> serviceInterface;
    private Method callMethod;
    /**
     * Method whose ApiDoc, ApiDocParams, ApiDocExclude, ApiDocResponse(s) and ApiDocSpecExceptions
     * annotations describe the operation; callMethod only supplies the name and return type.
     */
    private Method defineMethod;
    private Method interfaceMethod;
    /**
     * HTML fragment appended to every operation's notes; it stays empty if the default exception
     * list class cannot be loaded.
     */
    private String defaultExceptions = "";

    private final PropertyMap models = new PropertyMap();
    private final List<String> excludedParams = new ArrayList<>();
    /**
     * Every parameter entry built for the operation; parameterAlreadyAdded searches it so that a
     * name is added once through createParameter(String, String, ApiDocParam, String).
     */
    private final PropertyArray swaggerparameters = new PropertyArray();
    private final PropertyMap api = new PropertyMap();

    /**
     * The order matters only in that findInterfaceAndMethod needs callMethod set first; createApi
     * must be called after this.
     */
    public void init(Method defineMethod, Method callMethod) {
        this.defineMethod = defineMethod;
        this.callMethod = callMethod;
        collectDefaultExceptions();
        findInterfaceAndMethod();
        loadExcludedParams(defineMethod.getAnnotation(ApiDocExclude.class));
    }

    private void collectDefaultExceptions() {
        Class<?> defaultExceptionList;
        try {
            // Loaded by name through the context class loader; if loading fails, the catch below
            // leaves defaultExceptions as the empty string.
            defaultExceptionList = Thread.currentThread().getContextClassLoader().loadClass("valdator.api.common.apidoc.ApiDefaultExceptionList");
            ApiDefaultException apiDefaultException = defaultExceptionList.getAnnotation(ApiDefaultException.class);

            defaultExceptions += "<br />" + "errorClass 1: An authentication error happend";
            defaultExceptions += "<br />" + "errorClass 2: Usage error happend";
            defaultExceptions += "<br />" + "errorClass 3: Server error happend";
            defaultExceptions += "<br />" + "Following default errors can happen:";
            defaultExceptions += "<br />" + "<table class=\"valdator-table\">";

            defaultExceptions += "<tr class=\"valdator-table\">";
            defaultExceptions += "<th class=\"valdator-table num\">errorClass</th>";
            defaultExceptions += "<th class=\"valdator-table num\">errorCode</th>";
            defaultExceptions += "<th class=\"valdator-table num\">errorKey</th>";
            defaultExceptions += "<th class=\"valdator-table exc\">Exception</th>";
            defaultExceptions += "<th class=\"valdator-table des\">Description</th>";
            defaultExceptions += "</tr>";


            // Each default exception gets a row with errorKey 0, then one row for each of its
            // public fields that carries ErrorKey.
            for (Class<? extends ApiException> apiException : apiDefaultException.value()) {
                ExceptionClass exceptionClass = apiException.getAnnotation(ExceptionClass.class);
                defaultExceptions += "<tr class=\"valdator-table\">";
                defaultExceptions += "<td class=\"valdator-table\">" + exceptionClass.errorClass() + "</td>";
                defaultExceptions += "<td class=\"valdator-table\">" + exceptionClass.errorCode() + "</td>";
                defaultExceptions += "<td class=\"valdator-table\">" + "0" + "</td>";
                defaultExceptions += "<td class=\"valdator-table\">" + apiException.getSimpleName() + "</td>";
                defaultExceptions += "<td class=\"valdator-table\">" + exceptionClass.description() + "</td>";
                defaultExceptions += "</tr>";
                for (Field field : apiException.getFields()) {
                    ErrorKey errorKey = field.getAnnotation(ErrorKey.class);
                    try {
                        // getInt receives the Class object as the instance, so this reads static
                        // int fields; only keys of 1000 or less are listed, e.g. a key of 1001 is
                        // left out of the table.
                        if (errorKey != null && field.getInt(apiException) <= 1000) {
                            defaultExceptions += "<tr class=\"valdator-table\">";
                            defaultExceptions += "<td class=\"valdator-table\">" + exceptionClass.errorClass() + "</td>";
                            defaultExceptions += "<td class=\"valdator-table\">" + exceptionClass.errorCode() + "</td>";
                            defaultExceptions += "<td class=\"valdator-table\">" + field.getInt(apiException) + "</td>";
                            defaultExceptions += "<td class=\"valdator-table\">" + apiException.getSimpleName() + "</td>";
                            defaultExceptions += "<td class=\"valdator-table\">" + errorKey.value() + "</td>";
                            defaultExceptions += "</tr>";
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            defaultExceptions += "</table>";

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void findInterfaceAndMethod() {
        // An interface declaring callMethod is searched directly; otherwise each interface its
        // class implements is searched, and a match in a later interface replaces an earlier one.
        if (callMethod.getDeclaringClass().isInterface()) {
            findInterfaceAndMethod(callMethod.getDeclaringClass());
        } else {
            Class<?>[] serviceInterfaces = callMethod.getDeclaringClass().getInterfaces();
            for (Class<?> serviceInterface : serviceInterfaces) {
                findInterfaceAndMethod(serviceInterface);
            }
        }
    }

    /**
     * Matches on name alone, so among overloads the first one getMethods returns is taken, and the
     * search stops at that first hit.
     */
    private void findInterfaceAndMethod(Class<?> serviceInterface) {
        for (Method serviceMethod : serviceInterface.getMethods()) {
            if (callMethod.getName().equals(serviceMethod.getName())) {
                this.interfaceMethod = serviceMethod;
                this.serviceInterface = serviceInterface;
                return;
            }
        }
    }

    private void loadExcludedParams(ApiDocExclude apiDocExclude) {
        if (apiDocExclude != null) {
            for (String exludedParam : apiDocExclude.types()) {
                this.excludedParams.add(exludedParam);
            }
        }
    }

    /**
     * Produces {"path": ..., "operations": [operation]}; servicePath reads serviceInterface and
     * interfaceMethod, so init must have found a match.
     */
    public void createApi() throws ClassNotFoundException {
        PropertyArray operations = new PropertyArray();
        this.api.put("path", servicePath());
        this.api.put("operations", operations);
        operations.add(createOperation());
    }

    /**
     * Joins the interface's Path value with the method's Path value, reducing each "{name:regex}"
     * to "{name}".
     */
    private String servicePath() {
        String interfacePath = this.serviceInterface.getAnnotation(Path.class).value();
        Path interfaceMethodPathAnnotation = this.interfaceMethod.getAnnotation(Path.class);
        String interfaceMethodPath = interfaceMethodPathAnnotation != null ? interfaceMethodPathAnnotation.value() : "";
        StringBuilder methodPath = new StringBuilder("");
        // /model/name/method/{key:[0-9]+}/{test:[a-b]}
        if (interfaceMethodPath.contains("{")) {
            // For "/name/method/{key:[0-9]+}/{test:[a-b]}" the split gives "/name/method/",
            // "key:[0-9]+}/" and "test:[a-b]}". These become "/name/method/", then "{key}/" with
            // no extra slash because one is already there, then "{test}". With interface path
            // "/model" the result is "/model/name/method/{key}/{test}".
            String methodSplit[] = interfaceMethodPath.split("\\{");

            for (String method : methodSplit) {
                // The part after the name, up to and including its "}", is dropped, and "{name}"
                // is written in its place, preceded by "/" unless one is already there.
                if (method.contains(":")) {
                    String ms[] = method.split(":");
                    if (methodPath.length() == 0 || methodPath.charAt(methodPath.length() - 1) != '/') {
                        methodPath.append("/");
                    }
                    methodPath.append("{").append(ms[0]).append("}").append(method.substring(method.indexOf('}') + 1));
                } else if (method.contains("}")) {
                    // A placeholder without a regex, such as "id}/x", gets its brace back as
                    // "{id}/x".
                    methodPath.append("{").append(method);
                } else {
                    // Text before the first "{" is copied unchanged.
                    methodPath.append(method);
                }
            }
        } else {
            methodPath.append(interfaceMethodPath);
        }

        return interfacePath + methodPath.toString();
    }

    /**
     * Response messages are built in every case, but the operation's keys are filled only when the
     * defining method has ApiDoc; the parameter scans below run either way.
     */
    private PropertyMap createOperation() throws ClassNotFoundException {
        PropertyMap operation = new PropertyMap();
        ApiDoc apiDoc = this.defineMethod.getAnnotation(ApiDoc.class);
        PropertyArray responses = createResponseMessages(this.defineMethod);

        if (apiDoc != null) {
            String type = this.callMethod.getReturnType().getSimpleName();
            // The HTTP verb is read from the interface method, while the return type name comes
            // from the implementation's method.
            operation.put("method", ApiReaderHelper.httpMethod(this.interfaceMethod));
            operation.put("summary", apiDoc.summary());
            operation.put("notes", addErrorsToSummary(apiDoc.notes(), defineMethod));
            operation.put("type", type);
            operation.put("nickname", apiDoc.nickname());
            operation.put("parameters", swaggerparameters);
            operation.put("responseMessages", responses);
        }

        // Both scans index this array in step with getParameterTypes. Primitive and String
        // arguments are handled first, so a later bean field with the same name is skipped as
        // already added.
        Annotation[][] paramsAnnotations = this.interfaceMethod.getParameterAnnotations();
        createRequestFromParam(paramsAnnotations);
        createRequestFromParamClass(paramsAnnotations);

        return operation;
    }

    /**
     * Appends the default error table and, when ApiDocSpecExceptions is present, a second table of
     * method-specific errors to the ApiDoc notes.
     */
    private String addErrorsToSummary(String summary, Method defineMethod) {
        ApiDocSpecExceptions apiDocSpecExceptions = defineMethod.getAnnotation(ApiDocSpecExceptions.class);
        summary += this.defaultExceptions;
        if (apiDocSpecExceptions != null) {
            summary += "<br />" + "<br />" + "Following method specific errors can happen:";
            summary += "<br />" + "<table class=\"valdator-table\">";
            summary += "<tr class=\"valdator-table\">";
            summary += "<th class=\"valdator-table num\">errorClass</th>";
            summary += "<th class=\"valdator-table num\">errorCode</th>";
            summary += "<th class=\"valdator-table num\">errorKey</th>";
            summary += "<th class=\"valdator-table exc\">Exception</th>";
            summary += "<th class=\"valdator-table des\">Description</th>";
            summary += "</tr>";

            for (ApiDocSpecException apiDocSpecException : apiDocSpecExceptions.value()) {
                Class<? extends ApiException> exceptionType = apiDocSpecException.exceptionType();
                ExceptionClass exceptionClass = exceptionType.getAnnotation(ExceptionClass.class);
                summary += "<tr class=\"valdator-table\">";
                summary += "<td class=\"valdator-table\">" + exceptionClass.errorClass() + "</td>";
                summary += "<td class=\"valdator-table\">" + exceptionClass.errorCode() + "</td>";
                summary += "<td class=\"valdator-table\">" + apiDocSpecException.errorKey() + "</td>";
                summary += "<td class=\"valdator-table\">" + exceptionType.getSimpleName() + "</td>";
                summary += "<td class=\"valdator-table\">" + apiDocSpecException.description() + "</td>";
                summary += "</tr>";
            }
            summary += "</table>";
        }
        return summary;
    }

    /**
     * For each String or primitive argument, the first QueryParam, FormParam or PathParam gives
     * its name and location. A parameter is then added for every ApiDocParam on the defining
     * method with that name. An argument without one of these annotations keeps the name "" and
     * matches only an ApiDocParam whose name is empty.
     */
    private void createRequestFromParam(Annotation[][] paramsAnnotations) {
        String paramType;
        ApiDocParams apiDocParams = this.defineMethod.getAnnotation(ApiDocParams.class);
        int i = 0;
        for (Class<?> paramClass : this.interfaceMethod.getParameterTypes()) {

            String type = "";
            Annotation[] paramAnnotations = paramsAnnotations[i];
            i++;
            if (paramClass.isPrimitive() || paramClass.equals(String.class)) {
                String name = "";
                paramType = "";
                type = ApiReaderHelper.attributeType(paramClass);
                for (Annotation paramAnnotation : paramAnnotations) {
                    if (paramAnnotation.annotationType().equals(QueryParam.class)) {
                        QueryParam param = (QueryParam) paramAnnotation;
                        paramType = "query";
                        name = param.value();
                        break;
                    } else if (paramAnnotation.annotationType().equals(FormParam.class)) {
                        FormParam param = (FormParam) paramAnnotation;
                        paramType = "form";
                        name = param.value();
                        break;
                    } else if (paramAnnotation.annotationType().equals(PathParam.class)) {
                        PathParam param = (PathParam) paramAnnotation;
                        paramType = "path";
                        name = param.value();
                        break;
                    }
                }
                if (apiDocParams != null) {
                    for (ApiDocParam apiDocParam : apiDocParams.values()) {
                        if (apiDocParam.name().equals(name)) {
                            PropertyMap swaggerParameter = new PropertyMap();
                            swaggerParameter.put("name", name);
                            swaggerParameter.put("paramType", paramType);
                            createParameter(swaggerParameter, apiDocParam, type);
                        }
                    }
                }
            }
        }
    }

    private void createRequestFromParamClass(Annotation[][] paramsAnnotations) {
        String paramType;
        int i = 0;
        for (Class<?> paramClass : this.interfaceMethod.getParameterTypes()) {
            Annotation[] paramAnnotations = paramsAnnotations[i];
            i++;
            // Every other argument type, including boxed numbers, is treated as a bean whose
            // annotated fields become parameters, all sharing the argument's location or "" if it
            // has none.
            if (!paramClass.equals(String.class) && !paramClass.isPrimitive()) {
                paramType = "";
                for (Annotation paramAnnotation : paramAnnotations) {
                    if (paramAnnotation.annotationType().equals(QueryParam.class)) {
                        paramType = "query";
                        break;
                    } else if (paramAnnotation.annotationType().equals(FormParam.class)) {
                        paramType = "form";
                        break;
                    } else if (paramAnnotation.annotationType().equals(PathParam.class)) {
                        paramType = "path";
                        break;
                    }
                }
                createParametersFromFields(paramClass, paramType);
            }
        }
    }

    private PropertyArray createResponseMessages(Method method) {
        PropertyArray responses = new PropertyArray();
        ApiDocResponse apiDocResponse = method.getAnnotation(ApiDocResponse.class);
        ApiDocResponses apiDocResponses = method.getAnnotation(ApiDocResponses.class);

        // A single ApiDocResponse takes precedence; ApiDocResponses is read only when the single
        // annotation is absent.
        if (apiDocResponse != null) {
            responses.add(createResponseMessage(apiDocResponse));
        }
        else if (apiDocResponses != null) {
            for (ApiDocResponse apiDocResp : apiDocResponses.value()) {
                responses.add(createResponseMessage(apiDocResp));
            }
        }

        return responses;
    }

    private PropertyMap createResponseMessage(ApiDocResponse apiDocResponse) {
        PropertyMap responseMessage = new PropertyMap();
        responseMessage.put("message", apiDocResponse.msg());
        return responseMessage;
    }

    /**
     * Used for bean fields. A name already present is skipped, and an ApiDocParam with the same
     * name on the defining method overrides the field's own annotation.
     */
    private void createParameter(String type, String name, ApiDocParam apiDocParam, String paramType) {
        if (parameterAlreadyAdded(name)) {
            return;
        }
        PropertyMap swaggerParameter = new PropertyMap();
        swaggerParameter.put("name", name);
        swaggerParameter.put("paramType", paramType);
        ApiDocParams apiDocParams = this.defineMethod.getAnnotation(ApiDocParams.class);
        if (apiDocParams != null) {
            for (ApiDocParam innerApiDocParam : apiDocParams.values()) {
                if (innerApiDocParam.name().equals(name)) {
                    createParameter(swaggerParameter, innerApiDocParam, type);
                    return;
                }
            }
        }
        createParameter(swaggerParameter, apiDocParam, type);

    }

    /**
     * A non-empty modelName replaces the attribute type and registers that model. arrayTypes are
     * joined and re-split on commas, so {"a,b","c"} yields the enum a, b, c.
     */
    private void createParameter(PropertyMap swaggerParameter, ApiDocParam apiDocParam, String type) {
        String description = apiDocParam.desc();
        boolean required = apiDocParam.required();
        if (!apiDocParam.modelName().equals("")) {
            type = apiDocParam.modelName();
            createComplexType(apiDocParam);
        }

        swaggerParameter.put("description", description);
        swaggerParameter.put("required", required);
        swaggerParameter.put("type", type);

        if (apiDocParam.arrayTypes().length > 0) {
            PropertyArray enums = new PropertyArray();
            for (String s : String.join(",", apiDocParam.arrayTypes()).split(",")) {
                enums.add(s);
            }
            swaggerParameter.put("enum", enums);
        }

        this.swaggerparameters.add(swaggerParameter);
    }

    /**
     * Casts each entry to PropertyMap and compares its "name"; every entry is built with a "name"
     * key.
     */
    private boolean parameterAlreadyAdded(String name) {
        for ( Property property : swaggerparameters) {
            PropertyMap parameter = (PropertyMap) property;
            if (name.equals(parameter.get("name").getString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds {"id": modelName, "properties": {...}} from the ApiDocParam's params and stores it in
     * models under modelName.
     */
    private void createComplexType(ApiDocParam apiDocParam) {
        PropertyMap model = new PropertyMap();
        PropertyMap properties = new PropertyMap();
        model.put("id", apiDocParam.modelName());
        model.put("properties", properties);

        for (ApiDocModelParam apiDocModelParam : apiDocParam.params()) {
            PropertyMap modelProperty = createModelProperty(apiDocModelParam);
            properties.put(apiDocModelParam.name(), modelProperty);
        }

        this.models.put(apiDocParam.modelName(), model);
    }

    private PropertyMap createModelProperty(ApiDocModelParam apiDocModelParam) {
        PropertyMap property = new PropertyMap();
        property.put("type", apiDocModelParam.type().toString());

        if (apiDocModelParam.type().equals(ApiDocModelParam.ReturnType.ARRAY)) {
            PropertyMap items = new PropertyMap();
            property.put("items", items);
            for (String item : apiDocModelParam.items().split(",")) {
                items.put("type", item);
            }
        }
        property.put("description", apiDocModelParam.desc());
        property.put("required", apiDocModelParam.required());

        return property;
    }

    /**
     * Exact, case-sensitive comparison of a field name against the ApiDocExclude types values.
     */
    private boolean isParamNotExcluded(String param) {
        for (String excludedParam : this.excludedParams) {
            if (param.equals(excludedParam)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks declared fields of any visibility, then recurses into each superclass until
     * getSuperclass returns null. Subclass fields are visited first, so a subclass field wins over
     * a same-named superclass field.
     */
    private void createParametersFromFields(Class<?> clazz, String paramType) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ApiDocParam apiDocParam = field.getAnnotation(ApiDocParam.class);
            if (apiDocParam != null && isParamNotExcluded(field.getName())) {
                String type = ApiReaderHelper.attributeType(field.getType());
                createParameter(type, field.getName(), apiDocParam, paramType);
            }
        }
        if (clazz.getSuperclass() != null) {
            createParametersFromFields(clazz.getSuperclass(), paramType);
        }
    }

    /**
     * Filled only after createApi has run.
     */
    public PropertyMap getApi() {
        return this.api;
    }

    public PropertyMap getModels() {
        return this.models;
    }
}
