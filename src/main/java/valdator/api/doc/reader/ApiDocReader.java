/*
 * Assembles the documentation response for one category from scanned APIs. The constructor sorts
 * the APIs; createApiDelcarations then handles each in that order. For each API, an ApiConverter
 * adds its request description to apis and its parameter models to models, and an
 * ApiModelConverter adds models for the call method's return type.
 */
package valdator.api.doc.reader;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.doc.beans.response.GetDocSubCategoryResponse;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class ApiDocReader {
	private final List<ApiDocScanner.Api> apis;
	private final GetDocSubCategoryResponse swaggerDeclaration = new GetDocSubCategoryResponse();

	/**
	 * The list is sorted in place, so the caller's list order changes and the Api elements must be
	 * mutually comparable.
	 */
	public ApiDocReader(List<ApiDocScanner.Api> apis) {
		this.apis = apis;
		initSwaggerDeclaration();
	}

	private void initSwaggerDeclaration() {
		this.swaggerDeclaration.produces = new PropertyArray();
		this.swaggerDeclaration.apis = new PropertyArray();
		this.swaggerDeclaration.models = new PropertyMap();
		this.swaggerDeclaration.apiVersion = "1.0.0";

		this.swaggerDeclaration.produces.add("application/json");
		Collections.sort(this.apis);
	}
	/**
	 * returns an GetDocSubCategoryResponse with all the information for one category
	 * 
	 * @return GetDocSubCategoryResponse object filled with all the needed information
	 * @throws ClassNotFoundException
	 * @throws ApiInvalidParameterException
	 */
	public GetDocSubCategoryResponse createApiDelcarations() throws ClassNotFoundException, ApiInvalidParameterException {
		// Each call appends to the same declaration, so the apis array follows the sorted order of
		// the scanned list.
		for (ApiDocScanner.Api api : this.apis) {
			createDeclaration(api);
		}
		return this.swaggerDeclaration;
	}

	private void createDeclaration(ApiDocScanner.Api api) throws ClassNotFoundException, ApiInvalidParameterException {
		createRequestDeclaration(api);
		createResponseDelcaration(api);
	}

	/**
	 * A fresh ApiConverter is used per API because it keeps per-operation parameters and models in
	 * its fields.
	 */
	private void createRequestDeclaration(ApiDocScanner.Api api) throws ClassNotFoundException {
		Method defineMethod = api.getDefineMethod();
		Method callMethod = api.getCallMethod();

		ApiConverter apiConverter = new ApiConverter();
		apiConverter.init(defineMethod, callMethod);
		apiConverter.createApi();
		PropertyMap swaggerApi = apiConverter.getApi();
		PropertyMap swaggerModel = apiConverter.getModels();

		this.swaggerDeclaration.apis.add(swaggerApi);
		this.swaggerDeclaration.models.putAll(swaggerModel);
	}

	private void createResponseDelcaration(ApiDocScanner.Api api) throws ApiInvalidParameterException {
		Class<?> responseClass = api.getCallMethod().getReturnType();
		ApiModelConverter apiModelConverter = new ApiModelConverter();

		apiModelConverter.init(responseClass);
		apiModelConverter.createModel();
		this.swaggerDeclaration.models.putAll(apiModelConverter.getModels());
	}
}
