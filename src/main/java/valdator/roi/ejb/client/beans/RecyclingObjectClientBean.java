package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The trash folder.
 */
public class RecyclingObjectClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "RECYCLINGOBJECT";
}
