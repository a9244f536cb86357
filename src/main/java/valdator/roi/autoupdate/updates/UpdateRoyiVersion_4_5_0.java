/*
 * Changes two entries in Roi.properties under the deploy path to new ACL queries through
 * FileTools.changePropertyEntry. Any error is printed with its stack trace to standard error and
 * rethrown, so the caller still sees the failure.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.FileTools;
import valdator.autoupdate.common.UpdateModuleInterface;

public class UpdateRoyiVersion_4_5_0 implements UpdateModuleInterface {

	public void runUpdate(DatabaseTools dbTools,
			String deployPath) throws Exception {

		try {

			String propertyFile = deployPath + "/roi.ear/lib/properties.jar/"
					+ "valdator/roi/properties/Roi.properties";

			FileTools fileTools = new FileTools();
			// The Select query has seven placeholders: owner, owner, user, owner, user, ACL id and
			// object id, in that order.
			fileTools
					.changePropertyEntry(
							propertyFile,
							"valdator.roi.database.objectaccess.Select",
							"select count(*) from GLOBALOBJECT go , ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and aot.ACLID not in (select ACLID from acluserrevoke where ACLID=aot.ACLID and (USERID=?))) or (go.OWNER != ? and (au.USERID=?))) and au.ACLID = ? and go.ID = ?)");
			// The SelectAclId query has two placeholders, both user ids.
			fileTools
					.changePropertyEntry(
							propertyFile,
							"valdator.roi.database.objectaccess.SelectAclId",
							"select ACLID from ACLUSERTABLE au where (au.USERID=999 and au.ACLID not in (select ACLID from ACLUSERREVOKE where ACLID=au.ACLID and USERID = ?)) or USERID=? group by ACLID");

			System.err.println("UpdateRoyiVersion_4_5_0 successfull");

		} catch (Exception e) {
			System.err.println("UpdateRoyiVersion_4_5_0 error : " + "\n");
			e.printStackTrace(System.err);
			// Rethrowing keeps the failure visible after it has been logged.
			throw e;
		}
	}
}
