package valdator.api.translate.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TranslateResponse")
public class TranslateResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the locale")
	private String locale;

	@ApiDocModelParam(desc = "the translated texts")
	private PropertyMap translation;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public PropertyMap getTranslation() {
		return translation;
	}

	public void setTranslation(PropertyMap translation) {
		this.translation = translation;
	}
}
