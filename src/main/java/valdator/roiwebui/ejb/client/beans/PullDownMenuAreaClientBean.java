package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The folder of the pull-down menus (PullDownMenuEntryMainClientBean) of the lists of an area
 * (REFERENCEAREANAME, "DEFAULT" for all areas without one of their own).
 */
public class PullDownMenuAreaClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PULLDOWNMENUAREA";

	public static final String REFERENCEAREANAME_ATTRIBUTE = "REFERENCEAREANAME";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderObjectClientBeanDefinition(sessionController, getClassName());
	}
}
