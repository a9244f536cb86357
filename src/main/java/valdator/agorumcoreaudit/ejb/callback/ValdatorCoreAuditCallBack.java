/*
 * Before an audit entry is deleted, this callback passes its head flags on to another entry so
 * that the flags are not lost with it. If the entry is a head, the highest other id of the same
 * reference object with a create or update action gets the head flag. If it is a commit head, the
 * highest other id of the same commit gets the commit head flag. Each lookup runs its own SQL
 * query on a connection from ConnectionUtils, and the inherited delete handling runs last.
 */
package valdator.agorumcoreaudit.ejb.callback;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.callback.InternalObjectCallBack;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ValdatorCoreAuditCallBack extends InternalObjectCallBack
{
    @Override
    public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {

	ValdatorCoreAuditClientBean audit = (ValdatorCoreAuditClientBean) clientBean;

	ConnectionUtils cu = new ConnectionUtils(sessionController);

	//handle the head flag
	if (audit.getIsHead()) {

	    List<Long> auditIds = new ArrayList<Long>();

	    try (Connection conn = cu.getConnection();) {
		// max(id) returns one row even when nothing matches; that row is SQL NULL, which getLong
		// reads as 0, so the zero check below drops it.
		String select = "select max(id) from agorumcoreaudit where referenceobject=? and (action=? OR action=?) and id != ?";

		try (PreparedStatement pstmt = conn.prepareStatement(select);) {
		    pstmt.setLong(1, audit.getReferenceObject());
		    pstmt.setLong(2, AuditUtil.ACTION_UPDATE);
		    pstmt.setLong(3, AuditUtil.ACTION_CREATE);
		    // Excluding the entry's own id keeps it from being picked as its own successor.
		    pstmt.setLong(4, audit.getId());
		    try (ResultSet rSet = pstmt.executeQuery();) {
			while (rSet.next()) {
			    Long id = rSet.getLong(1);
			    if (id != null && id != 0) {
				auditIds.add(id);
			    }
			}
		    }
		}
	    }

	    if (!auditIds.isEmpty()){

		// At most one id can be collected, because the aggregate query yields a single row.
		Long id = auditIds.get(0);
		ValdatorCoreAuditClientBean auditObj = (ValdatorCoreAuditClientBean) sessionController.getInternalObjectById(id);
		auditObj.setIsHead(true);
	    }
	}

	//handle the commit head flag
	if (audit.getIsCommitHead()) {

	    List<Long> auditIds = new ArrayList<Long>();

	    try (Connection conn = cu.getConnection();) {
		long commitId = audit.getCommitId();

		// Unlike the head query, this one filters on any action, matching only the commit id and
		// excluding the entry's own id.
		String select = "select max(id) from agorumcoreaudit where commitId=? and id != ?";

		try (PreparedStatement pstmt = conn.prepareStatement(select);) {
		    pstmt.setLong(1, commitId);
		    pstmt.setLong(2, audit.getId());
		    try (ResultSet rSet = pstmt.executeQuery();) {
			while (rSet.next()) {
			    Long id = rSet.getLong(1);
			    if (id != null && id != 0) {
				auditIds.add(id);
			    }
			}
		    }
		}  
	    }

	    if (!auditIds.isEmpty()){

		Long id = auditIds.get(0);
		ValdatorCoreAuditClientBean auditObj = (ValdatorCoreAuditClientBean) sessionController.getInternalObjectById(id);
		auditObj.setIsCommitHead(true);
	    }
	}

	// Called only after both flags have been handed on.
	super.executeBeforeDelete(sessionController, def, clientBean);
    }

}
