/*
 * Command-line driver that connects a SessionController with the system user from RoiProperties
 * and makes sure a calendar named MyTestCalendar exists under /Home/roi/MyFiles. Only when that
 * calendar had to be created, it fills it with single, repeating and generated appointments.
 * Calendars and appointments are created through session facades that are given a folder,
 * attributes and system options and then sent create(). Lookups go through the one
 * SessionController the instance holds. Afterwards main reads the calendar back through
 * D4wAppCalendarUtils, as a week grid for 2 to 8 February 2004 and as a day list for 3 February
 * 2004, and prints both to standard error before disconnecting in a finally block.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarSelectUtil;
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
import valdator.roi.ejb.common.SessionController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class TestD4wAppCalendar {

  /**
   * Shared session used by every lookup and facade call in this class; only the constructor sets
   * it.
   */
  private SessionController sessionController = null;

  public TestD4wAppCalendar(SessionController sessionController) {
    super();
    this.sessionController = sessionController;
  }

  private SessionController getSessionController() {
    return this.sessionController;
  }

  /**
   * Creates the calendar only when nothing is found at destinationFolder/nameCalendar, so a second
   * run with the same arguments changes nothing; the display values are stored as Integer
   * attributes.
   */
  public void createD4wAppCalendar(String nameCalendar, String destinationFolder, int defaultDisplayStartTime, int defaultDisplayEndTime, int defaultDisplayTimeStep, int AppCalendarType) throws Exception {

    D4wAppCalendarClientBean calendar = getD4wAppCalendar(nameCalendar, destinationFolder);
    if (calendar == null) {
      // The folder path has to resolve to a FolderObjectClientBean, because any other object type
      // at that path makes this cast throw ClassCastException.
      FolderObjectClientBean destinationFolderObject = (FolderObjectClientBean) this.getSessionController().findGlobalObjectByPath(destinationFolder);

      D4wAppCalendarSessionFacade facade = new D4wAppCalendarSessionFacade(this.getSessionController());
      facade.setWithTransaction(true);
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
   * Deletes the calendar at destinationFolder/nameCalendar when one is found; a missing calendar
   * is silently ignored.
   */
  public void deleteD4wAppCalendar(String nameCalendar, String destinationFolder) throws Exception {
    D4wAppCalendarClientBean calendar = getD4wAppCalendar(nameCalendar, destinationFolder);
    if (calendar != null) {
      calendar.delete();
    }
  }

  /**
   * Builds the path by joining folder and name with a single slash, so a folder given with a
   * trailing slash yields a double slash; a null lookup result passes through the cast unchanged,
   * and callers treat it as "not found".
   */
  public D4wAppCalendarClientBean getD4wAppCalendar(String nameCalendar, String destinationFolder) throws Exception {
    D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) this.getSessionController().findGlobalObjectByPath(destinationFolder + "/" + nameCalendar);
    return calendar;

  }

  /**
   * Queries the fixed calendar for the appointments of user d4wdemo_gl on one day and prints only
   * how many were found.
   */
  public void test() throws Exception {
    DirectoryUserObjectClientBean user1 = this.getSessionController().getUserByName("d4wdemo_gl");
    DirectoryUserObjectClientBean user2 = this.getSessionController().getUserByName("d4wdemo_vb");

    D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) this.getSessionController().findGlobalObjectByPath("/Home/roi/MyFiles/MyFirstAppCalendar");

    D4wAppCalendarUtils dacu = new D4wAppCalendarUtils(this.sessionController, "/Home/roi/MyFiles/MyFirstAppCalendar");
    // GregorianCalendar months are zero-based, so (2005, 8, 19) is 19 September 2005 at midnight
    // local time.
    Date tag = new GregorianCalendar(2005, 8, 19, 0, 0, 0).getTime();
    DirectoryUserObjectClientBean[] users = new DirectoryUserObjectClientBean[1];
    users[0] = user1;

    Vector v = dacu.getAppointments(tag, users);

    System.err.println("Gefunden : " + v.size());
  }

  /**
   * Parses text such as 2005.01.31 13:15:00 in the default time zone; text that cannot be parsed
   * with this pattern makes parse throw a ParseException.
   */
  public Date getDate(String myDate) throws Exception {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    return sdf.parse(myDate);
  }

  /**
   * Creates anzApp appointments of appLengthInHour hours each, the first at startDate and each
   * later one offsetDay days after the previous start, all with d4wdemo_gl as creator and invitee.
   */
  public void createD4wAppCalendarApp(D4wAppCalendarClientBean calendar, Date startDate, int offsetDay, int appLengthInHour, int anzApp) throws Exception {
    for (int i = 0; i < anzApp; i++) {
      // Splits the length into whole days and leftover hours; for example 26 hours gives anzDate 1
      // and anzHouer 2, and the lenient GregorianCalendar rolls an hour above 23 into the next
      // day.
      int anzDate = (appLengthInHour / 24);
      int anzHouer = (appLengthInHour % 24);
      // Rebuilt from the deprecated Date getters (year stored minus 1900, month zero-based), so
      // the seconds and milliseconds of startDate are dropped and the fields are read in the
      // default time zone.
      Date endDate = new GregorianCalendar(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate() + anzDate, startDate.getHours() + anzHouer, startDate.getMinutes(), 0).getTime();
      // Passes appointment type 0, repeat type 0 and new Date(0), the epoch, as repeat end date,
      // together with fixed invitation text and reminder state "1".
      this.createD4wAppCalendarApp(calendar, startDate, endDate, 0, 0, new Date(0), "invitationDescription", new String[] { "d4wdemo_gl" }, "d4wdemo_gl", "1");
      // Only the day field moves by offsetDay while hour and minute are kept, so with offsetDay 1
      // successive appointments start at the same clock time on successive days.
      startDate = new GregorianCalendar(startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate() + offsetDay, startDate.getHours(), startDate.getMinutes(), 0).getTime();
    }
  }

  /**
   * Creates one appointment in calendar through a facade with transactions switched on, setting
   * name and owner, the date and repeat attributes, and passing invitation text, invitees,
   * reminder state and creator as system options.
   */
  public void createD4wAppCalendarApp(D4wAppCalendarClientBean calendar, Date appStartDate, Date appEndDate, int appTyp, int appRepeatType, Date appRepeatEndDate, String invitationDescription, String[] addToUser, String creator, String reminderStateFromCreator) throws Exception {

    // The creator's user name is resolved to the owner attribute, and the same string is also
    // passed on below as the creator option.
    DirectoryUserObjectClientBean owner = sessionController.getUserByName(creator);

    D4wAppCalendarAppSessionFacade facade = new D4wAppCalendarAppSessionFacade(this.getSessionController());
    facade.setWithTransaction(true);
    facade.setDestinationFolder(calendar);
    // Name-with-id mode is switched on, and the name set below carries an $$ID$$ token after the
    // class name instead of a fixed name.
    facade.setNameWithId(true);

    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAppCalendarAppClientBean.CLASS_NAME + "_$$ID$$.txt");
    facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, owner);

    facade.setAttribute("APPTYP", new Integer(appTyp));
    facade.setAttribute("APPSTARTDATE", appStartDate);
    facade.setAttribute("APPENDDATE", appEndDate);
    facade.setAttribute("APPREPEATTYPE", new Integer(appRepeatType));
    facade.setAttribute("APPREPEATENDDATE", appRepeatEndDate);
    // The calendar serves both as destination folder and as the value of the APPCALENDAR
    // attribute.
    facade.setAttribute("APPCALENDAR", calendar);

    facade.setSystemOption("D4wAppCalendarInvitationDescription", invitationDescription);
    facade.setSystemOption("AddUserTo_D4wAppCalendarApp", addToUser);
    facade.setSystemOption("ReminderStateFromCreator_D4wAppCalendarApp", reminderStateFromCreator);
    facade.setSystemOption("CreatorFrom_D4wAppCalendarApp", creator);

    facade.create();
  }

  /**
   * Every element of v has to be a D4wAppCalendarSelectUtil, otherwise the cast throws
   * ClassCastException; for each one, the dates and repeat settings stored in the wrapped bean are
   * printed next to the util's own start, end, row count and time step.
   */
  public void printAppointments(Vector v) throws Exception {
    System.err.println("Gefundene Termine : " + v.size());
    if (v.size() > 0) {
      int len = v.size();
      for (int i = 0; i < len; i++) {
        D4wAppCalendarSelectUtil util = (D4wAppCalendarSelectUtil) v.elementAt(i);
        D4wAppCalendarAppClientBean bean = util.getD4wAppCalendarAppClientBean();
        System.err.println("------(" + i + ")----------");
        System.err.println("StartDate      bean :" + bean.getAppStartDate());
        System.err.println("EndDate        bean :" + bean.getAppEndDate());
        System.err.println("RepeateType    bean :" + bean.getAppRepeatType());
        System.err.println("RepeateEndDate bean :" + bean.getAppRepeatEndDate());
        System.err.println("StartDate      util :" + util.getStartDate());
        System.err.println("EndDate        util :" + util.getEndDate());
        System.err.println("RowCount       util :" + util.getRowCount());
        System.err.println("Timestep       util :" + util.getTimestep());
        System.err.println("----------------");
      }
    }
  }

  public static void main(String[] args) {
    System.err.println("Start");
    SessionController sessionController = null;
    try {

      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      // Logs in with the system user name and password read from RoiProperties.
      credential.setUserName(rp.getRoiSystemUser());
      credential.setPassWord(rp.getRoiSystemPassword());
      credential.setModulInfo("TestAppointments");

      sessionController = SessionController.connect(credential);

      TestD4wAppCalendar testD4wAppCalendar = new TestD4wAppCalendar(sessionController);

      String nameCalendar = "MyTestCalendar";
      String destinationFolder = "/Home/roi/MyFiles";
      D4wAppCalendarClientBean calendar = testD4wAppCalendar.getD4wAppCalendar(nameCalendar, destinationFolder);
      // Everything in this block runs only when the calendar had to be created, so the
      // appointments are added once; later runs just read and print.
      if (calendar == null) {

        // display range 06:00 - 20:00 in seconds, 30 minute steps
        int defaultDisplayStartTime = 21600;
        int defaultDisplayEndTime = 72000;
        int defaultDisplayTimeStep = 60 * 30;
        int AppCalendarType = 0;

        testD4wAppCalendar.createD4wAppCalendar(nameCalendar, destinationFolder, defaultDisplayStartTime, defaultDisplayEndTime, defaultDisplayTimeStep, AppCalendarType);
        // Looked up again after creation so that calendar holds the stored bean instead of null.
        calendar = testD4wAppCalendar.getD4wAppCalendar(nameCalendar, destinationFolder);

        Date appStartDate = null;
        Date appEndDate = null;
        int appTyp = 0;
        int appRepeatType = 0;
        Date appRepeatEndDate = null;
        String invitationDescription = null;
        String[] addToUser = null;
        String creator = null;
        String reminderStateFromCreator = null;

        appStartDate = testD4wAppCalendar.getDate("2005.01.31 13:15:00");
        appEndDate = testD4wAppCalendar.getDate("2005.01.31 14:15:00");
        appTyp = 1;
        appRepeatType = 0;
        // Parsed in the local time zone, so this equals new Date(0) only where the zone offset is
        // zero.
        appRepeatEndDate = testD4wAppCalendar.getDate("1970.01.01 00:00:00");
        invitationDescription = "Hier steht der Einladungstext";
        addToUser = new String[] { "d4wdemo_gl" };
        creator = "d4wdemo_gl";
        reminderStateFromCreator = "1";

        testD4wAppCalendar.createD4wAppCalendarApp(calendar, appStartDate, appEndDate, appTyp, appRepeatType, appRepeatEndDate, invitationDescription, addToUser, creator,
            reminderStateFromCreator);

        appStartDate = testD4wAppCalendar.getDate("2004.01.31 13:15:00");
        appEndDate = testD4wAppCalendar.getDate("2004.01.31 14:15:00");
        appTyp = 1;
        // The same one-hour slot a year earlier, with repeat type 2 and a repeat end of 1 January
        // 2005; the next block uses repeat type 3 with an end in 2007.
        appRepeatType = 2;
        appRepeatEndDate = testD4wAppCalendar.getDate("2005.01.01 00:00:00");
        invitationDescription = "Hier steht der Einladungstext";
        addToUser = new String[] { "d4wdemo_gl" };
        creator = "d4wdemo_gl";
        reminderStateFromCreator = "1";

        testD4wAppCalendar.createD4wAppCalendarApp(calendar, appStartDate, appEndDate, appTyp, appRepeatType, appRepeatEndDate, invitationDescription, addToUser, creator,
            reminderStateFromCreator);

        appStartDate = testD4wAppCalendar.getDate("2005.01.31 13:15:00");
        appEndDate = testD4wAppCalendar.getDate("2005.01.31 14:15:00");
        appTyp = 1;
        appRepeatType = 3;
        appRepeatEndDate = testD4wAppCalendar.getDate("2007.01.01 00:00:00");
        invitationDescription = "Hier steht der Einladungstext";
        addToUser = new String[] { "d4wdemo_gl" };
        creator = "d4wdemo_gl";
        reminderStateFromCreator = "1";

        testD4wAppCalendar.createD4wAppCalendarApp(calendar, appStartDate, appEndDate, appTyp, appRepeatType, appRepeatEndDate, invitationDescription, addToUser, creator,
            reminderStateFromCreator);

        // Month 1 is February, so these eight single appointments all fall on 3 February 2004 and
        // overlap at 07:00, 11:00 and 12:00 with lengths of one to three hours, inside the ranges
        // the week and day views read below.
        Date startDate = new GregorianCalendar(2004, 1, 3, 7, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 2, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 7, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 1, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 11, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 3, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 11, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 1, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 12, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 2, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 12, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 3, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 12, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 2, 1);

        startDate = new GregorianCalendar(2004, 1, 3, 12, 0, 0).getTime();
        testD4wAppCalendar.createD4wAppCalendarApp(calendar, startDate, 1, 1, 1);

        // Deprecated constructor with year minus 1900 and zero-based month: 1 January 2005 at
        // 09:15 local time.
        Date start = new Date(105, 0, 1, 9, 15);
        // Only repeat type and repeat end are reset here; appTyp, invitation text, invitees,
        // creator and reminder state keep the values of the third appointment above.
        appRepeatType = 0;
        appRepeatEndDate = testD4wAppCalendar.getDate("1970.01.01 00:00:00");
        int k = 0;
        // k takes i/2 on even i and keeps that value for the next odd i, and start moves forward k
        // days on each pass, so i 0 and 1 land on 1 January, i 2 and 3 on 2 and 3 January, and i 4
        // and 5 on 5 and 7 January, with the gaps widening.
        for (int i = 0; i < 100; i++) {
          if (i % 2 == 0)
            k = (i / 2);

          // The shift is in fixed 24-hour steps of milliseconds, not calendar days, so across a
          // daylight-saving change the local start time moves by an hour.
          start = new Date(start.getTime() + (k * 24L * 60 * 60 * 1000));
          appStartDate = start;
          // Each generated appointment lasts 30 minutes.
          appEndDate = new Date(start.getTime() + (60 * 1000 * 30));
          System.err.println("Start : " + appStartDate);
          System.err.println("End   : " + appEndDate);
          System.err.println("--------------------------");
          testD4wAppCalendar.createD4wAppCalendarApp(calendar, appStartDate, appEndDate, appTyp, appRepeatType, appRepeatEndDate, invitationDescription, addToUser, creator,
              reminderStateFromCreator);
        }
      }

      System.err.println("\n\n------ Woche ------------");
      // Week view: fetch the user's appointments in the range, sort them, keep those in the range,
      // then turn the result into a boolean grid using the calendar's display step, start time and
      // end time, each step feeding the next.
      D4wAppCalendarUtils dacu = new D4wAppCalendarUtils(sessionController, calendar);
      DirectoryUserObjectClientBean[] users = new DirectoryUserObjectClientBean[1];
      users[0] = sessionController.getUserByName("d4wdemo_gl");

      Date startDate = new GregorianCalendar(2004, 1, 2, 0, 0, 0).getTime();
      Date endDate = new GregorianCalendar(2004, 1, 8, 0, 0, 0).getTime();

      Vector vApp = dacu.getAppointments(startDate, endDate, users);
      Vector vSort = dacu.getSortedAppointments(vApp, startDate, endDate);
      Vector v = dacu.getAppointmentsFromDate(vSort, startDate, endDate);

      // v can be null here, which is printed as zero appointments.
      System.err.println("\nStart : " + startDate + "\n" + "End   : " + endDate + "\nAnzahl Termine : " + (v == null ? 0 : v.size()));

      System.err.println("------------------");
      boolean[][] bArrx = dacu.getWeekAppointmentsArray(v, startDate, endDate, calendar.getDefaultDisplayTimeStep(), calendar.getDefaultDisplayStartTime(), calendar
          .getDefaultDisplayEndTime());

      // Prints one line per grid row, using the width of row 0 for every row; an empty grid prints
      // nothing.
      for (int y = 0; y < bArrx.length; y++) {
        String sx = "";
        for (int x = 0; x < bArrx[0].length; x++) {
          sx += (bArrx[y][x] + " ");
        }
        System.err.println(sx);
      }
      System.err.println("------------------");

      System.err.println("\n\n------ Tag ------------");

      D4wAppCalendarUtils dacu1 = new D4wAppCalendarUtils(sessionController, calendar);
      DirectoryUserObjectClientBean[] users1 = new DirectoryUserObjectClientBean[1];
      users1[0] = sessionController.getUserByName("d4wdemo_gl");

      Date startDate1 = new GregorianCalendar(2004, 1, 3, 0, 0, 0).getTime();
      Date endDate1 = new GregorianCalendar(2004, 1, 4, 0, 0, 0).getTime();

      // Each returned bean carries its time, read through transientGetActualTime, and an array of
      // cells. Every cell's class name is printed, and only appointment cells and empty cells
      // print span, type and width.
      AppCalendarDisplayDayBean[] al = dacu1.getCalendarDisplayListForDay(startDate1, endDate1, calendar, users1, null);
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
              System.err.println("x:" + x + ", " + oo.getClass().getName());
              if (oo instanceof AppCalendarAppointmentBean) {
                AppCalendarAppointmentBean acab = (AppCalendarAppointmentBean) oo;
                System.err.println("StartDate   : " + acab.transientGetAppStartDate());
                System.err.println("EndDate     : " + acab.transientGetAppEndDate());
                System.err.println("ColSpan     : " + acab.getColSpan());
                System.err.println("ColType     : " + acab.getColType());
                System.err.println("ColumnWidth : " + acab.getColumnWidth());
              } else if (oo instanceof AppCalendarAppointmentEmptyBean) {
                AppCalendarAppointmentEmptyBean empty = (AppCalendarAppointmentEmptyBean) oo;
                System.err.println("ColSpan     : " + empty.getColSpan());
                System.err.println("ColType     : " + empty.getColType());
                System.err.println("ColumnWidth : " + empty.getColumnWidth());
              }
            }
          }
        }

      }

      System.err.println("------------------");
    } catch (Exception e) {
      e.printStackTrace(System.err);
    } finally {
      // Disconnect runs whenever a session was opened, and any exception it throws is swallowed.
      if (sessionController != null)
        try {
          sessionController.disconnect();
        } catch (Exception eIgnore) {
        }
    }

    System.err.println("Ende Programm");
  }
}
