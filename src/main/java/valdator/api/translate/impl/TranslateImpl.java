/*
 * Serves translations for a namespace. get builds a map from each property key that
 * WebResourcesHelper lists for the namespace and the session locale to the session's translation
 * of that key, and also reports that locale. init registers TranslateRequest as an unauthenticated
 * request bean, yet get still reads the locale and translations from request.getSession().
 */
package valdator.api.translate.impl;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.translate.beans.request.TranslateRequest;
import valdator.api.translate.beans.response.TranslateResponse;
import valdator.api.translate.service.Translate;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebResourcesHelper;

import java.util.Set;

public class TranslateImpl extends BaseService implements Translate {

	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
		ApiSessionFactory.registerUnauthenticatedRequestBean(TranslateRequest.class);
	}
	
	@Override
	public TranslateResponse get(TranslateRequest request, String namespace) throws ApiException {
		TranslateResponse response = new TranslateResponse();
		ApiSession session = request.getSession();
		response.setTranslation(this.getTranslation(session, namespace));
		response.setLocale(session.getLocale().toString());
		return response;
	}

	private PropertyMap getTranslation(ApiSession session, String namespace) 
			throws ApiException {
		// Exceptions from getInstance are discarded; a null helper, from either cause, becomes an
		// ApiInternalServerErrorException below.
		WebResourcesHelper wrh = null;
		try {
			wrh = WebResourcesHelper.getInstance();
		}
		catch(Exception e) {	
		}
		if(wrh==null){
			throw new ApiInternalServerErrorException("Could not load WebResourcesHelper");
		}
		Set<String> properties = wrh.getProperties(namespace, session.getLocale());
		PropertyMap translation = new PropertyMap();
		// Each key is translated through the session; the Set yields no duplicate keys, and an
		// empty set gives an empty map.
		for(String key : properties){
			String translatedString = session.translate(key);
			translation.put(key, translatedString);
		}
		return translation;
	}
}
