package valdator.roiwebui.common;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResourcesFactory;

/**
 * Makes the message resources of the web UI's Struts module (message-resources factory of
 * struts-config.xml): WebResourcesProperties, the texts of WEB-INF/config/messages.
 */
public class WebResourcesPropertiesFactory extends PropertyMessageResourcesFactory {

	private static final long serialVersionUID = 1L;

	@Override
	public MessageResources createResources(String config) {
		return new WebResourcesProperties(this, config, this.returnNull);
	}
}
