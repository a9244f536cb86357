/*
 * Session bean that loads one IMAP mailbox with a single SQL query from DatabaseInterface. The
 * query's shape depends on the number of mail class ids, whether a select-from date is set, and
 * admin rights. Each row becomes an ImapMessageBean keyed by uid. The folder object supplies the
 * mailbox name and the read-only flag. Timing per phase is logged at debug level.
 */
package valdator.roiprotocols.imap.ejb.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapMailboxBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

/**
 * This is the bean class for the ImapMailboxEJB enterprise bean.
 * 
 */
public class ImapMailboxEJB implements SessionBean {

	protected SessionContext context = null;
	
	private static Logger logger = Logger.getLogger(ImapMailboxEJB.class);
	
	public void ejbCreate() {
	}
	
	public void ejbActivate() {
	}
	
	public void ejbPassivate() {
	}
	
	public void ejbRemove() {
	}
	
	/**
	 * setSessionContext
	 */
	public void setSessionContext(SessionContext sessionContext) {		
		this.context = sessionContext;
	}

	/**
	 * mailboxId must name a folder object, because the global object is cast to
	 * FolderObjectClientBean; any SQL or lookup failure propagates after cleanup.
	 */
	public ImapMailboxBean getMailbox(Long mailboxId, ImapSettings imapSettings, SessionController sessionController) throws RemoteException, Exception {
		long t_start = System.currentTimeMillis();
		
		long t_mailboxSelect4 = 0;
		long t_loadValues = 0;
		long t_fillBean = 0;
		long t_beanSize = 0;
		long t_rest = 0;
		long s_objects = 0;
		
		ImapMailboxBean mailboxBean = null; 
		ConnectionUtils cu = null;
		PreparedStatement ps = null;
		try {
			long userId = sessionController.getLoginUserId();
			boolean isAdmin = sessionController.isAdminEnabled();
			// Unboxing means a null mailboxId throws NullPointerException here.
			long mailboxIdL = (long)mailboxId;
			Long selectFromDate = imapSettings.getMailboxSelectFromDate();
			ArrayList classIds = imapSettings.getMailClassIds();
			int classIdsLen = classIds.size();
			FolderObjectClientBean mailboxObject = (FolderObjectClientBean)sessionController.getGlobalObjectById(mailboxId);
			mailboxBean = new ImapMailboxBean(userId);
			cu = new ConnectionUtils(sessionController);
			Connection conn = cu.getConnection();
			DatabaseUtils dbu = new DatabaseUtils();
			DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
			// The bind order below must match this SQL exactly; changing either side shifts every
			// later parameter.
			ps = conn.prepareStatement(dbi.getImapMailboxAllMails(classIdsLen, selectFromDate, isAdmin));		
			// Each of the two bind blocks holds the mailbox id, an optional date, userId, one
			// entry per class id, five more userIds for non-admins, and a final userId. For
			// example, non-admin with a date and 2 class ids gives 11 per block and 22 in total,
			// while admin with no date and no class ids gives 3 per block and 6 in total.
			int parameterIndex = 1;
			ps.setLong(parameterIndex++, mailboxIdL);
			if (selectFromDate != null) {
				ps.setLong(parameterIndex++, selectFromDate);
			}
			ps.setLong(parameterIndex++, userId);
			for (int i=0;i<classIdsLen;i++) {
				// List elements must be Long, or the cast throws ClassCastException.
				ps.setLong(parameterIndex++, ((Long)classIds.get(i)));
			}
			if (!isAdmin) {
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);			
			}
			ps.setLong(parameterIndex++, userId);
	
			// The second block repeats the first block's sequence exactly.
			ps.setLong(parameterIndex++, mailboxIdL);				
			if (selectFromDate != null) {
				ps.setLong(parameterIndex++, selectFromDate);
			}
			ps.setLong(parameterIndex++, userId);
			for (int i=0;i<classIdsLen;i++) {
				ps.setLong(parameterIndex++, ((Long)classIds.get(i)));
			}
			if (!isAdmin) {
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);
				ps.setLong(parameterIndex++, userId);			
			}
			ps.setLong(parameterIndex++, userId);
			
			ResultSet rs = ps.executeQuery();
			long t_mailboxSelect4X = System.currentTimeMillis();
			// Includes everything since method start, including the object lookup and getting the
			// connection, not just the query.
			t_mailboxSelect4 += t_mailboxSelect4X - t_start;
			Hashtable messageBeans = new Hashtable();
			int mc = 0;
			while (rs.next()) {
				long t_start2 = System.currentTimeMillis();
				// Columns are positional: uid, id, create date, RFC 822 date, then six ints where
				// any non-zero value means the flag is set.
				Long uid = new Long(rs.getLong(1));
				Long id = new Long(rs.getLong(2));
				long createDate = rs.getLong(3);
				long rfc822Date = rs.getLong(4);
				boolean deleted = (rs.getInt(5) == 0 ? false : true);
				boolean answered = (rs.getInt(6) == 0 ? false : true);
				boolean flagged = (rs.getInt(7) == 0 ? false : true);
				boolean seen = (rs.getInt(8) == 0 ? false : true);
				boolean draft = (rs.getInt(9) == 0 ? false : true);
				boolean recent = (rs.getInt(10) == 0 ? false : true);				
				long t_loadValuesX = System.currentTimeMillis();
				t_loadValues += t_loadValuesX - t_start2;
				// The constructor takes answered, flagged, deleted in that order, which differs
				// from the column order where deleted comes first.
				ImapMessageBean messageBean = new ImapMessageBean(uid, id, createDate, rfc822Date, answered, flagged, deleted,
						seen, draft, recent);
				long t_fillBeanX = System.currentTimeMillis();
				t_fillBean += t_fillBeanX - t_loadValuesX;
				long t_beanSizeX = System.currentTimeMillis();
				t_beanSize += t_beanSizeX - t_fillBeanX;
				// Keyed by uid, so a duplicate uid keeps the last row.
				messageBeans.put(uid, messageBean);
				long t_restX = System.currentTimeMillis();
				t_rest += t_restX - t_beanSizeX;
			}
			long t_end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("\n=================================================\n"+
						"    time mb select4:      "+t_mailboxSelect4+"\n\n"+					
						"    time load values:     "+t_loadValues+"\n"+				
						"    time fill bean:       "+t_fillBean+"\n"+					
						"    time bean size:       "+t_beanSize+"\n"+	
						"    time rest:            "+t_rest+"\n\n"+
						"    time ges:             "+(t_end-t_start)+"\n"+
						"    size ges:             "+s_objects+" Bytes\n"+
						"=================================================");
			}
			mailboxBean.setMessageBeans(messageBeans);
			// The mailbox is read-only when the effective-access check for this mask fails.
			mailboxBean.setIsReadOnly(!mailboxObject.checkEffectiveAccess(12583034L));
			mailboxBean.setId(mailboxId);
			mailboxBean.setName(mailboxObject.getName());
		} finally {
			// If ps or cu was never created, the NullPointerException is swallowed here, so the
			// original exception still propagates.
			try { ps.close(); ps=null; } catch (Exception ei) { }			
			try { cu.closeConnection(); } catch (Exception ei) { }
		}
		
		return mailboxBean;
	}
}
