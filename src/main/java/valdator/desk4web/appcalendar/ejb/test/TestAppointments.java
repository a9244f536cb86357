/*
 * Command-line check that connects with the system credentials and asks the calendar utilities for
 * one user's appointments on a fixed day, in a calendar addressed by path. It prints how many
 * appointments were found. main builds the session, runs test and disconnects in its finally
 * block.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class TestAppointments {
	
	private SessionController sessionController = null;
	
	public TestAppointments(SessionController asessionController) {
		this.sessionController = asessionController;
	}
	
    private SessionController getSessionController() {
        return sessionController;
    }

	public void test() throws Exception {
		DirectoryUserObjectClientBean user1 = getSessionController().getUserByName("d4wdemo_gl");
		getSessionController().getUserByName("d4wdemo_vb");
		D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean)getSessionController().findGlobalObjectByPath("/Home/roi/MyFiles/MyFirstAppCalendar");
		D4wAppCalendarUtils dacu = new D4wAppCalendarUtils(sessionController, "/Home/roi/MyFiles/MyFirstAppCalendar");
		// GregorianCalendar counts months from 0, so 8 is September: the day is 19 September 2005
		// at 00:00:00 local time.
		Date tag = new GregorianCalendar(2005, 8, 19, 0, 0, 0).getTime();
		DirectoryUserObjectClientBean[] users = new DirectoryUserObjectClientBean[1];
		users[0] = user1;
		// Uses the getAppointments overload that takes a single date, with a one-element array
		// holding the first user looked up; a null result would make the size call throw.
		Vector v = dacu.getAppointments(tag, users);
		System.err.println("Gefunden : " + v.size());	
	}
	
	public static void main(String[] args) {
		System.err.println("Hallo");
		SessionController sessionController = null;
		try {
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestAppointments");
			sessionController = SessionController.connect(credential);
			TestAppointments testAppointments = new TestAppointments(sessionController);
			testAppointments.test();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			if (sessionController != null) {
				try { sessionController.disconnect(); } catch (Exception ee) {}
			}
		}
		System.err.println("Ende Programm");
	}

}
