package valdator.roiwebui.list.entrybeans;

import valdator.roiwebui.common.PathInfoBean;

/**
 * A row of a path an object lies in (PathInfoBean) with its chain id.
 */
public class StorageAreaEntryBean extends DefaultEntryBean {
	private PathInfoBean pathInfoBean;
	private String chainId;

	public PathInfoBean getPathInfoBean() {
		return pathInfoBean;
	}

	public void setPathInfoBean(PathInfoBean pathInfoBean) {
		this.pathInfoBean = pathInfoBean;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public StorageAreaEntryBean(Object object) {
		super(object);
	}
}
