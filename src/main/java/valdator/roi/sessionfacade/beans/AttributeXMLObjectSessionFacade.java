package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates the object keeping the extended attributes (XML) of an object.
 */
public class AttributeXMLObjectSessionFacade extends FileObjectSessionFacade {

	public AttributeXMLObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new AttributeXMLObjectClientBeanDefinition(sessionController));
	}
}
