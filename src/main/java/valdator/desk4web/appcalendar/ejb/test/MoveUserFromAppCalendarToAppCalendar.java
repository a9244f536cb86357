/*
 * Command-line check that connects to the repository, resolves a user and two calendars by path,
 * and prints that user's appointments from the source calendar to standard error. main opens the
 * session, passes it to the constructor, calls move and disconnects in its finally block, so move
 * depends on the live session kept in the single field. For each appointment, move prints its
 * folder path and its owner, ACL and calendar names.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarSelectUtil;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;
import java.util.Vector;

public class MoveUserFromAppCalendarToAppCalendar {
	
	/**
	 * Set once by the constructor and read by every lookup in move; the caller owns the session
	 * and disconnects it.
	 */
	private SessionController sessionController = null;
	
	public MoveUserFromAppCalendarToAppCalendar(SessionController asessionController) {
		this.sessionController = asessionController;
	}
	
    private SessionController getSessionController() {
        return sessionController;
    }

	public void move(String calendarFrom, String calendarTo, String username) throws Exception {
		System.err.println("Gesucht wird :\n" +
								"calendarFrom : " + calendarFrom + "\n" +
								"calendarTo   : " + calendarTo + "\n" +
								"username     : " + username + "\n"
		);
		// Suchen des Users
		DirectoryUserObjectClientBean user = getSessionController().getUserByName(username);
		
		// Suchen des CalendarFrom
		D4wAppCalendarClientBean fromCalendar = (D4wAppCalendarClientBean)getSessionController().findGlobalObjectByPath(calendarFrom);
		
		// Suchen des CalendarTo
		D4wAppCalendarClientBean toCalendar = (D4wAppCalendarClientBean)getSessionController().findGlobalObjectByPath(calendarTo);
		
		// If the user or either path does not resolve, only the search header is printed and move
		// returns normally. The lookups run before the try, so their exceptions, including a
		// ClassCastException for a path that holds no calendar, reach the caller.
		if (fromCalendar != null && toCalendar != null && user != null) {
			System.err.println("vor Suchen");
			D4wAppCalendarUtils utils = new D4wAppCalendarUtils(getSessionController(), fromCalendar);
			// The range starts at Date(0), 1 January 1970 UTC. The deprecated Date(year, month,
			// day) adds 1900 to the year and counts months from 0, so 8100 + 1900 = 10000 and
			// month 1 is February: 1 February 10000, local time.
			Vector v = utils.getAppointments(new Date(0), new Date(8100, 1, 1), new DirectoryUserObjectClientBean[]{user});
			try {
				int len = v.size();
				System.err.println("len = " + len);
				for (int i = 0; i < len; i++) {
					Object oApp = v.elementAt(i);
					System.err.println(oApp.getClass().getName());
					// The class name printed just above shows what the element was if this cast
					// fails.
					D4wAppCalendarSelectUtil su = (D4wAppCalendarSelectUtil)oApp;
					D4wAppCalendarAppClientBean app = su.getD4wAppCalendarAppClientBean();
					System.err.println(app.getAnyFolderPath());
					System.err.println("Owner      : " + app.getOwner().getName());
					System.err.println("ACL        : " + app.getAcl().getName());
					System.err.println("Calendar   : " + app.getAppCalendar().getName());
					app.getD4wAppCalendarFeedback();
					app.getD4wAppCalendarInvitation();
					app.getD4wAppCalendarUserApp(user);
				}
			} catch (Exception e) {
				// Any failure in the loop, such as a failed cast or a null owner, ACL or calendar,
				// ends the loop and goes to handleException instead of to the caller.
				ExceptionUtils.handleException(e);
			}
		}
	}

	public static void main(String[] args) {
		System.err.println("Hallo");
		SessionController sessionController = null;
		try {
			new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName("roi");
			credential.setPassWord("PASSWORD");
			credential.setModulInfo("MoveApp");
			sessionController = SessionController.connect(credential);
			MoveUserFromAppCalendarToAppCalendar moveUserFromAppCalendarToAppCalendar = new MoveUserFromAppCalendarToAppCalendar(sessionController);
			String calendarFrom = "/valdator/roi/AppCalendar/Beispielkunde Kalender/Beispielkunde Kalender";
			String calendarTo = "/valdator/roi/AppCalendar/Beispielfirma/Beispielfirma Kalender";
			String username = "max.mustermann";
			moveUserFromAppCalendarToAppCalendar.move(calendarFrom, calendarTo, username);
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Disconnect errors are swallowed, so the closing message still prints after a failed
			// run.
			if (sessionController != null) {
				try { sessionController.disconnect(); } catch (Exception ee) {}
			}
		}
		System.err.println("Ende Programm");
	}

}
