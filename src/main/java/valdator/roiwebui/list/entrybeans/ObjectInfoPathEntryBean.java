package valdator.roiwebui.list.entrybeans;

import valdator.roiwebui.common.ObjectInfoBean;

/**
 * A row of the object info tabs: an object with the paths it lies in (ObjectInfoBean).
 */
public class ObjectInfoPathEntryBean extends DefaultEntryBean {
	private ObjectInfoBean objectInfo;

	public ObjectInfoBean getObjectInfo() {
		return objectInfo;
	}

	public void setObjectInfo(ObjectInfoBean objectInfo) {
		this.objectInfo = objectInfo;
	}

	public ObjectInfoPathEntryBean(Object object) {
		super(object);
	}
}
