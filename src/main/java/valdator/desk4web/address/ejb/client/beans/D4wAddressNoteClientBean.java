/*
 * Wraps an address note that presents itself as its own displayable object. Unless a custom name
 * is set, it builds its display name from its subject and its main object's name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

@ObjDoc (
		groups = ObjDoc.Group.D4WADDRESS,
		description = "Client Bean for the D4wAddressNote Class"
		)
public class D4wAddressNoteClientBean extends NoteObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSNOTE";

	//generate a new definition
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wAddressNoteClientBeanDefinition(sessionController);
	}

	@ObjDocAttribute(value = "the Object that should be displayed (e.g. in the EventAssitant) " +
			"return itself, so that Notes can be displayed")
	public GlobalObjectClientBean getDisplayableObject() throws Exception{
		return this;
	}

	@Override
	@ObjDocAttribute(value = "Return the name of the Object")
	public String getDisplayName() throws Exception {

		// A non-null custom name is returned as is, and the subject and main object are then not
		// consulted.
		String customName = getCustomName();
		if (customName != null) {
			return customName;
		}

		// The main object's own display name is used, so the result depends on how that object's
		// class names itself.
		GlobalObjectClientBean addressObject = getMainObject();
		String addressName = addressObject.getDisplayName();

		// For example, subject "Call back" and main object name "Head office" give "Call back
		// (Head office)".
		return getSubject() + " (" + addressName + ")";
	}

}
