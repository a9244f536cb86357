package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A file holding an exported object.
 */
public class ObjectFileObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "OBJECTFILEOBJECT";
}
