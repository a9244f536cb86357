package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.SessionController;

/**
 * Sets an ACL of an folder or file.
 * 
 */
public class SetACLAction extends BaseAction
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
		AccessControlListObjectClientBean acl;

		// Without an object or an action name nothing is changed.
		if (clientBean != null && action != null)
		{
			// Only "true" in Active, in any case, does anything; a missing value parses as false.
			boolean isActive = Boolean.parseBoolean(getMethodParameter(sessionController, "Active", action));
			if (isActive) {
				String AclName = getMethodParameter(sessionController, "ACLName", action);
				boolean doLeave = Boolean.parseBoolean(getMethodParameter(sessionController, "BequeathToSubFolders", action));
				
				acl = sessionController.getAclByName(AclName);
			
				// BequeathToSubFolders selects leaveAcl; otherwise setAcl is called on the object.
				if (doLeave) {
					if (stat.logDebug())
						stat.debug("SetACLAction: leave ACL " + AclName + " to object: " + clientBean.getAcl(), clientBean.getID(), null);
					clientBean.leaveAcl(acl, null);
				}
				else {
					if (stat.logDebug())
						stat.debug("SetACLAction: set ACL " + AclName + " to object: " + clientBean.getAcl(), clientBean.getID(), null);
					clientBean.setAcl(acl);
				}
							
			}
		}

	}

}
