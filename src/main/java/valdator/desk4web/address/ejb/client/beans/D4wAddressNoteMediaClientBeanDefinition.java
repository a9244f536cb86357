package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteMediaObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the media of address notes. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressNoteMediaClientBeanDefinition extends NoteMediaObjectClientBeanDefinition implements Serializable
{
	public D4wAddressNoteMediaClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressNoteMediaClientBean.CLASS_NAME);
	}

	public D4wAddressNoteMediaClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
