/*
 * Address note media object; it only ties the D4WADDRESSNOTEMEDIA class name to its definition
 * class and inherits all note media behaviour from NoteMediaObjectClientBean.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteMediaObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc (
	groups = ObjDoc.Group.D4WADDRESS,
	description = "Client Bean for the D4wAddressNoteMedia Class"
	)
public class D4wAddressNoteMediaClientBean extends NoteMediaObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSNOTEMEDIA";

	//generate a new definition
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		// Each call returns a fresh definition bound to the given session controller.
		return new D4wAddressNoteMediaClientBeanDefinition(sessionController);
	}
}
