package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of an object (left) to one of its history objects (right).
 */
public class ChangeHistoryRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "CHANGEHISTORYRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new ChangeHistoryRelationObjectClientBeanDefinition(sessionController);
	}

	// a copy of the object (a new history object too) does not take its history objects
	@Override
	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
		// nothing
	}

	// the history object goes with its object, as ChangeHistoryUtils deletes one (deleteInternal sets MayDeleteHistory)
	@Override
	public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
		}
		if (gocb != null) {
			gocb.deleteInternal(null);
		}
	}
}
