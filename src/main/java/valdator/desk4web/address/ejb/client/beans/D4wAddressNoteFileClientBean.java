/*
 * Address note file object; it only ties the D4WADDRESSNOTEFILE class name to its definition class
 * and inherits all note file behaviour from NoteFileObjectClientBean.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteFileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;

import java.io.Serializable;

@ObjDoc (
	groups = ObjDoc.Group.D4WADDRESS,
	description = "Client Bean for the D4wAddressNoteFile Class"
	)
public class D4wAddressNoteFileClientBean extends NoteFileObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WADDRESSNOTEFILE";

	//generate a new definition
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		// Each call returns a fresh definition bound to the given session controller.
		return new D4wAddressNoteFileClientBeanDefinition(sessionController);
	}
}
