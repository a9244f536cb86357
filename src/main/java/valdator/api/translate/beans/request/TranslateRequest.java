/*
 * Request bean for translation lookups; TranslateImpl.init registers it as an unauthenticated
 * request bean.
 */
package valdator.api.translate.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TranslateRequest")
public class TranslateRequest extends BaseRequest {
	
}
