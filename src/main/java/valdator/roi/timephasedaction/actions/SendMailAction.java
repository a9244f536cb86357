/*
 * Sends mails configured per folder in the metaDb for each distinct folder on any of the object's
 * folder paths. Each folder's settings sit under the action's Parameters key followed by the
 * folder id. Folders with no Subject are skipped. A folder whose Subject is set but whose Body or
 * Receiver is missing aborts the run with an exception. Subject and body are template-filled for
 * the object with a parentid parameter before SendMail sends them. hasAccess always grants and
 * invokeFast does nothing, so all work happens in invoke.
 */
package valdator.roi.timephasedaction.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends a mail per folder of the object, configured in the metaDb.
 */
public class SendMailAction extends BaseAction
{

	public SendMailAction()
	{
	}

	
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		return true;
	}
	
	@Override
	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
	}
	
	/**
	 * invoke Methode die eigentliche action. Zeit-beanspruchender Code ist hier eingefuegt.
	 */
	@Override
	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		
		final MetaDb metaDb = sessionController.getMetaDbInstance();
		// For action "X" and folder id 42 the Subject lands at
		// "MAIN_MODULE_MANAGEMENT/timephasedaction/control/X/Parameters/42/Subject".
		final String baseKey = "MAIN_MODULE_MANAGEMENT/timephasedaction/control/"+action+"/Parameters";
		Map<String, List<GlobalObjectClientBean>> allFolderPaths = clientBean.getAllFolderPathObjects();
		// A folder that appears on several paths is mailed only once, keyed by its id.
		Set<Long> done = new HashSet<>();
		for (String path : allFolderPaths.keySet()) {
			List<GlobalObjectClientBean> allFolderObjects = allFolderPaths.get(path);
			for (GlobalObjectClientBean folder : allFolderObjects) {		
				if (folder instanceof FolderObjectClientBean) {
					Long id = folder.getId();
					if (!done.contains(id)) {
						done.add(id);						
						// The second-to-last element of the current path list is taken as the
						// parent, the same one for every folder of that path.
						FolderObjectClientBean parent = (FolderObjectClientBean)allFolderObjects.get(allFolderObjects.size()-2);
						final String folderBaseKey = baseKey+"/"+id;
						String subject = null;
						// Lookup failures are swallowed; only the first Subject and Body values
						// are used, while the receiver lists keep all values.
						try {
							subject = metaDb.getSimplePropertyValue(folderBaseKey+"/Subject")[0];
						}
						catch (Exception ignore) {}
						if (subject == null)
							continue;
						String body = null;
						try {
							body = metaDb.getSimplePropertyValue(folderBaseKey+"/Body")[0];
						}
						catch (Exception ignore) {}
						String[] receiver = null;
						try {
							receiver = metaDb.getSimplePropertyValue(folderBaseKey+"/Receiver");
						}
						catch (Exception ignore) {}
						String[] cc = null;
						try {
							cc = metaDb.getSimplePropertyValue(folderBaseKey+"/CC");
						}
						catch (Exception ignore) {}
						String[] bcc = null;
						try {
							bcc = metaDb.getSimplePropertyValue(folderBaseKey+"/BCC");
						}
						catch (Exception ignore) {}
						// Body and Receiver are required once a Subject exists, while CC and BCC
						// may stay null.
						if (body == null || receiver == null)
							throw new Exception("Invalid configuration in metaDb at: "+folderBaseKey);
						// parentid is the only extra value handed to the template.
						Map<String, Object> parameters = new HashMap<>();
						parameters.put("parentid", parent.getId());
						body = TemplateUtil.fillTemplate(clientBean, parameters, body);
						subject = TemplateUtil.fillTemplate(clientBean, parameters, subject);
						if (stat.logDebug())
							stat.debug("sending mail: "+subject, clientBean.getID(), null);
						final SendMail sendMail = new SendMail(sessionController);
						sendMail.sendSimpleMail(receiver, cc, bcc, subject, body);		
					}
				}
			}
		}

	}

}
