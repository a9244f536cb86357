package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.desk4web.forum.ejb.client.beans.D4wAnswerRelationClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * The ea-service: writes the event assistance (table EVENTASSISTANCE, read by
 * SessionController.getEventAssistanceList) on the create and update events of objects (not on those sent
 * with NoEventAssistanceObject, unless with ForceEventAssistanceObject). A user gets an entry for an
 * object when he watches it, one of its folders or, for a forum answer, an entry it answers (his application profile
 * "EventAssistance" with the object id as keyword, set by EventAssistanceHelper) or the event lists him (property users:
 * the user sequences of a note's recipients, sendCustomEventAssistanceEvent), unless a nearer
 * one is excluded ("ExcludeFromEventAssistance"), he sees the object's ACL and the object's
 * makeEventAssistance (not his own change) or eventAssistanceAlways says so. An object has one
 * entry a user, the latest event, unread.
 */
public class EventAssistanceService implements EventAssistanceServiceMBean, MessageListener {

	private Timer initTimer = null;
	private Vector messageConnectionHolders = new Vector();
	private SessionController sessionController = null;

	public void start() {
		System.err.println("---------- Starting EventAssistance Service -------------");
		new ValdatorCoreStartDescLogger().writeDescToFile("Starting event assistance service...\n\n", "");
		initTimer = new Timer(true);
		initTimer.schedule(new TimerTask() {
			public void run() {
				if (ServiceUtils.autoupdateFinished()) {
					synchronized (ServiceUtils.synchronizer) {
						initTimer.cancel();
						try {
							MessageUtils messageUtils = new MessageUtils();
							messageConnectionHolders.addElement(messageUtils.registerSubScriber(EventAssistanceService.this, "createObjectListener"));
							messageConnectionHolders.addElement(messageUtils.registerSubScriber(EventAssistanceService.this, "updateObjectListener"));
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				}
			}
		}, 1000, 1000);
	}

	public void stop() {
		System.err.println("---------- Stopping EventAssistance Service -------------");
		initTimer.cancel();
		MessageUtils mu = new MessageUtils();
		for (int i = 0; i < messageConnectionHolders.size(); i++) {
			try {
				mu.unregisterSubScriber((MessageConnectionHolder) messageConnectionHolders.elementAt(i));
			} catch (Exception e) {
			}
		}
		messageConnectionHolders.clear();
	}

	public synchronized void onMessage(Message message) {
		if (SessionController.getImportMode()) {
			return;
		}
		RoiTransactionHandler rth = null;
		try {
			Object value = message.getObjectProperty("value");
			String eventType = (String) message.getObjectProperty("eventType");
			if (!(value instanceof Long)) {
				return;
			}
			// the sender asks for no event assistance (doNotEA), unless it forces it
			if (message.getObjectProperty("NoEventAssistanceObject") != null && message.getObjectProperty("ForceEventAssistanceObject") == null) {
				return;
			}
			connect();
			rth = new RoiTransactionHandler();
			rth.begin();
			record((Long) value, eventType, (String) message.getObjectProperty("users"));
			rth.end();
			rth = null;
		} catch (Exception e) {
			// not an object of the event assistance (an internal object, deleted meanwhile)
		} finally {
			if (rth != null) {
				try {
					rth.abort();
				} catch (Exception e) {
				}
			}
		}
	}

	private void record(Long id, String eventType, String listed) throws Exception {
		GlobalObjectClientBean object = sessionController.getGlobalObjectById(id);
		if (object == null || object.noEventAssistance() || object.isHistoryObject()) {
			return;
		}
		// the object and its folders, by distance
		Map<String, Integer> distance = new HashMap<String, Integer>();
		List<GlobalObjectClientBean> level = new ArrayList<GlobalObjectClientBean>();
		level.add(object);
		for (int d = 0; !level.isEmpty() && d < 100; d++) {
			List<GlobalObjectClientBean> next = new ArrayList<GlobalObjectClientBean>();
			for (GlobalObjectClientBean o : level) {
				if (distance.containsKey(o.getId().toString())) {
					continue;
				}
				distance.put(o.getId().toString(), Integer.valueOf(d));
				FolderObjectClientBean[] parents = o.getParents();
				for (int i = 0; parents != null && i < parents.length; i++) {
					next.add(parents[i]);
				}
				// a forum answer hangs under the entry it answers (D4WANSWERRELATION), not in a folder
				if (o instanceof D4wForumClientBean) {
					GlobalObjectClientBean[] answered = o.getLeftwardRelationObjects(D4wAnswerRelationClientBean.CLASS_NAME);
					for (int i = 0; answered != null && i < answered.length; i++) {
						next.add(answered[i]);
					}
				}
			}
			level = next;
		}

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try {
			Connection conn = cu.getConnection();
			StringBuffer sql = new StringBuffer("select u.DIRECTORYUSEROBJECT, e.APPLICATION, a.APPKEYWORD "
					+ "from APPUSERPROFILEOBJECT a, EXTENDEDUSERPROFILEOBJECT e, USERPROFILEOBJECT u, GLOBALOBJECT g "
					+ "where e.ID = a.ID and u.ID = a.ID and g.ID = a.ID and (g.DELETOR is null or g.DELETOR = 0) "
					+ "and e.APPLICATION in ('EventAssistance', 'ExcludeFromEventAssistance') and a.APPKEYWORD in (");
			for (int i = 0; i < distance.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")");
			// user -> nearest watched and nearest excluded distance
			Map<Long, int[]> users = new HashMap<Long, int[]>();
			try (PreparedStatement pstmt = conn.prepareStatement(sql.toString())) {
				int p = 1;
				for (String key : distance.keySet()) {
					pstmt.setString(p++, key);
				}
				try (ResultSet rs = pstmt.executeQuery()) {
					while (rs.next()) {
						Long user = Long.valueOf(rs.getLong(1));
						int[] nearest = users.get(user);
						if (nearest == null) {
							nearest = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
							users.put(user, nearest);
						}
						int which = "EventAssistance".equals(rs.getString(2)) ? 0 : 1;
						nearest[which] = Math.min(nearest[which], distance.get(rs.getString(3)).intValue());
					}
				}
			}
			// the users a custom event (a note's recipients) lists by their user sequences, as watchers of the object
			for (String sequence : (listed == null) ? new String[0] : listed.split("\\|\\|")) {
				try (PreparedStatement pstmt = conn.prepareStatement("select ID from DIRECTORYUSEROBJECT where USERSEQUENCE = ?")) {
					pstmt.setLong(1, Long.parseLong(sequence));
					try (ResultSet rs = pstmt.executeQuery()) {
						while (rs.next()) {
							users.put(Long.valueOf(rs.getLong(1)), new int[] { 0, Integer.MAX_VALUE });
						}
					}
				}
			}
			long aclId = object.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
			for (Map.Entry<Long, int[]> user : users.entrySet()) {
				if (user.getValue()[0] >= user.getValue()[1] || !new AclUserResolver(sessionController).seesAcl(sessionController, user.getKey(), Long.valueOf(aclId))
						|| !(object.eventAssistanceAlways() || object.makeEventAssistance(user.getKey()))) {
					continue;
				}
				try (PreparedStatement pstmt = conn.prepareStatement("delete from EVENTASSISTANCE where USERID = ? and OBJECTID = ?")) {
					pstmt.setLong(1, user.getKey().longValue());
					pstmt.setLong(2, id.longValue());
					pstmt.executeUpdate();
				}
				try (PreparedStatement pstmt = conn.prepareStatement("insert into EVENTASSISTANCE "
						+ "(USERID, OBJECTID, CLASSNAME, EVENTTYPE, EVENTDATE, ISREAD, CUSTOMVALUE) values (?, ?, ?, ?, ?, 0, 0)")) {
					pstmt.setLong(1, user.getKey().longValue());
					pstmt.setLong(2, id.longValue());
					pstmt.setString(3, object.getClassName().toUpperCase());
					pstmt.setString(4, eventType);
					pstmt.setLong(5, System.currentTimeMillis());
					pstmt.executeUpdate();
				}
			}
		} finally {
			cu.closeConnection();
		}
	}

	private void connect() throws Exception {
		if (sessionController == null) {
			CredentialObject credential = new CredentialObject();
			credential.setUserName(new RoiProperties().getRoiSystemUser());
			credential.setAuthInterface(new ServiceAuthInterface());
			credential.setModulInfo("EventAssistanceService");
			sessionController = SessionController.connect(credential);
		} else {
			sessionController.reconnectIfNeeded();
		}
	}
}
