/*
 * Sets the area name of every project time folder definition to "ProjectTimeFolder" before the
 * inherited create steps run.
 */
package valdator.desk4web.projecttime.ejb.callback;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeFolderClientBeanDefinition;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

public class D4wProjectTimeFolderCallBack extends CustomFolderObjectCallBack {

	public D4wProjectTimeFolderCallBack() {
		super();
	}
	
	/**
	 * The cast requires a D4wProjectTimeFolderClientBeanDefinition; any other definition type
	 * throws ClassCastException before the superclass step is reached.
	 */
	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition clientBean) throws Exception {
		((D4wProjectTimeFolderClientBeanDefinition)clientBean).setAreaName("ProjectTimeFolder");
		super.executeBeforeCreate(sessionController, clientBean);
	}
    
}
