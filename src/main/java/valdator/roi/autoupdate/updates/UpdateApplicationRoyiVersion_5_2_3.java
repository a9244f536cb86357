/*
 * Cleans up group ACLs whose names have the form ACL_GROUP_ followed by a number and that have no
 * parents. For each such ACL, aclobjecttable is checked for a referencing object. An ACL with no
 * reference is deleted. One that is still referenced by a directory group is renamed to ACL_GROUP_
 * followed by that group's UUID. Progress is logged as a running counter over the total found.
 */
package valdator.roi.autoupdate.updates;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateApplicationRoyiVersion_5_2_3 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();

		long counter = 0;
		long amount = 0;

		try(Connection conn = cu.getConnection()) {
			ClassObjectClientBean aclClass = sessionController.getClassObject(AccessControlListObjectClientBean.CLASS_NAME);
			// Fetches ACL-class objects whose name attribute is matched against ACL_GROUP_%; a
			// null result skips the whole loop.
			SuperObjectClientBean[] acls = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "ACL_GROUP_%", false, aclClass);

			if(acls != null) {
				amount = acls.length;

				for(SuperObjectClientBean so : acls) {
					counter ++;
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean)so;

					Long groupId = null;

					try {
						// Parses the text after the last underscore as a number; if that fails,
						// groupId stays null.
						groupId = new Long(acl.getName().substring(acl.getName().lastIndexOf("_")+1));
					} catch (Exception e) {
						// nothing to do here
					}

					// Only names that round-trip through the parsed number pass: ACL_GROUP_42
					// gives 42 and matches, ACL_GROUP_007 gives 7 and fails against ACL_GROUP_7,
					// and a non-numeric suffix leaves groupId null and fails against
					// ACL_GROUP_null.
					if(acl.getName().equalsIgnoreCase("ACL_GROUP_" + groupId)) {
						if(acl.getParents() == null) {
							startLog.writeDescToFile("Fixing group acls", "[" + counter + "/" + amount + "] Fixing acl: " + acl.getName());
							String select = "select objectId from aclobjecttable where aclid=" + acl.getId();

							boolean stillUsed = false;
							Long idOfGroup = null;

							try(PreparedStatement pstmt = conn.prepareStatement(select)) {

								try(ResultSet rSet = pstmt.executeQuery()) {
									// Only the first referencing row is read; its objectId is the
									// one looked up as the owning group.
									if(rSet.next()) {
										stillUsed = true;
										idOfGroup = rSet.getLong(1);
									}
								}

							}

							if(!stillUsed) {
								System.out.println("ACL: " + acl.getName() + " is not used anymore, so delete it");
								acl.delete();
							} else {
								System.out.println("ACL: " + acl.getName() + " is still in use");
								DirectoryGroupObjectClientBean group = null;

								// Any failure in the lookup or the rename is replaced by a new
								// exception naming the id, which ends the whole update; an object
								// that is not a group leaves the ACL unchanged.
								try {
									GlobalObjectClientBean obj = sessionController.getGlobalObjectById(idOfGroup);

									if(obj instanceof DirectoryGroupObjectClientBean) {
										group = (DirectoryGroupObjectClientBean)sessionController.getGlobalObjectById(idOfGroup);

										String uuid = group.getUUID();
										String aclOldName = acl.getName();
										acl.setName("ACL_GROUP_" + uuid);
										System.out.println("ACL renamed: " + aclOldName + " to " + acl.getName());
									}
								} catch(Exception roiE) {
									throw new Exception("Associated group not found for: " + idOfGroup);
								}
							}

						} else {
							System.out.println("Ignoring acl: " + acl.getName() + " it has a parent");
						}
					} else {
						System.out.println("Ignoring acl: " + acl.getName() + " not a valid acl-name for a group");
					}
				}
			}
		}
	}
}
