/*
 * Integration check for the calendar utilities that runs inside one transaction. It creates a test
 * calendar if one is missing and adds a repeating appointment. It then prints the day view for one
 * date and the appointment's next occurrence after the current time, and aborts the transaction at
 * the end. main connects with the system credentials from RoiProperties, runs test and
 * disconnects. The calendar name, folder and display defaults are fields that test passes to
 * createD4wAppCalendar; getD4wAppCalendar then resolves the same path, createD4wAppCalendarApp
 * builds the appointment through a session facade, and getDate turns fixed timestamp strings into
 * Dates.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarAppSessionFacade;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarSessionFacade;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBase;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentEmptyBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayDayBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestAppCalendarUtils {
	
	private SessionController sessionController = null;
	/**
	 * Together with destinationFolder this forms the calendar path
	 * /agorum/roi/Files/d4wdemo/Entwicklung/TestCal.
	 */
	private String nameCalendar = "TestCal";
	private String destinationFolder = "/agorum/roi/Files/d4wdemo/Entwicklung";
	
    /**
     * Display times count seconds after midnight: 3600 * 6 = 21600 and 3600 * 20 = 72000, and the
     * step of 1800 seconds is 30 minutes.
     */
    private int defaultDisplayStartTime = 3600 * 6;  // Default ab Uhr = Anzeige ab 06:00 Uhr
    private int defaultDisplayEndTime = 3600 * 20;   // Default bis Uhr = Anzeige bis 20:00 Uhr
    private int defaultDisplayTimeStep = 1800;       // Default Zeitschritte = Anzeige im Halbstundentakt
	/**
	 * Passed unchanged as the APPCALENDARTYPE attribute when the calendar is created.
	 */
	private int AppCalendarType = 0;
	
	public TestAppCalendarUtils(SessionController asessionController) {
		this.sessionController = asessionController;
	}
	
    private SessionController getSessionController() {
        return sessionController;
    }
	
	/**
	 * Creation is skipped when getD4wAppCalendar finds something at the path, so repeated runs
	 * reuse the existing calendar and leave its stored display settings as they were.
	 */
	public void createD4wAppCalendar(String nameCalendar, String destinationFolder, 
						int defaultDisplayStartTime, int defaultDisplayEndTime, int defaultDisplayTimeStep, int AppCalendarType) throws Exception {
		D4wAppCalendarClientBean calendar = getD4wAppCalendar(nameCalendar, destinationFolder);
		if (calendar == null) {
			// If the destination path holds an object that is not a folder, this cast throws a
			// ClassCastException.
			FolderObjectClientBean destinationFolderObject = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(destinationFolder);
			D4wAppCalendarSessionFacade facade = new D4wAppCalendarSessionFacade(sessionController);
			facade.setWithTransaction(true);
			// Calendar an richtiger Stelle anlegen
    		facade.setDestinationFolder(destinationFolderObject);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, nameCalendar);
			facade.setAttribute("DEFAULTDISPLAYSTARTTIME", new Integer(defaultDisplayStartTime));
			facade.setAttribute("DEFAULTDISPLAYENDTIME", new Integer(defaultDisplayEndTime));
			facade.setAttribute("DEFAULTDISPLAYTIMESTEP", new Integer(defaultDisplayTimeStep));
			facade.setAttribute("APPCALENDARTYPE", new Integer(AppCalendarType));
			facade.create();
		}		
	}
	
	/**
	 * The path is destinationFolder + "/" + nameCalendar; createD4wAppCalendar treats a null
	 * result as "not there yet", and an object of another type at the path makes the cast throw.
	 */
	public D4wAppCalendarClientBean getD4wAppCalendar(String nameCalendar, String destinationFolder) throws Exception {
		D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean)getSessionController().findGlobalObjectByPath(destinationFolder + "/" + nameCalendar);
		return calendar;
	}
	public void test() throws Exception {
		RoiTransactionHandler rth = null;
		try {
			// Transaktionshandling
			rth = new RoiTransactionHandler();
			// The transaction begins before the calendar is created, so the abort in the finally
			// block covers both the calendar and the appointment.
			rth.begin();

			createD4wAppCalendar(nameCalendar, destinationFolder, defaultDisplayStartTime, defaultDisplayEndTime, defaultDisplayTimeStep, AppCalendarType);
			D4wAppCalendarClientBean calendar = getD4wAppCalendar(nameCalendar, destinationFolder);
			D4wAppCalendarUtils dacu = new D4wAppCalendarUtils(sessionController, calendar);
			
			Date appStartDate = null;
			Date appEndDate = null;
			int appTyp = 0;
			int appRepeatType = 0;
			Date appRepeatEndDate = null;
			String invitationDescription = null;
			String[] addToUser = null;
			String creator = null;
			String reminderStateFromCreator = null;
			
			// The appointment runs on 31 January 2005 from 13:15 to 14:15, with type 1 and repeat
			// type 1 until 1 January 2010. The creator is also the only user added, and the
			// reminder value travels as the string 600.
			appStartDate = getDate("2005.01.31 13:15:00");
			appEndDate = getDate("2005.01.31 14:15:00");
			appTyp = 1;
			appRepeatType = 1;
			appRepeatEndDate = getDate("2010.01.01 00:00:00");
			invitationDescription = "Hier steht der Einladungstext";
			addToUser = new String[]{"d4wdemo_gl"};
			creator = "d4wdemo_gl";
			reminderStateFromCreator = "600";

			// The same user as the creator; this user filters both the day view and the next-date
			// lookup.
			DirectoryUserObjectClientBean user = sessionController.getUserByName("d4wdemo_gl");
			D4wAppCalendarAppClientBean appointment = createD4wAppCalendarApp(calendar, appStartDate, appEndDate, 
				appTyp, appRepeatType, appRepeatEndDate, invitationDescription, addToUser, creator, reminderStateFromCreator);
				
			// Captured before the day-view query and later used as the start for
			// getNextDateFromAppointment, so the next date is computed from the time of the run,
			// not from 2005.
			Date startDate = new Date();
			// The day view spans 00:00:00 to 23:59:59 on 31 January 2005, which contains the 13:15
			// appointment; the last argument is null.
			AppCalendarDisplayDayBean[] al = dacu.getCalendarDisplayListForDay(getDate("2005.01.31 00:00:00"), getDate("2005.01.31 23:59:59"), calendar
											, new DirectoryUserObjectClientBean[]{user}, null);
			if (al != null) {
				int lenY = al.length;
				for (int y = 0; y < lenY; y++) {
					AppCalendarDisplayDayBean acddb = al[y];
					AppCalendarAppointmentBase[] alApp = acddb.getAppointments();
					System.err.println("-------------------------------------------" + acddb.transientGetActualTime());
					if (alApp != null) {
						int lenB = alApp.length;
						for (int x = 0; x < lenB; x++) {
							Object oo = alApp[x];
							// Only filled appointment cells print their times and column layout;
							// empty-slot beans fall into the empty branch and print nothing.
							if (oo instanceof AppCalendarAppointmentBean) {
								AppCalendarAppointmentBean acab = (AppCalendarAppointmentBean)oo;
								System.err.println("StartDate   : " + acab.transientGetAppStartDate());
								System.err.println("EndDate     : " + acab.transientGetAppEndDate());
								System.err.println("ColSpan     : " + acab.getColSpan());
								System.err.println("ColType     : " + acab.getColType());
								System.err.println("ColumnWidth : " + acab.getColumnWidth());
							} else if (oo instanceof AppCalendarAppointmentEmptyBean) {
							}
						}
					}
				}
			}
			
			System.err.println("------------------");
			Date nextdate = dacu.getNextDateFromAppointment(appointment, startDate, user);
			System.err.println("Nextdate : " + nextdate);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Test-Daten nicht festschreiben
			try {
				// abort runs whether the steps above succeeded or threw, and its own exceptions
				// are swallowed so they cannot hide the original stack trace.
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			} catch (Exception ee) {}
		}
	}

	/**
	 * Parses with the pattern yyyy.MM.dd HH:mm:ss in the default time zone. Input in another shape
	 * throws ParseException, and default lenient parsing rolls values such as 2005.02.30 forward
	 * into March.
	 */
	public Date getDate(String myDate) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss"); 
		return sdf.parse(myDate);
	}
	
	/**
	 * Resolves creator to the owner object, fills a new facade with the appointment attributes and
	 * system options, and returns the created bean. The creator name is used twice, as the owner
	 * object and as the CreatorFrom system option string.
	 */
	public D4wAppCalendarAppClientBean createD4wAppCalendarApp(D4wAppCalendarClientBean calendar, Date appStartDate, Date appEndDate,
			int appTyp, int appRepeatType, Date appRepeatEndDate, String invitationDescription, 
			String[] addToUser, String creator, String reminderStateFromCreator) throws Exception {
		DirectoryUserObjectClientBean owner = sessionController.getUserByName(creator);
		D4wAppCalendarAppSessionFacade facade = new D4wAppCalendarAppSessionFacade(sessionController);
		facade.setWithTransaction(true);
		// Termin im Kalender anlegen
		facade.setDestinationFolder(calendar);
		// Naming with id is switched on, and the name is the class name followed by the $$ID$$
		// token and .txt.
		facade.setNameWithId(true);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAppCalendarAppClientBean.CLASS_NAME + "_$$ID$$.txt");			
		facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, owner);
		facade.setAttribute("APPTYP", new Integer(appTyp));
		facade.setAttribute("APPSTARTDATE", appStartDate);
		facade.setAttribute("APPENDDATE", appEndDate);
		facade.setAttribute("APPREPEATTYPE", new Integer(appRepeatType));
		facade.setAttribute("APPREPEATENDDATE", appRepeatEndDate);
		facade.setAttribute("APPCALENDAR", calendar);
		// These system options carry the invitation text, the users to add, the reminder value and
		// the creator name alongside the stored attributes.
		facade.setSystemOption("D4wAppCalendarInvitationDescription", invitationDescription);
		facade.setSystemOption("AddUserTo_D4wAppCalendarApp", addToUser);
		facade.setSystemOption("ReminderStateFromCreator_D4wAppCalendarApp", reminderStateFromCreator);
		facade.setSystemOption("CreatorFrom_D4wAppCalendarApp", creator);
		return (D4wAppCalendarAppClientBean)facade.create();
	}

	/**
	 * Credentials come from the system user and password in RoiProperties; disconnect runs in
	 * finally, and its errors are ignored.
	 */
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
			TestAppCalendarUtils testAppCalendarUtils = new TestAppCalendarUtils(sessionController);
			testAppCalendarUtils.test();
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
