package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of an object to its id in another system.
 */
public class RemoteRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "REMOTERELATIONOBJECT";
	public static String REMOTEID_ATTRIBUTE = "REMOTEID";
	public static String SYSTEMID_ATTRIBUTE = "SYSTEMID";

	public String getRemoteId() throws Exception {
		return getAttribute(REMOTEID_ATTRIBUTE).getString();
	}

	public String getSystemId() throws Exception {
		return getAttribute(SYSTEMID_ATTRIBUTE).getString();
	}
}
