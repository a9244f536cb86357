package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

public class MoveTo extends BaseAction
{


	/**
	 * Dient dazu bereits hier zu Überprüfen ob es nicht schon abbrechen könnte. (z.B. falls die Rechte des Akzesierenden Objectes nicht passen.) Wenn
	 * hier bereits false zurückgegeben wird, läuft dieser Actions Prozess gar nicht erst in die invoke Methode ein
	 */
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
		return clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
	}

	/**
	 * Dient dazu bereits hier zu Überprüfen ob es nicht schon abbrechen könnte. (z.B. falls die Rechte des Akzesierenden Objectes nicht passen.) Wenn
	 * hier bereits false zurückgegeben wird, läuft dieser Actions Prozess gar nicht erst in die invoke Methode ein
	 */
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String classname, String action) throws Exception
	{
		boolean bRet = true;
		return bRet;
	}

	/**
	 * invoke Methode die eigentliche action. Zeit-beanspruchender Code ist hier eingefuegt.
	 */
	@Override
	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{

		// Without an object or an action name nothing happens.
		if (clientBean != null && action != null)
		{
			String destinationFolder = getMethodParameter(sessionController, "DestinationFolder", action);
			String sourceFolderDiff = getMethodParameter(sessionController, "SourceFolderDiff", action);
			FolderObjectClientBean destinationFolderObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(destinationFolder);
			if (destinationFolderObject != null)
			{
				FolderObjectClientBean sourceFolderDiffObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(sourceFolderDiff);
				String myMovePath = destinationFolder;
				RoiFileSystem rfs = new RoiFileSystem(sessionController);

				FolderObjectClientBean parent = null;
				// Errors from getParents, including an empty array, are swallowed; parent then
				// stays null and the object is skipped below.
				try
				{
					parent = clientBean.getParents()[0];
				}
				catch (Exception e)
				{

				}
				if (parent != null)
				{
					stat.error("Moving from " + parent.getID() + " to " + destinationFolderObject.getID(), clientBean.getID(), null);

					// With SourceFolderDiff the path below that folder is rebuilt in the
					// destination. Example: SourceFolderDiff "/S", DestinationFolder "/D" and
					// allPath[0] "/a/x.txt" make the source parent "/S/a" and the destination
					// "/D/a", which is created if missing.
					if (sourceFolderDiffObject != null)
					{
						String[] allPath = clientBean.getAllFolderPath(sourceFolderDiffObject.getId());
						if (allPath != null && allPath.length > 0)
						{
							String p1 = sourceFolderDiff + allPath[0];
							String p = p1.substring(0, p1.lastIndexOf("/"));
							parent = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(p);
						}
						if (allPath != null && allPath.length > 0)
						{
							String p1 = allPath[0];
							// A slash is added only when neither side already has one.
							if (!myMovePath.endsWith("/") && !p1.startsWith("/"))
								myMovePath = myMovePath + "/";
							myMovePath = myMovePath + p1;
							myMovePath = myMovePath.substring(0, myMovePath.lastIndexOf("/"));
							destinationFolderObject = rfs.createFullpath(myMovePath, true);
						}
					}
					else
					{
						stat.info("sourceFolderDiffObject not found: " + sourceFolderDiff, clientBean.getID(), null);
					}
					// An existing name in the destination skips the move; nothing is renamed.
					if (!destinationFolderObject.hasItem(clientBean.getName()))
					{
						if (stat.logInfo())
							stat.info("moving from: " + parent.getID() + " to " + destinationFolderObject.getID(), clientBean.getID(), null);
						rfs.move(parent, destinationFolderObject, clientBean);
					}
					else
					{
						stat.warn("object with same name already exists in destination: " + clientBean.getName() + ", skipping", clientBean.getID(), null);
					}
				}
				else
				{
					stat.warn("object has no parent, skipping", null, null);
				}
			}
			else
			{
				stat.error("Destination folder not found: " + destinationFolder, clientBean.getID(), null);
			}
		}

	}

}
