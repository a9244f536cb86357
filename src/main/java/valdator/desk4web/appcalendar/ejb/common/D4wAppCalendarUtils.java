/*
 * Loads calendar appointments through a search query, expands recurring ones into sorted per-day
 * entries and lays them out as day, week and month display beans, with date helpers for weeks,
 * months and n-th weekdays. Each instance holds a session, a current calendar with start and end
 * times read from its settings, and a login user. A constructor or setD4wCalendar picks the
 * calendar, and the login user must be set through setLoginUser or getNextDateFromAppointment
 * before entries are converted to beans. The usual path is getAppointments, then
 * getSortedAppointments, then getAppointmentsFromDate and getCalendarAppointmentBean, and then a
 * layout method such as getMaxColspan or getCalendarDisplayListForWeek.
 */
package valdator.desk4web.appcalendar.ejb.common;

import valdator.commons.string.StringUtils;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBase;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentEmptyBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayDayBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayMonthBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayWeekBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarFilterBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarMonthColsBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarWeekColsBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a utils class. It calculates e.g. appointment date ranges from
 * recurrences.
 */
public class D4wAppCalendarUtils {

    /**
     * Calendar used by the overloads that take no calendar and by getTasks; it is replaced through
     * setD4wCalendar.
     */
    private D4wAppCalendarClientBean d4wCalendar = null;
    /**
     * offsetStart and offsetEnde hold the start and end times from the calendar settings; they are
     * refreshed only when setD4wCalendar receives a non-null calendar, not when the login user
     * changes.
     */
    @SuppressWarnings("unused")
    private int offsetStart = 0;
    private int offsetEnde = 0;
    /**
     * Session used for every lookup and search; constructors store it before loading the calendar
     * because the path and id lookups go through it.
     */
    private SessionController sessionController = null;
    /**
     * User for whom settings are loaded and access is checked when converting entries; it stays
     * null until setLoginUser or getNextDateFromAppointment assigns it.
     */
    private DirectoryUserObjectClientBean loginUser = null;

    /**
     * Constructor
     * 
     * @param sessionController
     *            A SessionController object.
     * @param calendarFullPath
     *            String with full path to the calendar
     * @throws Exception
     *             If the calendar cannot be loaded.
     */
    public D4wAppCalendarUtils(SessionController sessionController, String calendarFullPath) throws Exception {
        // The session must be set first, because setD4wCalendar(String) resolves the path through
        // it. loginUser is still null here, so the settings are loaded without a user.
        this.sessionController = sessionController;
        this.setD4wCalendar(calendarFullPath);
    }

    /**
     * Constructor
     * 
     * @param sessionController
     *            A SessionController object.
     * @param calendarId
     *            ID of the calendar
     * @throws Exception
     *             If the calendar cannot be loaded.
     */
    public D4wAppCalendarUtils(SessionController sessionController, Long calendarId) throws Exception {
        this.sessionController = sessionController;
        this.setD4wCalendar(calendarId);
    }

    /**
     * Constructor
     * 
     * @param sessionController
     *            A SessionController object.
     * @param d4wAppCalendar
     *            A bean object of this calendar.
     * @throws Exception
     *             If the calendar settings cannot be loaded.
     */
    public D4wAppCalendarUtils(SessionController sessionController, D4wAppCalendarClientBean d4wAppCalendar)
            throws Exception {
        this.sessionController = sessionController;
        this.setD4wCalendar(d4wAppCalendar);
    }

    /**
     * setD4wAppCalendar
     * 
     * @param path
     *            String with full path from the calendar.
     * @throws Exception
     *             If the calendar cannot be loaded.
     */
    public void setD4wCalendar(String path) throws Exception {
        try {
            // The lookup result is stored in the field before the bean overload runs, so a null
            // result clears the current calendar even though that overload skips null. A result of
            // another class throws ClassCastException, which goes to
            // ExceptionUtils.handleException like any other failure.
            this.d4wCalendar = (D4wAppCalendarClientBean) this.sessionController.findGlobalObjectByPath(path);
            this.setD4wCalendar(this.d4wCalendar);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * setD4wAppCalendar
     * 
     * @param d4wCalendar
     *            Calendar bean where the settings of the utils class will be
     *            loaded from
     * @throws Exception
     *             If the calendar settings cannot be loaded.
     */
    public void setD4wCalendar(D4wAppCalendarClientBean d4wCalendar) throws Exception {
        // A null calendar leaves the current calendar and both offsets unchanged.
        if (d4wCalendar != null) {
            this.d4wCalendar = d4wCalendar;
            AppCalendarSettingsUtils settingsUtils = new AppCalendarSettingsUtils();
            // Settings are read for the current loginUser, so calling setLoginUser afterwards does
            // not refresh offsetStart and offsetEnde; this method has to run again if they must
            // follow the new user.
            settingsUtils.loadSettings(d4wCalendar, this.loginUser);
            this.offsetStart = settingsUtils.getStartTime();
            this.offsetEnde = settingsUtils.getEndTime();
        }
    }

    /**
     * setD4wAppCalendar
     * 
     * @param id
     *            Long with ID of the calendar.
     * @throws Exception
     *             If the calendar cannot be loaded.
     *             
     * @see valdator.roi.ejb.client.beans.GlobalObjectClientBean#getId()
     */
    public void setD4wCalendar(Long id) throws Exception {
        try {
            // Same flow as the path overload, with the calendar looked up by its id; a null result
            // clears the field in the same way.
            this.d4wCalendar = (D4wAppCalendarClientBean) this.sessionController.getGlobalObjectById(id);
            this.setD4wCalendar(this.d4wCalendar);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    /**
     * getNextDateFromAppointment
     * 
     * @param appointment
     *            appointment to check
     * @param startDate
     *            Date where check from
     * @param user
     *            User which calendar will be checked
     * @return {@link Date} of the next appointment from given date
     * @throws Exception
     *             Some database or parameter exceptions.
     */
    public Date getNextDateFromAppointment(D4wAppCalendarAppClientBean appointment, Date startDate,
            DirectoryUserObjectClientBean user) throws Exception {
        Date dRet = null;
        // Returns null when no calendar is set, when the appointment is null or when no occurrence
        // is found.
        if (this.d4wCalendar != null && appointment != null) {
            Date endeDate;
            // Repeat type 0 is a single occurrence, the same split the search in getAppointments
            // makes; any other type is expanded over roughly the next year.
            if (appointment.getAppRepeatType() != 0) {
                // The window ends at midnight one year and one day after startDate's day; e.g. a
                // startDate at 14:00 gives an end at 00:00 of the day after the same day next
                // year.
                endeDate = new Date(startDate.getYear() + 1, startDate.getMonth(), startDate.getDate() + 1);
                // Side effect: the given user becomes the login user of this instance and is used
                // later for settings and bean conversion.
                this.loginUser = user;
                Vector<D4wAppCalendarSelectUtil> v = getAppointments(startDate, endeDate, this.d4wCalendar,
                        new DirectoryUserObjectClientBean[] { user }, appointment);
                // noFullDay is true, so the window keeps startDate's time of day instead of being
                // widened to midnight. Pieces come back ordered by start time, so the loop returns
                // the earliest piece starting at or after startDate.
                v = getSortedAppointments(v, startDate, endeDate, true);
                if (v != null && v.size() > 0) {
                    int len = v.size();
                    for (int i = 0; i < len; i++) {
                        D4wAppCalendarSelectUtil acs = v.elementAt(i);
                        dRet = acs.getStartDate();
                        if (dRet.getTime() >= startDate.getTime()) {
                            return dRet;
                        }
                    }
                }
            } else {
                // A single appointment counts only if it starts strictly after startDate, while
                // the repeating branch also accepts a start equal to startDate.
                Date d = appointment.getAppStartDate();
                if (d.getTime() > startDate.getTime()) {
                    dRet = d;
                }
            }
        }
        return dRet;
    }

    /**
     * getD4wAppCalendar
     * 
     * @return {@link D4wAppCalendarClientBean}
     */
    public D4wAppCalendarClientBean getD4wAppCalendarClientBean() {
        return this.d4wCalendar;
    }

    /**
     * getAppointments - returns the appointments of the given users between the
     * given dates.
     * 
     * @param startDate
     *            Start {@link Date}
     * @param endDate
     *            End {@link Date}
     * @param users
     *            Array of {@link DirectoryUserObjectClientBean} to search for.
     * @param filterBean
     *            {@link AppCalendarFilterBean} with filters for the returning
     *            data.
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     * @see getSortedAppointments
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getAppointments(Date startDate, Date endDate,
            DirectoryUserObjectClientBean[] users, AppCalendarFilterBean filterBean) {

        return this.getAppointments(startDate, endDate, this.getD4wAppCalendarClientBean(), users, null, filterBean);
    }

    /**
     * getAppointments - returns the appointments of the given users on the
     * given day.
     * 
     * @param tag
     *            {@link Date} of the day
     * @param users
     *            Array of {@link DirectoryUserObjectClientBean} to search for.
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     * @see getSortedAppointments
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getAppointments(Date tag, DirectoryUserObjectClientBean[] users) {
        // The day runs from 00:00 of tag up to, but not including, 00:00 of the next day, in the
        // local time zone the deprecated Date constructor uses.
        tag = new Date(tag.getYear(), tag.getMonth(), tag.getDate(), 0, 0, 0);
        Date tagEnd = new Date(tag.getYear(), tag.getMonth(), tag.getDate() + 1, 0, 0, 0);
        return this.getAppointments(tag, tagEnd, this.getD4wAppCalendarClientBean(), users, null, null);
    }

    /**
     * getAppointments - returns the appointments of the given users between the
     * given dates.
     * 
     * @param startDate
     *            Start {@link Date}
     * @param endDate
     *            End {@link Date}
     * @param users
     *            Array of {@link DirectoryUserObjectClientBean} to search for.
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     * @see getSortedAppointments
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getAppointments(Date startDate, Date endDate,
            DirectoryUserObjectClientBean[] users) {
        return this.getAppointments(startDate, endDate, this.getD4wAppCalendarClientBean(), users, null, null);
    }

    /**
     * getAppointments
     * 
     * @param startDate
     * @param endDate
     * @param d4wCalendar
     * @param users
     * @param appointmentOnly
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getAppointments(Date startDate, Date endDate,
            D4wAppCalendarClientBean d4wCalendar, DirectoryUserObjectClientBean[] users,
            D4wAppCalendarAppClientBean appointmentOnly) {
        return this.getAppointments(startDate, endDate, d4wCalendar, users, appointmentOnly, null);
    }

    /**
     * getAppointments
     * 
     * @param startDate
     *            Start {@link Date}
     * @param endDate
     *            End {@link Date}
     * @param d4wCalendar
     *            the {@link D4wAppCalendarClientBean}
     * @param users
     *            Array of {@link DirectoryUserObjectClientBean} to search for.
     * @param appointmentOnly
     *            just returns 1 result: this one
     * @param filterBean
     *            {@link AppCalendarFilterBean} with filters for the returning
     *            data.
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getAppointments(Date startDate, Date endDate,
            D4wAppCalendarClientBean d4wCalendar, DirectoryUserObjectClientBean[] users,
            D4wAppCalendarAppClientBean appointmentOnly, AppCalendarFilterBean filterBean) {

        // Never returns null: the result is empty when nothing matches or when a failure happens
        // before any entry is added.
        Vector<D4wAppCalendarSelectUtil> vRet = new Vector<D4wAppCalendarSelectUtil>();

        System.err.println("Appointments - Search: ");
        System.err.println("StartDate     : " + startDate);
        System.err.println("EndDate       : " + endDate);

        String[] usersFilter = null;
        boolean filterAppTypes = false;
        boolean appTypesAll = false;
        int[] appTypesFilter = null;
        int[] internalTypesFilter = null;
        // Filters apply only when the filter bean is present and active; empty user, type or
        // internal type arrays count as no filter.
        if (filterBean != null && filterBean.getIsActive()) {
            if (filterBean.getFilterUsers()) {
                if (filterBean.getUsers() != null && filterBean.getUsers().length > 0) {
                    usersFilter = filterBean.getUsers();
                }
            }
            filterAppTypes = filterBean.getFilterAppTypes();
            if (filterAppTypes) {
                appTypesAll = filterBean.getAppTypesAll();
                if (filterBean.getAppTypes() != null && filterBean.getAppTypes().length > 0) {
                    appTypesFilter = filterBean.getAppTypes();
                }
            }
            if (filterBean.getInternalTypes() != null && filterBean.getInternalTypes().length > 0) {
                internalTypesFilter = filterBean.getInternalTypes();
            }
        }

        GlobalObjectClientBean[] lo = null;
        try {
            // A null calendar throws here, and the method returns an empty vector through the
            // catch.
            int calendarType = d4wCalendar.getAppCalendarType();
            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, D4wAppCalendarAppClientBean.CLASS_NAME,
                    D4wAppCalendarUserAppClientBean.CLASS_NAME, D4wAppCalendarClientBean.CLASS_NAME });
            // The clause calls read as a postfix expression: joins and conditions are pushed in
            // order, and each setSearchClauseAND or setSearchClauseOR combines the two terms
            // before it. Here the object, appointment and user-appointment classes are joined,
            // with user-appointment rows linked to their appointment through APPCALENDARAPP.
            sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, D4wAppCalendarAppClientBean.CLASS_NAME, null);
            sc.setJoin(D4wAppCalendarAppClientBean.CLASS_NAME, null, D4wAppCalendarUserAppClientBean.CLASS_NAME,
                    "APPCALENDARAPP");
            sc.setSearchClauseAND();
            // Calendar type 1 restricts the search to appointments of the given calendar only; no
            // owner condition is added later, and every owner of each found appointment is
            // returned.
            if (calendarType == 1) {
                sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPCALENDAR", d4wCalendar, false);
                sc.setSearchClauseAND();
            } else {
                // For other types the appointment's calendar is joined and calendars of type 1 are
                // excluded, so the owner conditions below pick the users' appointments from all
                // remaining calendars; the two ANDs fold the join and the type check into the
                // running condition.
                sc.setJoin(D4wAppCalendarAppClientBean.CLASS_NAME, "APPCALENDAR",
                        D4wAppCalendarClientBean.CLASS_NAME, D4wAppCalendarClientBean.ID_ATTRIBUTE);
                sc.setAttributeNOT_EQUAL(D4wAppCalendarClientBean.CLASS_NAME, "APPCALENDARTYPE", new Integer(1),
                        false);
                sc.setSearchClauseAND();
                sc.setSearchClauseAND();
            }
            // Internal types are ORed together, e.g. [0, 1] gives (type = 0 OR type = 1). Without
            // a filter only internal type 0 is searched, which the internal type 1 entries read by
            // getTasks do not match.
            if (internalTypesFilter != null) {
                int lenIT = internalTypesFilter.length;
                for (int i = 0; i < lenIT; i++) {
                    sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPINTERNALTYPE",
                            new Integer(internalTypesFilter[i]), false);
                    if (i > 0) {
                        sc.setSearchClauseOR();
                    }
                }
            } else {
                sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPINTERNALTYPE", new Integer(0),
                        false);
            }

            sc.setSearchClauseAND();

            // Appointment types are ORed the same way and ANDed in only when type filtering is on
            // and not all types are allowed; appTypesFilter is only set for a non-empty array, so
            // lenAT is above zero whenever this branch runs.
            if (filterAppTypes && !appTypesAll && appTypesFilter != null) {
                int lenAT = appTypesFilter.length;
                for (int i = 0; i < lenAT; i++) {
                    sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPTYP",
                            new Integer(appTypesFilter[i]), false);
                    if (i > 0) {
                        sc.setSearchClauseOR();
                    }
                }
                if (lenAT > 0) {
                    sc.setSearchClauseAND();
                }
            }

            // Restricts the search to one appointment, which getNextDateFromAppointment relies on.
            if (appointmentOnly != null) {
                sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ID_ATTRIBUTE,
                        appointmentOnly, false);
                sc.setSearchClauseAND();
            }

            // Builds (start < endDate AND end > startDate AND repeat type = 0) OR (repeat type > 0
            // AND repeat end > startDate AND start < endDate) and ANDs it in: single appointments
            // must overlap the range, and repeating ones must begin before its end and keep
            // repeating past its start. The exact occurrences are computed later by fillInRepeat.
            sc.setAttributeLESS_THAN(D4wAppCalendarAppClientBean.CLASS_NAME, "APPSTARTDATE", endDate, false);

            sc.setAttributeGREATER_THAN(D4wAppCalendarAppClientBean.CLASS_NAME, "APPENDDATE", startDate, false);
            sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPREPEATTYPE", new Integer("0"), false);
            sc.setSearchClauseAND();
            sc.setSearchClauseAND();
            sc.setAttributeGREATER_THAN(D4wAppCalendarAppClientBean.CLASS_NAME, "APPREPEATTYPE", new Integer("0"),
                    false);
            sc.setAttributeGREATER_THAN(D4wAppCalendarAppClientBean.CLASS_NAME, "APPREPEATENDDATE", startDate,
                    false);
            sc.setAttributeLESS_THAN(D4wAppCalendarAppClientBean.CLASS_NAME, "APPSTARTDATE", endDate, false);
            sc.setSearchClauseAND();
            sc.setSearchClauseAND();
            sc.setSearchClauseOR();
            sc.setSearchClauseAND();
            // Ids of all requested owners; after the search it keeps only the user-appointment
            // rows of those users.
            Hashtable<Long, String> userHash = new Hashtable<Long, String>();

            // Owner conditions are ORed and then ANDed in, e.g. users [a, b] and filter user c
            // give ((a OR b) OR c). Filter users are looked up by name, and their OR is added once
            // the id set holds more than one id, so a first filter user after no users stands
            // alone.
            if (calendarType != 1) {
                if (users != null) {
                    int lenU = users.length;
                    for (int i = 0; i < lenU; i++) {
                        userHash.put(users[i].getId(), "");
                        sc.setAttributeEQUAL(D4wAppCalendarUserAppClientBean.CLASS_NAME, "APPOWNER", users[i], false);
                        if (i > 0) {
                            sc.setSearchClauseOR();
                        }
                    }
                }
                if (usersFilter != null) {
                    int lenU = usersFilter.length;
                    for (int i = 0; i < lenU; i++) {
                        DirectoryUserObjectClientBean user = sessionController.getUserByName(usersFilter[i]);
                        userHash.put(user.getId(), "");
                        sc.setAttributeEQUAL(D4wAppCalendarUserAppClientBean.CLASS_NAME, "APPOWNER", user, false);
                        if (userHash.size() > 1) {
                            sc.setSearchClauseOR();
                        }
                    }
                }
                sc.setSearchClauseAND();
            }
            // The query orders by start and end date, but the Hashtable below does not keep that
            // order; ordered entries come from getSortedAppointments.
            sc.setSortSpezification(
                    new String[] { D4wAppCalendarAppClientBean.CLASS_NAME, D4wAppCalendarAppClientBean.CLASS_NAME },
                    new String[] { "APPSTARTDATE", "APPENDDATE" },
                    new int[] { 2, 0 });
            sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
            System.err.println(sc.getSQL());
            lo = sc.getItems();
            // The join can return the same appointment more than once, so only the first object
            // per id is kept.
            if (lo != null) {
                Hashtable<Long, D4wAppCalendarAppClientBean> appHash = new Hashtable<Long, D4wAppCalendarAppClientBean>();
                int len = lo.length;
                for (int i = 0; i < len; i++) {
                    D4wAppCalendarAppClientBean appointment = (D4wAppCalendarAppClientBean) lo[i];
                    Long appId = appointment.getId();
                    if (!appHash.containsKey(appId)) {
                        appHash.put(appId, appointment);
                    }
                }
                // Hashtable key enumeration has no defined order, so the order of the returned
                // entries is arbitrary.
                Enumeration appEnum = appHash.keys();
                while (appEnum.hasMoreElements()) {
                    Long appId = (Long) appEnum.nextElement();
                    D4wAppCalendarAppClientBean appointment = appHash.get(appId);

                    // Each appointment yields one entry per matching owner, so an appointment
                    // shared by two requested users appears twice with different owners.
                    D4wAppCalendarUserAppClientBean[] userApps = appointment.getAllD4wAppCalendarUserApp();
                    if (userApps != null) {
                        int userAppLen = userApps.length;
                        for (int i = 0; i < userAppLen; i++) {
                            // Calendar type 1 keeps every owner; other types keep only owners
                            // whose id is in userHash.
                            if (calendarType == 1 || userHash.containsKey(userApps[i].getAppOwner().getId())) {
                                D4wAppCalendarSelectUtil acs = new D4wAppCalendarSelectUtil();
                                acs.setD4wAppCalendarAppClientBean(appointment);
                                acs.setOwner((DirectoryUserObjectClientBean) userApps[i].getAppOwner());
                                vRet.addElement(acs);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the vector is still returned with whatever was added.
            e.printStackTrace();
        }
        return vRet;
    }

    /**
     * getTasks
     * 
     * @param users
     * @return a {@link Vector} with all {@link D4wAppCalendarSelectUtil}
     */
    @SuppressWarnings("unchecked")
    public Vector<D4wAppCalendarSelectUtil> getTasks(DirectoryUserObjectClientBean[] users) {

        // Returns the internal type 1 entries of this instance's calendar owned by the given
        // users, with no date range; users must be non-null because its length is read. Clause
        // building, duplicate removal and the per-owner expansion follow getAppointments, and the
        // query sort is again lost in the Hashtable.
        Vector<D4wAppCalendarSelectUtil> vRet = new Vector<D4wAppCalendarSelectUtil>();
        GlobalObjectClientBean[] go = null;
        try {
            SearchClass sc = new SearchClass(this.sessionController);
            sc.setBindOn();
            sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, D4wAppCalendarAppClientBean.CLASS_NAME,
                    D4wAppCalendarUserAppClientBean.CLASS_NAME });
            sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, D4wAppCalendarAppClientBean.CLASS_NAME, null);
            sc.setJoin(D4wAppCalendarAppClientBean.CLASS_NAME, null, D4wAppCalendarUserAppClientBean.CLASS_NAME,
                    "APPCALENDARAPP");
            sc.setSearchClauseAND();
            sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPCALENDAR",
                    this.getD4wAppCalendarClientBean(), false);
            sc.setSearchClauseAND();
            sc.setAttributeEQUAL(D4wAppCalendarAppClientBean.CLASS_NAME, "APPINTERNALTYPE", new Integer(1), false);
            sc.setSearchClauseAND();

            Hashtable<Long, String> userHash = new Hashtable<Long, String>();
            int lenU = users.length;
            for (int i = 0; i < lenU; i++) {
                userHash.put(users[i].getId(), "");
                sc.setAttributeEQUAL(D4wAppCalendarUserAppClientBean.CLASS_NAME, "APPOWNER", users[i], false);
                if (i > 0) {
                    sc.setSearchClauseOR();
                }
            }
            sc.setSearchClauseAND();
            sc.setSortSpezification(new String[] { D4wAppCalendarAppClientBean.CLASS_NAME },
                    new String[] { "APPSTARTDATE" },
                    new int[] { 0 });
            sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
            System.err.println(sc.getSQL());
            go = sc.getItems();
            if (go != null) {
                Hashtable<Long, D4wAppCalendarAppClientBean> appHash = new Hashtable<Long, D4wAppCalendarAppClientBean>();
                int len = go.length;
                for (int i = 0; i < len; i++) {
                    D4wAppCalendarAppClientBean appointment = (D4wAppCalendarAppClientBean) go[i];
                    Long appId = appointment.getId();
                    if (!appHash.containsKey(appId)) {
                        appHash.put(appId, appointment);
                    }
                }

                Enumeration appEnum = appHash.keys();
                while (appEnum.hasMoreElements()) {
                    Long appId = (Long) appEnum.nextElement();
                    D4wAppCalendarAppClientBean appointment = appHash.get(appId);

                    D4wAppCalendarUserAppClientBean[] userApps = appointment.getAllD4wAppCalendarUserApp();
                    if (userApps != null) {
                        int userAppLen = userApps.length;
                        for (int i = 0; i < userAppLen; i++) {
                            if (userHash.containsKey(userApps[i].getAppOwner().getId())) {

                                D4wAppCalendarSelectUtil acs = new D4wAppCalendarSelectUtil();
                                acs.setD4wAppCalendarAppClientBean(appointment);
                                acs.setOwner((DirectoryUserObjectClientBean) userApps[i].getAppOwner());
                                vRet.addElement(acs);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vRet;
    }

    /**
     * getWeekAppointmentsArray
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param startDate
     *            the start {@link Date} of the Week
     * @param endDate
     *            the end {@link Date} of the Week
     * @param timeStep
     *            Time step for the intervals in seconds
     * @param startTime
     *            Start time in seconds
     * @param endTime
     *            End time in seconds
     * @return Array of boolean Arrays with all occupied intervals
     */
    public boolean[][] getWeekAppointmentsArray(Vector<D4wAppCalendarSelectUtil> vector, Date startDate, Date endDate,
            int timeStep, int startTime, int endTime) {
        // Marks the occupied time slots of one week: rows are slots and the seven columns are the
        // days from startDate on. Hours are cut to whole hours, e.g. timeStep 1800, startTime
        // 28800 and endTime 64800 give 2 slots per hour, 10 hours, maxTproT = 20 slots and offset
        // = 16 slots before the visible start.
        int maxTproH = 3600 / timeStep;
        startTime = startTime / 3600;
        endTime = endTime / 3600;
        int anzStunden = endTime - startTime;
        int maxTproT = maxTproH * anzStunden;
        int offset = startTime * maxTproH;
        startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0, 0, 0);
        endDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate(), 0, 0, 0);
        // Row 0 collects time before the start hour, rows 1 to maxTproT are the visible slots, and
        // the last row collects time after the end hour; with the numbers above that is 22 rows.
        boolean[][] bRetArr = new boolean[maxTproT + 2][7];
        int max = 0;
        for (int i = 0; i < maxTproT + 2; i++) {
            for (int j = 0; j < 7; j++) {
                bRetArr[i][j] = false;
            }
        }
        // Midnights of the seven days starting at startDate; an entry belongs to column j when its
        // start day equals hDate[j].
        Date[] hDate = new Date[7];
        for (int i = 0; i < 7; i++) {
            hDate[i] = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate() + i);
        }
        int len = vector.size();
        for (int i = 0; i < len; i++) {
            D4wAppCalendarSelectUtil acs = vector.elementAt(i);
            Date acsStartDate = acs.getStartDate();
            int x = -1;
            // Only the start day decides the column, and entries starting outside the seven days
            // are skipped; pieces from getSortedAppointments are already cut at day boundaries.
            Date hxDate = new Date(acsStartDate.getYear(), acsStartDate.getMonth(), acsStartDate.getDate());
            for (int j = 0; j < 7; j++) {
                if (hxDate.getTime() == hDate[j].getTime()) {
                    x = j;
                    break;
                }
            }

            if (x >= 0) {
                // orgTime is the start of the visible hours on the entry's day.
                long orgTime = hDate[x].getTime() + (startTime * 3600 * 1000);
                long acsStart = acsStartDate.getTime();
                acsStart = acsStart / 1000;
                acsStart = acsStart * 1000;
                // Start and end are cut to whole seconds, and the start is rounded down to a
                // multiple of timeStep milliseconds counted from the epoch.
                long acsStartAbs = acsStart - acsStart % (timeStep * 1000);
                long acsEnde = acs.getEndDate().getTime();
                acsEnde = acsEnde / 1000;
                acsEnde = acsEnde * 1000;
                long diff = acsEnde - acsStartAbs;
                // diff is the number of slots rounded up, e.g. 09:10 to 10:00 with 30-minute steps
                // counts from 09:00, when 09:00 lies on a step boundary, and gives 2.
                if (((diff % (timeStep * 1000)) > 0)) {
                    diff = (diff / (timeStep * 1000)) + 1;
                } else {
                    diff = diff / (timeStep * 1000);
                }
                // An entry starting before the visible hours takes row 0 plus the visible slots it
                // reaches. E.g. 07:00 to 09:00 with the numbers above: diff 4 minus 2 slots before
                // 08:00 plus 1 gives 3, covering row 0, 08:00 and 08:30; one ending before 08:00
                // takes only row 0.
                if (acsStart < orgTime) {
                    if (acsEnde < orgTime) {
                        diff = 1;
                    } else {
                        diff = diff - ((orgTime - acsStart) / (timeStep * 1000)) + 1;
                    }
                }

                // Row of the start is the slots since midnight minus offset plus one, e.g. 09:00
                // gives 18 - 16 + 1 = 3; earlier starts clamp to row 0.
                long start = acsStart - hDate[x].getTime();
                start = start / (timeStep * 1000);
                start = start - offset;
                start = start + 1;
                if (start < 0) {
                    start = 0;
                }
                // The long values are turned into int through their decimal text. ende is
                // exclusive, and both bounds are clamped into the array so that late or long
                // entries stop in the last row.
                int ende = new Integer(start + "").intValue() + new Integer(diff + "").intValue();
                int myStart = new Integer(start + "").intValue();
                if (myStart > (maxTproT + 1)) {
                    myStart = maxTproT + 1;
                }
                if (ende > (maxTproT + 2)) {
                    ende = maxTproT + 2;
                }
                if (ende < 0) {
                    ende = 1;
                }
                for (int j = myStart; j < ende; j++) {
                    bRetArr[j][x] = true;
                }
            }
        }
        return bRetArr;
    }

    /**
     * getCalendarDisplayListForWeek
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param startDate
     *            the start {@link Date} of the Week
     * @param endDate
     *            the end {@link Date} of the Week
     * @param timeStep
     *            Time step for the intervals in seconds
     * @param startTime
     *            Start time in seconds
     * @param endTime
     *            End time in seconds
     * @param appointments
     *            Array of the appointments, in the same order as the
     *            entries of the vector.
     * @return all intervals of the week with their dates, one column per day
     *         from Monday on.
     */
    public AppCalendarDisplayWeekBean[] getCalendarDisplayListForWeek(Vector<D4wAppCalendarSelectUtil> vector,
            Date startDate, Date endDate, int timeStep, int startTime, int endTime,
            AppCalendarAppointmentBean[] appointments) {

        // Builds the same slot rows as getWeekAppointmentsArray, but as beans: each row carries
        // its time and seven day columns, and each entry is placed with the same row arithmetic,
        // its cells marked first, middle or last.
        int maxTproH = 3600 / timeStep;
        startTime = startTime / 3600;
        endTime = endTime / 3600;
        int startTimeSec = startTime * 3600;
        int anzStunden = endTime - startTime;
        int maxTproT = maxTproH * anzStunden;
        int offset = startTime * maxTproH;
        startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate(), 0, 0, 0);
        endDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate(), 0, 0, 0);

        AppCalendarDisplayWeekBean[] rowsBean;
        rowsBean = new AppCalendarDisplayWeekBean[maxTproT + 2];

        // Row times are built on today's midnight, not on startDate, so only their time of day is
        // meaningful; the columns carry the real dates.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        for (int i = 0; i < (maxTproT + 2); i++) {
            rowsBean[i] = new AppCalendarDisplayWeekBean();
            long actMs = 0;

            // Row 0 stands for time before the start hour and is flagged first; the last row
            // stands for time after the end hour and is flagged last.
            if (i == 0) {
                rowsBean[i].setFirstRow(true);
            } else if (i == (maxTproT + 1)) {
                rowsBean[i].setLastRow(true);
            }

            if (i > 0) {
                // Row i from 1 on starts at startTimeSec + (i - 1) * timeStep seconds, e.g. 08:30
                // for i = 2 with an 08:00 start and 30-minute steps; row 0 keeps offset 0.
                actMs = (startTimeSec + (timeStep * (i - 1))) * 1000;
            }

            Date d = new Date(calendar.getTime().getTime() + actMs);
            rowsBean[i].transientSetActualTime(d);

            AppCalendarWeekColsBean[] columnsBean;
            columnsBean = new AppCalendarWeekColsBean[7];

            for (int j = 0; j < 7; j++) {
                GregorianCalendar cloneDate = new GregorianCalendar();
                cloneDate.setTime(startDate);
                // Column j is moved within startDate's week to Calendar weekday 2 + j,
                // Calendar.MONDAY being 2, and then shifted by the row offset. The day index x
                // used below counts from startDate instead, so both match when startDate is a
                // Monday.
                cloneDate.set(GregorianCalendar.DAY_OF_WEEK, 2 + j);
                Date acDate = new Date(cloneDate.getTime().getTime() + actMs);

                columnsBean[j] = new AppCalendarWeekColsBean();
                columnsBean[j].transientSetActualDate(acDate);
            }
            rowsBean[i].setColumns(columnsBean);
        }

        Date[] hDate = new Date[7];
        for (int i = 0; i < 7; i++) {
            hDate[i] = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate() + i);
        }
        int len = vector.size();
        for (int i = 0; i < len; i++) {
            D4wAppCalendarSelectUtil acs = vector.elementAt(i);
            Date acsStartDate = acs.getStartDate();
            int x = -1;
            Date hxDate = new Date(acsStartDate.getYear(), acsStartDate.getMonth(), acsStartDate.getDate());
            for (int j = 0; j < 7; j++) {
                if (hxDate.getTime() == hDate[j].getTime()) {
                    x = j;
                    break;
                }
            }

            if (x >= 0) {
                long orgTime = hDate[x].getTime() + (startTime * 3600 * 1000);
                long acsStart = acsStartDate.getTime();
                acsStart = acsStart / 1000;
                acsStart = acsStart * 1000;
                long acsStartAbs = acsStart - acsStart % (timeStep * 1000);
                long acsEnde = acs.getEndDate().getTime();

                acsEnde = acsEnde / 1000;
                acsEnde = acsEnde * 1000;
                long diff = acsEnde - acsStartAbs;
                if (((diff % (timeStep * 1000)) > 0)) {
                    diff = (diff / (timeStep * 1000)) + 1;
                } else {
                    diff = diff / (timeStep * 1000);
                }
                if (acsStart < orgTime) {
                    if (acsEnde < orgTime) {
                        diff = 1;
                    } else {
                        diff = diff - ((orgTime - acsStart) / (timeStep * 1000)) + 1;
                    }
                }

                long start = acsStart - hDate[x].getTime();
                start = start / (timeStep * 1000);
                start = start - offset;
                start = start + 1;
                if (start < 0) {
                    start = 0;
                }
                int ende = new Integer(start + "").intValue() + new Integer(diff + "").intValue();
                int myStart = new Integer(start + "").intValue();
                if (myStart > (maxTproT + 1)) {
                    myStart = maxTproT + 1;
                }
                if (ende > (maxTproT + 2)) {
                    ende = maxTproT + 2;
                }
                if (ende < 0) {
                    ende = 1;
                }

                for (int j = myStart; j < ende; j++) {
                    // appointments must be parallel to vector: entry i of the vector is shown with
                    // bean i.
                    AppCalendarAppointmentBean appBean = appointments[i];

                    // The bean is listed only in the cell of its first row; later rows are only
                    // flagged. A cell already in the middle of another entry keeps its middle flag
                    // and gets no first flag.
                    if (j == myStart) {
                        AppCalendarAppointmentBean[] appList = rowsBean[j].getColumns()[x].getAppointment();

                        if (appList == null) {
                            appList = new AppCalendarAppointmentBean[1];
                            appList[0] = appBean;
                        } else {
                            int lenG = appList.length;

                            AppCalendarAppointmentBean[] newAppList;
                            newAppList = new AppCalendarAppointmentBean[lenG + 1];
                            for (int g = 0; g < lenG; g++) {
                                newAppList[g] = appList[g];
                            }
                            newAppList[lenG] = appBean;

                            appList = newAppList;
                        }

                        rowsBean[j].getColumns()[x].setAppointment(appList);

                        if (rowsBean[j].getColumns()[x].getMiddle() == false) {
                            rowsBean[j].getColumns()[x].setFirst(true);
                            rowsBean[j].getColumns()[x].setLast(false);

                        }
                    }
                    // A one-row entry ends up flagged both first and last.
                    if ((j == ende - 1) && rowsBean[j].getColumns()[x].getMiddle() == false) {
                        rowsBean[j].getColumns()[x].setLast(true);
                    }
                    // Inner rows are marked middle, which clears first and last even if another
                    // entry had set them there.
                    if (j != ende - 1 && j != myStart) {
                        rowsBean[j].getColumns()[x].setMiddle(true);
                        rowsBean[j].getColumns()[x].setFirst(false);
                        rowsBean[j].getColumns()[x].setLast(false);
                    }
                    // Every covered cell is marked filled, including cells whose entry is listed
                    // in an earlier row.
                    rowsBean[j].getColumns()[x].setFilled(true);
                }
            }
        }
        return rowsBean;
    }

    /**
     * getCalendarDisplayListForMonth
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param startDate
     *            the start {@link Date} of the Month
     * @param endDate
     *            the end {@link Date} of the Month
     * @param timeStep
     *            Time step for the intervals in seconds
     * @param startTime
     *            Start time in seconds
     * @param endTime
     *            End time in seconds
     * @param appointments
     *            Array from all appointments in that month. Need just if you
     *            want to get more information than only the date in the
     *            returned Array.
     * @return 6 rows of 7 day columns of the month, starting on Monday.
     */
    public AppCalendarDisplayMonthBean[] getCalendarDisplayListForMonth(Vector<D4wAppCalendarSelectUtil> vector,
            Date startDate, Date endDate, int timeStep, int startTime, int endTime,
            AppCalendarAppointmentBean[] appointments) {
        // Builds a 6 by 7 grid for startDate's month with weeks starting on Monday; of the
        // parameters only startDate and the appointments array shape the result, appointments
        // being matched to days by the calendar date of their start.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(startDate);

        int year = gc.get(GregorianCalendar.YEAR);
        int month = gc.get(GregorianCalendar.MONTH) + 1;
        int days = getDaysInMonth(month, year);
        // first is the number of leading empty cells, e.g. 2 when the month starts on a Wednesday;
        // six rows fit even a 31-day month starting on a Sunday, which ends in cell 36 of 42.
        int first = getFirstDayInMonth(month, year);

        int count = 0;
        int wholeCount = 0;

        AppCalendarDisplayMonthBean[] rowBeans;
        rowBeans = new AppCalendarDisplayMonthBean[6];

        for (int y = 0; y < 6; y++) {
            rowBeans[y] = new AppCalendarDisplayMonthBean();
            AppCalendarMonthColsBean[] columnBeans;
            columnBeans = new AppCalendarMonthColsBean[7];

            for (int x = 0; x < 7; x++) {
                columnBeans[x] = new AppCalendarMonthColsBean();
                // count is the number of days placed so far, so count + 1 is the day number of
                // this cell.
                GregorianCalendar actDate = new GregorianCalendar(year, month - 1, count + 1, 0, 0, 0);
                columnBeans[x].transientSetActualDate(new Date(0));
                // Cells outside the month keep date 0 and filled false.
                columnBeans[x].setFilled(false);

                // wholeCount counts all cells so far, count only the days already placed.
                if (wholeCount >= first && count < days) {
                    columnBeans[x].transientSetActualDate(actDate.getTime());
                    columnBeans[x].setFilled(true);
                    ArrayList<AppCalendarAppointmentBean> apps = new ArrayList<AppCalendarAppointmentBean>();
                    // Each day scans the whole array, so the work grows with 42 times its length;
                    // appointments of another month are never matched.
                    if (appointments != null) {
                        int len = appointments.length;
                        for (int i = 0; i < len; i++) {
                            GregorianCalendar tmpDate = new GregorianCalendar();
                            tmpDate.setTime(appointments[i].transientGetStartDate());
                            if (tmpDate.get(GregorianCalendar.YEAR) == actDate.get(GregorianCalendar.YEAR)
                                    && tmpDate.get(GregorianCalendar.MONTH) == actDate.get(GregorianCalendar.MONTH)
                                    && tmpDate.get(GregorianCalendar.DAY_OF_MONTH) == actDate
                                            .get(GregorianCalendar.DAY_OF_MONTH)) {
                                apps.add(appointments[i]);
                            }
                        }
                    }

                    // A day without appointments gets null rather than an empty array.
                    AppCalendarAppointmentBean[] appsTemp = null;
                    if (apps.size() > 0) {
                        int len = apps.size();
                        appsTemp = new AppCalendarAppointmentBean[len];
                        for (int i = 0; i < len; i++) {
                            appsTemp[i] = apps.get(i);
                        }
                    }
                    columnBeans[x].setAppointment(appsTemp);
                    count++;
                }
                wholeCount++;
            }
            rowBeans[y].setColumns(columnBeans);
        }

        return rowBeans;
    }

    /**
     * getDaysInMonth - Returns the number of days of a month.
     * 
     * @param month
     * @param year
     * @return number of days
     */
    public int getDaysInMonth(int month, int year) {
        int days = 0;
        // month runs from 1 to 12 here, unlike Date and Calendar, which count from 0; any other
        // value gives 0.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            days = 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            days = 30;
        } else if (month == 2) {
            if (isLeapYear(year)) {
                days = 29;
            } else {
                days = 28;
            }
        }
        return (days);
    }

    /**
     * isLeapYear - checks if it is a leap year
     * 
     * @param year
     * @return true if year is a leap year
     */
    public boolean isLeapYear(int year) {
        // Gregorian rule, e.g. 1900 is not a leap year and 2000 is.
        if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * get number of weekday of first day in month
     * 
     * @param month
     * @param year
     * @return number of weekday of first day in month (0 = Monday, 6 = Sunday)
     */
    public int getFirstDayInMonth(int month, int year) {
        GregorianCalendar gc = new GregorianCalendar(year, month - 1, 1);
        System.err.println(gc.getTime());
        int dayOfWeek = gc.get(GregorianCalendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2; moving Sunday to 8 makes Monday 0 and
        // Sunday 6 after subtracting 2.
        if (dayOfWeek == 1) {
            dayOfWeek = 8;
        }
        return (dayOfWeek - 2);
    }

    /**
     * getMaxColspan - Sets number of Time Steps as String[].
     * <table>
     * <tr>
     * <td width=100>___T_</td>
     * <td>Start-Time</td>
     * </tr>
     * <tr>
     * <td>___t_</td>
     * <td>Afterwards</td>
     * </tr>
     * <tr>
     * <td>Blank ... other Termin</td>
     * </table>
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param tag
     *            Date of the Day
     * @param timeStep
     *            Time step for the intervals in seconds
     * @param startTime
     *            Start time in seconds
     * @param endTime
     *            End time in seconds
     * @return one String per interval, all padded to the maximal number of
     *         columns
     */
    public String[] getMaxColspan(Vector<D4wAppCalendarSelectUtil> vector, Date tag, int timeStep, int startTime,
            int endTime) {
        // Encodes the layout of one day as one string per slot row, with the row arithmetic of
        // getWeekAppointmentsArray: T marks the row where an entry starts, t each further row it
        // covers, and _ an empty column. The column of each T is its row's length at that moment,
        // so the vector should be sorted by start for the T's, read in row order, to follow the
        // vector's order.
        int maxTproH = 3600 / timeStep;
        startTime = startTime / 3600;
        endTime = endTime / 3600;
        int offset = startTime * maxTproH;
        int anzStunden = endTime - startTime;
        int maxTproT = maxTproH * anzStunden;
        // tag and startTag are both tag's midnight; entries belong to the day when their start's
        // midnight equals it.
        tag = new Date(tag.getYear(), tag.getMonth(), tag.getDate());
        Date startTag = new Date(tag.getYear(), tag.getMonth(), tag.getDate(), 0, 0, 0);
        @SuppressWarnings("unused")
        Date endTag = new Date(tag.getYear(), tag.getMonth(), tag.getDate(), 0, 0, 0);
        String[] sArr = new String[maxTproT + 2];
        int max = 0;
        for (int i = 0; i < maxTproT + 2; i++) {
            sArr[i] = "";
        }
        int len = vector.size();
        for (int i = 0; i < len; i++) {
            D4wAppCalendarSelectUtil acs = vector.elementAt(i);
            Date startDate = acs.getStartDate();

            startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
            long orgTime = startDate.getTime() + (startTime * 3600 * 1000);
            if (startDate.getTime() == tag.getTime()) {
                long acsStart = acs.getStartDate().getTime();
                acsStart = acsStart / 1000;
                acsStart = acsStart * 1000;
                long acsStartAbs = acsStart - acsStart % (timeStep * 1000);
                long acsEnde = acs.getEndDate().getTime();
                acsEnde = acsEnde / 1000;
                acsEnde = acsEnde * 1000;
                long diff = acsEnde - acsStartAbs;
                if (((diff % (timeStep * 1000)) > 0)) {
                    diff = (diff / (timeStep * 1000)) + 1;
                } else {
                    diff = diff / (timeStep * 1000);
                }
                if (acsStart < orgTime) {
                    if (acsEnde < orgTime) {
                        diff = 1;
                    } else {
                        diff = diff - ((orgTime - acsStart) / (timeStep * 1000)) + 1;
                    }
                }

                // Same start row as the week grid, counted from startTag; e.g. 09:30 with
                // 30-minute steps from 08:00 is 19 - 16 + 1 = 4.
                long start = acs.getStartDate().getTime() - startTag.getTime();
                start = start / (timeStep * 1000);
                start = start - offset;
                start = start + 1;
                if (start < 0) {
                    start = 0;
                }
                int ende = new Integer(start + "").intValue() + new Integer(diff + "").intValue();
                int pos = 0;
                int myStart = new Integer(start + "").intValue();
                if (myStart > (maxTproT + 1)) {
                    myStart = maxTproT + 1;
                }
                if (ende > (maxTproT + 2)) {
                    ende = maxTproT + 2;
                }
                if (ende < 0) {
                    ende = 1;
                }
                // Stores the slot count, taken before clamping, on the entry.
                acs.setRowCount(new Integer(diff + ""));
                // Example: 09:00-10:00 then 09:30-10:00 with 30-minute steps from 08:00. The first
                // writes T in row 3 and t in row 4; the second starts in row 4 at position 1,
                // making it tT, so max becomes 2 and row 3 is later padded to T_.
                for (int j = myStart; j < ende; j++) {
                    if (j == myStart) {
                        pos = sArr[j].length();
                        sArr[j] = sArr[j] + "T";
                        if (pos + 1 > max) {
                            max = pos + 1;
                        }
                    } else {
                        // Continuation rows are padded with _ up to the start row's column before
                        // t is added.
                        for (int k = sArr[j].length(); k < pos; k++) {
                            sArr[j] = sArr[j] + "_";
                        }
                        sArr[j] = sArr[j] + "t";
                    }
                }
            } else {
                // Entries of other days are removed from the caller's vector in place, and i is
                // stepped back so the element shifted into this slot is checked next.
                vector.removeElementAt(i);
                len--;
                i--;
            }
        }
        // Every row is padded to the widest row, so all strings end up max characters long.
        for (int i = 0; i < sArr.length; i++) {
            for (int k = sArr[i].length(); k < max; k++) {
                sArr[i] = sArr[i] + "_";
            }
        }
        return sArr;
    }

    /**
     * getSortedAppointments - Returns the sorted Appointments and fills up for
     * all recurrences an entry.
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param startDate
     *            Start-Date of the Day
     * @param endDate
     *            End-Date of the Day
     * @return sorted Vector
     * @throws Exception
     *             database and parameter exceptions
     */
    public Vector<D4wAppCalendarSelectUtil> getSortedAppointments(Vector<D4wAppCalendarSelectUtil> vector, Date startDate,
            Date endDate) throws Exception {

        boolean noFullDay = false;
        // Dates on the same calendar day are used as given; otherwise the range is widened to
        // whole days.
        if (startDate.getYear() == endDate.getYear() && startDate.getMonth() == endDate.getMonth()
                && startDate.getDate() == endDate.getDate()) {
            noFullDay = true;
        }
        return getSortedAppointments(vector, startDate, endDate, noFullDay);
    }

    /**
     * getSortedAppointments - Returns the sorted Appointments and fills up for
     * all recurrences an entry.
     * 
     * @param vector
     *            with the {@link D4wAppCalendarSelectUtil} Appointments
     * @param startDate
     *            Start-Date of the Day
     * @param endDate
     *            End-Date of the Day
     * @param noFullDay
     *            true, if the given dates are used as they are instead of
     *            whole days
     * @return sorted Vector
     * @throws Exception
     *             database and parameter exceptions
     */
    public Vector<D4wAppCalendarSelectUtil> getSortedAppointments(Vector<D4wAppCalendarSelectUtil> vector,
            Date startDate, Date endDate, boolean noFullDay) throws Exception {

        Vector<D4wAppCalendarSelectUtil> vRet = new Vector<D4wAppCalendarSelectUtil>();

        // Whole-day mode runs from startDate's midnight to endDate's midnight, so endDate's own
        // day is excluded; when both fall on one day the end moves one day on, e.g. a single day
        // becomes its 00:00 up to the next 00:00.
        if (!noFullDay) {
            startDate = new Date(startDate.getYear(), startDate.getMonth(), startDate.getDate());
            endDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate());

            if (endDate.getTime() == startDate.getTime()) {
                endDate = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate() + 1);
            }
        }

        for (int i = 0; i < vector.size(); i++) {
            D4wAppCalendarSelectUtil acs = vector.elementAt(i);

            D4wAppCalendarAppClientBean appointment = acs.getD4wAppCalendarAppClientBean();
            try {
                Date appointmentStart = appointment.getAppStartDate();
                Date appointmentEnd = appointment.getAppEndDate();
                DirectoryUserObjectClientBean owner = acs.getOwner();
                // Adds the base occurrence split into day pieces inside the range, and
                // fillInRepeat then adds the later occurrences. fillTerminInVector merges every
                // piece into vRet in order, whatever the input order is.
                vRet = this.splitAppointmentToDay(appointment, vRet, appointmentStart, appointmentEnd, startDate,
                        endDate, owner);
                if (appointment.getAppRepeatType() != 0) {
                    vRet = this.fillInRepeat(appointment, vRet, startDate, endDate, owner);
                }
            } catch (Exception e) {
                // A failing entry is handed to ExceptionUtils.handleException; the input vector
                // itself is not changed.
                ExceptionUtils.handleException(e);
            }
        }
        return (vRet);
    }

    /**
     * transformStartDate
     * 
     * @param tsDate
     *            Start {@link Date} of the Appointment
     * @param teDate
     *            End {@link Date} of the Appointment
     * @param type
     *            from repeat-Type
     * @param from
     *            Start {@link Date} of the calculated range
     * @param to
     *            End {@link Date} of the calculated range
     * @return {@link Date} of the appointment if it exists, null else
     */
    public Date transformStartDate(Date tsDate, Date teDate, int type, Date from, Date to) {
        Date dRet = null;
        Date start = null;
        Date end = null;
        // Finds the first occurrence of the repeat type whose span overlaps from to to, keeping
        // the appointment's time of day and duration, and returns null if none is found. Weekly,
        // monthly, yearly and weekday-of-month types start one period before from, so an
        // occurrence still running at from is found.
        switch (type) {
        case 1:
            // Daily: tries each of the next 365 days from from's day; e.g. a 09:00-09:30
            // appointment and from at 10:00 gives the next day's 09:00, because that day's
            // occurrence ends before from.
            for (int k = 0; k < 365; k++) {
                start = new Date(from.getYear(), from.getMonth(), from.getDate() + k, tsDate.getHours(),
                        tsDate.getMinutes(), tsDate.getSeconds());
                end = this.transformEndDate(start, tsDate, teDate);
                if (this.isTerminInBereich(start, end, from, to)) {
                    dRet = start;
                    break;
                }
            }
            break;
        case 2:
            // pos and pos1 are weekdays with 0 = Sunday, and anz is the days forward from from to
            // the appointment's weekday; e.g. from on a Wednesday (3) and a Monday appointment (1)
            // give 7 - 3 + 1 = 5, and minus 7 starts at the Monday two days before from.
            int pos = tsDate.getDay();
            int pos1 = from.getDay();
            int anz = 0;
            if (pos1 > pos) {
                anz = (7 - pos1) + pos;
            } else {
                anz = pos - pos1;
            }

            start = new Date(from.getYear(), from.getMonth(), from.getDate() + anz - 7, tsDate.getHours(),
                    tsDate.getMinutes(), tsDate.getSeconds());
            end = this.transformEndDate(start, tsDate, teDate);

            if (!this.isTerminInBereich(start, end, from, to)) {
                // At most two more weeks are tried, three candidates in all.
                for (int i = 0; i < 2; i++) {
                    start = new Date(start.getYear(), start.getMonth(), start.getDate() + 7, start.getHours(),
                            start.getMinutes(), start.getSeconds());
                    end = this.transformEndDate(start, tsDate, teDate);
                    if (this.isTerminInBereich(start, end, from, to)) {
                        dRet = start;
                        break;
                    }
                }
            } else {
                dRet = start;
            }
            break;

        case 3:
            try {
                // Monthly: the same day of month in the previous month, then up to two more
                // months. The deprecated Date constructor rolls an overflowing day on, so day 31
                // in a 30-day month becomes the next month's first, and later candidates go on
                // from there.
                start = new Date(from.getYear(), from.getMonth() - 1, tsDate.getDate(), tsDate.getHours(),
                        tsDate.getMinutes(), tsDate.getSeconds());
                end = this.transformEndDate(start, tsDate, teDate);

                if (!this.isTerminInBereich(start, end, from, to)) {
                    for (int i = 0; i < 2; i++) {
                        start = new Date(start.getYear(), start.getMonth() + 1, start.getDate(), start.getHours(),
                                start.getMinutes(), start.getSeconds());
                        end = this.transformEndDate(start, tsDate, teDate);
                        if (this.isTerminInBereich(start, end, from, to)) {
                            dRet = start;
                            break;
                        }
                    }
                } else {
                    dRet = start;
                }
            } catch (Exception e) {
            }
            break;

        case 4:
            try {
                // Yearly: the same month and day in the previous year, then up to two more years;
                // dRet is only set right before leaving, so a failure caught here leaves it null.
                start = new Date(from.getYear() - 1, tsDate.getMonth(), tsDate.getDate(), tsDate.getHours(),
                        tsDate.getMinutes(), tsDate.getSeconds());
                end = this.transformEndDate(start, tsDate, teDate);

                if (!this.isTerminInBereich(start, end, from, to)) {
                    for (int i = 0; i < 2; i++) {
                        start = new Date(start.getYear() + 1, start.getMonth(), start.getDate(), start.getHours(),
                                start.getMinutes(), start.getSeconds());
                        end = this.transformEndDate(start, tsDate, teDate);
                        if (this.isTerminInBereich(start, end, from, to)) {
                            dRet = start;
                            break;
                        }
                    }
                } else {
                    dRet = start;
                }
            } catch (Exception e) {
            }
            break;

        // n-th weekday of the month: hundreds = n, rest = weekday (0 = Sunday)
        case 100:
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 200:
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
        case 206:
        case 300:
        case 301:
        case 302:
        case 303:
        case 304:
        case 305:
        case 306:
        case 400:
        case 401:
        case 402:
        case 403:
        case 404:
        case 405:
        case 406:
            // E.g. type 203 gives Count 2 and Tag 3, the second Wednesday; Count is then made
            // zero-based for getNDayOfMonth.
            int Count = type / 100;
            int Tag = type - (Count * 100);
            Count--;
            try {
                // Starts in the month before from and, if that candidate does not overlap, tries
                // up to three following months, four candidates in all.
                start = getNDayOfMonth(new Date(from.getYear(), from.getMonth() - 1, 1), Count, Tag);
                if (start != null) {

                    start = new Date(start.getYear(), start.getMonth(), start.getDate(), tsDate.getHours(),
                            tsDate.getMinutes(), tsDate.getSeconds());
                    end = this.transformEndDate(start, tsDate, teDate);

                    if (!this.isTerminInBereich(start, end, from, to)) {
                        for (int i = 0; i < 3; i++) {
                            start = getNDayOfMonth(new Date(start.getYear(), start.getMonth() + 1, 1), Count, Tag);
                            if (start != null) {
                                start = new Date(start.getYear(), start.getMonth(), start.getDate(), tsDate.getHours(),
                                        tsDate.getMinutes(), tsDate.getSeconds());
                                end = this.transformEndDate(start, tsDate, teDate);
                                if (this.isTerminInBereich(start, end, from, to)) {
                                    dRet = start;
                                    break;
                                }
                            }
                        }
                    } else {
                        dRet = start;
                    }
                }
            } catch (Exception e) {
            }
            break;

        // last weekday of the month: rest = weekday (0 = Sunday)
        case 1100:
        case 1101:
        case 1102:
        case 1103:
        case 1104:
        case 1105:
        case 1106:
            // For 1100 to 1106 Count is 1, made 0 here, and Tag is the weekday, e.g. 1105 is the
            // last Friday.
            Count = (type - 1000) / 100;
            Tag = type - (Count * 100) - 1000;
            Count--;
            try {
                // Day 0 of from's month is the last day of the month before, where the search
                // begins.
                start = getLastDayOfMonth(new Date(from.getYear(), from.getMonth(), 0), Count, Tag);
                if (start != null) {

                    start = new Date(start.getYear(), start.getMonth(), start.getDate(), tsDate.getHours(),
                            tsDate.getMinutes(), tsDate.getSeconds());
                    end = this.transformEndDate(start, tsDate, teDate);

                    if (!this.isTerminInBereich(start, end, from, to)) {
                        for (int i = 0; i < 3; i++) {
                            // Day 0 of the month two after the candidate is the last day of the
                            // month after it, e.g. a candidate in March gives the last day of
                            // April.
                            start = getLastDayOfMonth(new Date(start.getYear(), start.getMonth() + 2, 0), Count, Tag);
                            if (start != null) {
                                start = new Date(start.getYear(), start.getMonth(), start.getDate(), tsDate.getHours(),
                                        tsDate.getMinutes(), tsDate.getSeconds());
                                end = this.transformEndDate(start, tsDate, teDate);
                                if (this.isTerminInBereich(start, end, from, to)) {
                                    dRet = start;
                                    break;
                                }
                            }
                        }
                    } else {
                        dRet = start;
                    }
                }
            } catch (Exception e) {
            }
            break;
        }
        return dRet;
    }

    /**
     * getNDayOfMonth
     * 
     * @param firstDateOfMonth
     *            {@link Date} of the first day of a month
     * @param Count
     * @param Tag
     * @return date from n'th weekday
     */
    public Date getNDayOfMonth(Date firstDateOfMonth, int Count, int Tag) {
        Date dRet = null;
        // Adds the days forward from the first to weekday Tag (0 = Sunday), then Count whole
        // weeks; e.g. a month starting on a Friday (5) and Tag 3 give 7 - 5 + 3 = 5, so day 6, and
        // Count 1 gives day 13.
        int fTag = firstDateOfMonth.getDay();
        int anz = 0;
        if (fTag > Tag) {
            anz = (7 - fTag) + Tag;
        } else {
            anz = Tag - fTag;
        }
        anz = anz + (7 * Count);
        dRet = new Date(firstDateOfMonth.getYear(), firstDateOfMonth.getMonth(), firstDateOfMonth.getDate() + anz,
                firstDateOfMonth.getHours(), firstDateOfMonth.getMinutes(), firstDateOfMonth.getSeconds());
        // null when the date leaves the month; with Count 0 to 3 this cannot happen, since the
        // first match falls by day 7 and 21 more days reach at most day 28.
        if (firstDateOfMonth.getMonth() != dRet.getMonth()) {
            dRet = null;
        }
        return dRet;
    }

    /**
     * getLastDayOfMonth
     * 
     * @param firstDateOfMonth
     *            {@link Date} of the last day of a month
     * @param Count
     * @param Tag
     * @return {@link Date} of this weekday in the month
     */
    public Date getLastDayOfMonth(Date firstDateOfMonth, int Count, int Tag) {
        Date dRet = null;
        // Takes the last day of a month despite the parameter name, walks back to weekday Tag (0 =
        // Sunday) and then Count more weeks back.
        int fTag = firstDateOfMonth.getDay();
        int anz = 0;
        if (fTag > Tag) {
            anz = (7 - fTag) + Tag;
        } else {
            anz = Tag - fTag;
        }
        // A nonzero forward distance is turned into a backward one, e.g. a last day on a Thursday
        // (4) and Tag 1 give forward 4, then 4 - 7 = -3, the Monday three days before; a distance
        // of 0 keeps the last day itself.
        if (anz != 0) {
            anz = (anz - 7) - (7 * Count);
        } else {
            anz = anz - (7 * Count);
        }
        dRet = new Date(firstDateOfMonth.getYear(), firstDateOfMonth.getMonth(), firstDateOfMonth.getDate() + anz,
                firstDateOfMonth.getHours(), firstDateOfMonth.getMinutes(), firstDateOfMonth.getSeconds());
        if (firstDateOfMonth.getMonth() != dRet.getMonth()) {
            dRet = null;
        }
        return dRet;
    }

    /**
     * getStartWeekFromDay
     * 
     * @param day
     *            {@link Date} of a day in that week
     * @param wb
     *            true if week begins on Monday, false on Sunday
     * @return {@link Date} from the 1. day of that week
     */
    public Date getStartWeekFromDay(Date day, boolean wb) {
        // startTag is Monday (1) or Sunday (0), and the forward distance is turned into a backward
        // one; e.g. a Wednesday (3) with wb true gives 5, then -2, the Monday, and a Sunday with
        // wb true gives 1, then -6, the Monday before.
        int tag = day.getDay();
        int startTag = 1;
        int anz = 0;

        if (!wb) {
            startTag = 0;
        }
        if (tag > startTag) {
            anz = (7 - tag) + startTag;
        } else {
            anz = startTag - tag;
        }
        if (anz != 0) {
            anz = anz - 7;
        }
        return new Date(day.getYear(), day.getMonth(), day.getDate() + anz, day.getHours(), day.getMinutes(),
                day.getSeconds());
    }

    /**
     * getEndWeekFromDay
     * 
     * @param day
     *            {@link Date} of a day in that week
     * @param wb
     *            true if week begins on Monday, false on Sunday
     * @return {@link Date} from the last day of that week
     */
    public Date getEndWeekFromDay(Date day, boolean wb) {
        // Goes forward to Sunday (0) when weeks start on Monday, or to Saturday (6) otherwise;
        // e.g. a Wednesday with wb true gives 7 - 3 = 4 days to Sunday, and a day already at the
        // end gives 0.
        int tag = day.getDay();
        int endTag = 0;
        int anz = 0;

        if (!wb) {
            endTag = 6;
        }
        if (tag > endTag) {
            anz = (7 - tag) + endTag;
        } else {
            anz = endTag - tag;
        }
        return new Date(day.getYear(), day.getMonth(), day.getDate() + anz, day.getHours(), day.getMinutes(),
                day.getSeconds());
    }

    /**
     * getStartMonthFromDay
     * 
     * @param day
     *            {@link Date} of a day in that month
     * @return {@link Date} from the first day of that month
     * @see getCalendarDisplayListForMonth
     */
    public Date getStartMonthFromDay(Date day) {
        // Keeps the time of day of the given day.
        return new Date(day.getYear(), day.getMonth(), 1, day.getHours(), day.getMinutes(), day.getSeconds());
    }

    /**
     * getEndMonthFromDay
     * 
     * @param day
     *            {@link Date} of a day in that month
     * @return {@link Date} from the last day of that month
     * @see getCalendarDisplayListForMonth
     */
    public Date getEndMonthFromDay(Date day) {
        // Day 0 of the next month is the last day of this one, e.g. 28 or 29 for February; the
        // time of day is kept.
        return new Date(day.getYear(), day.getMonth() + 1, 0, day.getHours(), day.getMinutes(), day.getSeconds());
    }

    /**
     * isTerminInBereich
     * 
     * @param start
     *            {@link Date} from the interval
     * @param end
     *            {@link Date} of the end of the interval
     * @param from
     *            {@link Date} of the period
     * @param to
     *            {@link Date} of the end of the period
     * @return true if the appointment is in the period-interval else false
     */
    public boolean isTerminInBereich(Date start, Date end, Date from, Date to) {
        // True when start to end overlaps from to to: end must lie after from, while start may
        // equal to. E.g. an occurrence ending exactly at from does not count, and one starting
        // exactly at to does.
        if (from.getTime() < end.getTime() && to.getTime() >= start.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * transformEndDate
     * 
     * @param newStart
     *            {@link Date} from the interval
     * @param tsDate
     *            {@link Date} of the start of the appointment
     * @param teDate
     *            {@link Date} of the end of the appointment
     * @return end date
     */
    public Date transformEndDate(Date newStart, Date tsDate, Date teDate) {
        // Moves the appointment's duration onto the new start, e.g. a 90-minute appointment keeps
        // 90 minutes on any occurrence.
        return new Date(newStart.getTime() + (teDate.getTime() - tsDate.getTime()));
    }

    /**
     * fillInRepeat
     * 
     * @param appointment
     *            {@link D4wAppCalendarAppClientBean}
     * @param vector
     *            {@link Vector}
     * @param startDate
     *            {@link Date} of the start of the range
     * @param endDate
     *            {@link Date} of the end of the range
     * @param owner
     * @return returns the vector where the recurrences have been added.
     */
    public Vector<D4wAppCalendarSelectUtil> fillInRepeat(D4wAppCalendarAppClientBean appointment,
            Vector<D4wAppCalendarSelectUtil> vector, Date startDate, Date endDate, DirectoryUserObjectClientBean owner)
            throws Exception {

        Vector<D4wAppCalendarSelectUtil> vRet = vector;
        try {
            // Adds the day pieces of every occurrence after the base one that falls between
            // startDate and endDate and not after the repeat end date; failures go to
            // ExceptionUtils.handleException and the vector gathered so far is returned.
            if (appointment != null && startDate != null && endDate != null) {
                Date tsDate = appointment.getAppStartDate();
                Date teDate = appointment.getAppEndDate();
                int type = appointment.getAppRepeatType();
                Date repEndeDate = appointment.getAppRepeatEndDate();
                Date ende = null;
                Date start = null;

                // When the base occurrence overlaps the range, the search starts at its end, since
                // getSortedAppointments already added it; e.g. a daily 09:00-10:00 base starts the
                // search at 10:00, so the next occurrence found is the following day's.
                if ((startDate.getTime() < appointment.getAppEndDate().getTime()
                        && endDate.getTime() >= appointment.getAppStartDate().getTime())) {
                    startDate = appointment.getAppEndDate();
                }

                // d only moves forward, to the day after each occurrence's end; ende is always set
                // in the body before this step runs, because both breaks leave the loop first. A
                // null repeat end date means the series has no end.
                for (Date d = startDate; (d.getTime() < endDate.getTime()
                        && ((repEndeDate != null && d.getTime() <= repEndeDate.getTime()) || repEndeDate == null)); d = new Date(
                                ende.getYear(), ende.getMonth(), ende.getDate() + 1)) {
                    // Finds the first occurrence overlapping d to endDate.
                    start = this.transformStartDate(tsDate, teDate, type, d, endDate);
                    if (start == null) {
                        break;
                    }
                    // An occurrence whose day lies after the repeat end date ends the series; one
                    // on that very day is still added.
                    if (repEndeDate != null && new Date(start.getYear(), start.getMonth(), start.getDate())
                            .getTime() > repEndeDate.getTime()) {
                        break;
                    }
                    ende = this.transformEndDate(start, tsDate, teDate);
                    // Pieces before d's day are skipped, so a multi-day occurrence already partly
                    // past is only added from d's day on.
                    vRet = this.splitAppointmentToDay(appointment, vRet, start, ende, d, endDate, owner);
                }
            }
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        return (vRet);
    }

    /**
     * splitAppointmentToDay - Splits a interval in day intervals.
     * 
     * @param appointment
     *            the {@link D4wAppCalendarAppClientBean}
     * @param vector
     *            {@link Vector} with appoiontments where this is inserted in
     * @param tsDate
     *            {@link Date} with start date of the appointment
     * @param teDate
     *            {@link Date} with end date of the appointment
     * @param from
     *            {@link Date} with start date of the interval
     * @param to
     *            {@link Date} with end date of the interval
     * @param owner
     * @return {@link Vector}
     */
    public Vector<D4wAppCalendarSelectUtil> splitAppointmentToDay(D4wAppCalendarAppClientBean appointment,
            Vector<D4wAppCalendarSelectUtil> vector, Date tsDate, Date teDate, Date from, Date to,
            DirectoryUserObjectClientBean owner) {
        Vector<D4wAppCalendarSelectUtil> vRet = vector;

        // ts and te are the midnights of the start and end days; they mark which pieces use the
        // real start and end times.
        Date ts = new Date(tsDate.getYear(), tsDate.getMonth(), tsDate.getDate());
        Date te = new Date(teDate.getYear(), teDate.getMonth(), teDate.getDate());
        Date dateStart = null;
        Date dateEnde = null;
        boolean allApp = false;

        // Nothing is added unless the span overlaps from to to, by the same test as
        // isTerminInBereich.
        if (from.getTime() < teDate.getTime() && to.getTime() >= tsDate.getTime()) {
            // Pieces begin at the later of from and the start day; a from later in the span begins
            // at its own midnight, not at its time of day.
            if (from.getTime() < ts.getTime()) {
                from = ts;
            }
            // One piece per day until to is reached or the end day has been added.
            for (Date d = new Date(from.getYear(), from.getMonth(), from.getDate()); (d.getTime() < to
                    .getTime() && !allApp); d = new Date(d.getYear(), d.getMonth(), d.getDate() + 1)) {
                if (ts.getTime() == d.getTime()) {
                    dateStart = tsDate;
                } else {
                    dateStart = d;
                }
                if (te.getTime() == d.getTime()) {
                    dateEnde = teDate;
                    allApp = true;
                } else {
                    // Days before the last end at 23:59:59. E.g. 22:00 on one day to 02:00 the
                    // next gives 22:00-23:59:59 and 00:00-02:00; an end at exactly 00:00 gives an
                    // empty last piece, which fillTerminInVector drops.
                    dateEnde = new Date(d.getYear(), d.getMonth(), d.getDate(), 23, 59, 59);
                }
                vRet = this.fillTerminInVector(appointment, vRet, dateStart, dateEnde, owner);
            }
        }
        return vRet;
    }

    @SuppressWarnings("unchecked")
    private Vector<D4wAppCalendarSelectUtil> fillTerminInVector(D4wAppCalendarAppClientBean appointment,
            Vector<D4wAppCalendarSelectUtil> vector, Date dateStart, Date dateEnde, DirectoryUserObjectClientBean owner) {
        // Empty or reversed pieces are not added. Insertion keeps the vector ordered by start, and
        // among equal starts longer pieces come first, with a new piece of equal length placed
        // after the existing ones.
        if (dateStart.getTime() < dateEnde.getTime()) {
            D4wAppCalendarSelectUtil acs = new D4wAppCalendarSelectUtil();
            acs.setD4wAppCalendarAppClientBean(appointment);
            acs.setOwner(owner);
            acs.setStartDate(dateStart);
            acs.setEndDate(dateEnde);
            // Timestep holds the piece's duration in milliseconds; it orders ties here and later
            // becomes the bean's time difference.
            acs.setTimestep((dateEnde.getTime() - dateStart.getTime()));
            int len = vector.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    D4wAppCalendarSelectUtil vacs = vector.elementAt(i);
                    Date start = vacs.getStartDate();
                    // Inserting before the first later start keeps the ascending order.
                    if (start.getTime() > dateStart.getTime()) {
                        vector.insertElementAt(acs, i);
                        return vector;
                    }
                    if (start.getTime() == dateStart.getTime()) {
                        if (acs.getTimestep() > vacs.getTimestep()) {
                            vector.insertElementAt(acs, i);
                            return vector;
                        }
                        // The end was reached while starts are equal, so the piece is appended.
                        if (i + 1 >= len) {
                            vector.insertElementAt(acs, i + 1);
                            return vector;
                        }
                        vacs = vector.elementAt(i);
                        start = vacs.getStartDate();
                        if (start.getTime() != dateStart.getTime()) {
                            vector.insertElementAt(acs, i + 1);
                            return vector;
                        }
                    } else {
                        // All existing pieces start earlier, so the piece is appended.
                        if (i + 1 >= len) {
                            vector.addElement(acs);
                            return vector;
                        }
                    }
                }
            } else {
                vector.addElement(acs);
            }
        }
        return vector;
    }

    /**
     * getAppointmentsFromDate - Select from a Vector with
     * {@link D4wAppCalendarSelectUtil} all Entries starting in the given
     * interval.
     * 
     * @param vector
     *            with {@link D4wAppCalendarSelectUtil} which would be
     *            filtered
     * @param fromDate
     *            {@link Date} start time of the interval
     * @param toDate
     *            {@link Date} end time of the interval
     * @return returns a {@link Vector} with all appointments starting in the
     *         interval
     */
    public Vector<D4wAppCalendarSelectUtil> getAppointmentsFromDate(Vector<D4wAppCalendarSelectUtil> vector,
            Date fromDate, Date toDate) {

        // Keeps the entries whose start lies from fromDate inclusive to toDate exclusive, in their
        // original order; the input vector is not changed.
        Vector<D4wAppCalendarSelectUtil> vRet = new Vector<D4wAppCalendarSelectUtil>();

        int len = vector.size();

        int oStart = fromDate.getHours() * 3600 + fromDate.getMinutes() * 60 + fromDate.getSeconds();
        int oEnde = toDate.getHours() * 3600 + toDate.getMinutes() * 60 + toDate.getSeconds();
        long fromDateTime = fromDate.getTime();
        long toDateTime = toDate.getTime();

        boolean bStart = oStart == offsetStart;
        boolean bEnde = oEnde == offsetEnde;

        for (int i = 0; i < len; i++) {
            D4wAppCalendarSelectUtil acs = vector.elementAt(i);
            Date start = acs.getStartDate();

            long startTime = start.getTime();
            boolean bStartTime = startTime >= fromDateTime;
            if ((bStartTime) && startTime < toDateTime) {
                vRet.addElement(acs);
            }
        }
        return vRet;
    }

    /**
     * getAppointmentsFromDate
     * 
     * @param vector
     *            with {@link D4wAppCalendarSelectUtil} which would be
     *            filtered
     * @param tag
     *            {@link Date} the day ("...00:00 - 00:00")
     * @return returns a {@link Vector} with all appointments from the day that
     *         is set in the date
     */
    public Vector<D4wAppCalendarSelectUtil> getAppointmentsFromDate(Vector<D4wAppCalendarSelectUtil> vector, Date tag) {
        // Uses tag's whole day, 00:00 up to the next 00:00.
        tag = new Date(tag.getYear(), tag.getMonth(), tag.getDate(), 0, 0, 0);
        Date tagEnd = new Date(tag.getYear(), tag.getMonth(), tag.getDate() + 1, 0, 0, 0);
        return this.getAppointmentsFromDate(vector, tag, tagEnd);
    }

    /**
     * getCalendarAppointmentBean
     * 
     * @param vector
     *            with {@link D4wAppCalendarSelectUtil} appointments
     * @return Vector with {@link AppCalendarAppointmentBean}
     */
    public Vector<AppCalendarAppointmentBean> getCalendarAppointmentBean(Vector<D4wAppCalendarSelectUtil> vector) {

        Vector<AppCalendarAppointmentBean> vRet = new Vector<AppCalendarAppointmentBean>();
        new StringUtils();

        // Converts each entry in order; an entry whose conversion throws is left out, so the
        // result can be shorter than the input.
        if (vector != null) {
            int len = vector.size();
            for (int i = 0; i < len; i++) {
                D4wAppCalendarSelectUtil csu = vector.elementAt(i);
                D4wAppCalendarAppClientBean cacb = csu.getD4wAppCalendarAppClientBean();
                try {
                    AppCalendarAppointmentBean cab = getAppCalendarAppointmentBeanFromD4wAppCalendarApp(cacb,
                            csu.getOwner());
                    // The converter fills start, end and time difference for the whole
                    // appointment; these are replaced with the day piece's values.
                    cab.transientSetEndDate(csu.getEndDate());
                    cab.transientSetStartDate(csu.getStartDate());
                    cab.setTimeDiff(csu.getTimestep());
                    vRet.addElement(cab);
                } catch (Exception e) {
                }
            }
        }
        return vRet;
    }

    /**
     * getAppCalendarAppointmentBeanFromD4wAppCalendarApp
     * 
     * @param cacb
     *            the appointment
     * @param user
     *            the user whose calendar entry is converted
     * @return {@link AppCalendarAppointmentBean}
     */
    public AppCalendarAppointmentBean getAppCalendarAppointmentBeanFromD4wAppCalendarApp(
            D4wAppCalendarAppClientBean cacb, DirectoryUserObjectClientBean user) throws Exception {

        new StringUtils();
        AppCalendarAppointmentBean cab = null;
        try {
            // loginUser must be set, because it is dereferenced below; any failure is printed and
            // the bean is still returned, holding only the fields set before it.
            cab = new AppCalendarAppointmentBean();

            // Is the given user the owner of this appointment?
            cab.setIsOwner(cacb.getOwner().getId().longValue() == user.getId().longValue());
            // Does the entry belong to a user other than the login user?
            cab.setIsForeignApp(this.loginUser.getId().longValue() != user.getId().longValue());

            cab.setAppPrivate(cacb.getAppPrivate());

            // Access is checked for the login user on the appointment's calendar, with the value 4
            // passed as it stands.
            boolean access = cacb.getAppCalendar().checkEffectiveAccess(this.loginUser, 4L);

            // Minimal info applies without that access, or for another user's private appointment;
            // then only a blank description is set, in place of type, texts, repeat data, status,
            // attachments, feedback and invitation.
            cab.setShowMinimalInfo(!access || (cab.getIsForeignApp() && cacb.getAppPrivate()));

            if (cab.getShowMinimalInfo()) {
                cab.setShortDescription("");
            } else {
                cab.setAppTyp(cacb.getAppTyp());
                cab.setShortDescription(cacb.getDescription());
                cab.setLongDescription(cacb.getContentString());
                cab.setAppRepeatType(cacb.getAppRepeatType());
                cab.transientSetAppRepeatEndDate(cacb.getAppRepeatEndDate());
                cab.setAppStatus(cacb.getAppStatus());

                GlobalObjectClientBean[] attachments = cacb.getAllAttachments();
                long[] attaIds = null;
                if (attachments != null && attachments.length > 0) {
                    int attaLen = attachments.length;
                    attaIds = new long[attaLen];
                    for (int i = 0; i < attaLen; i++) {
                        attaIds[i] = attachments[i].getId();
                    }
                }
                cab.setAttachments(attaIds);

                // Feedback and reminder come from the given user's user-appointment entry, when
                // there is one.
                D4wAppCalendarUserAppClientBean userApp = cacb.getD4wAppCalendarUserApp(user);
                if (userApp != null) {
                    cab.setFeedbackState("" + userApp.getAppUserFeedbackState());
                    cab.setFeedback(userApp.getDescription());
                    cab.setReminder("" + userApp.getAppUserReminder());
                }
                D4wAppCalendarInvitationClientBean inv = cacb.getD4wAppCalendarInvitation();
                if (inv != null) {
                    cab.setInvitationDescription(inv.getDescription());
                }
            }
            // Entries of other users never carry a reminder.
            if (cab.getIsForeignApp()) {
                cab.setReminder("0");
            }

            cab.setIdentifier("" + cacb.getId().longValue());

            cab.setOwner(cacb.getOwner().getName());

            // The display name is the full profile name, falling back to the account name when
            // blank: of the given user for other users' entries, and of the appointment owner
            // otherwise.
            String username = "";
            if (cab.getIsForeignApp()) {
                username = user.getInfoUserProfile().getFullName();
                if (username.trim().length() == 0) {
                    username = user.getName();
                }
            } else {
                username = cacb.getOwner().getInfoUserProfile().getFullName();
                if (username.trim().length() == 0) {
                    username = cacb.getOwner().getName();
                }
            }

            cab.setDisplayUsername(username);

            cab.transientSetAppStartDate(cacb.getAppStartDate());
            cab.transientSetAppEndDate(cacb.getAppEndDate());

            // hasMoreDays compares only the day-of-month numbers of start and end.
            GregorianCalendar gregCal = new GregorianCalendar();
            gregCal.setTime(cacb.getAppStartDate());
            int startDay = gregCal.get(GregorianCalendar.DAY_OF_MONTH);

            gregCal = new GregorianCalendar();
            gregCal.setTime(cacb.getAppEndDate());
            int endDay = gregCal.get(GregorianCalendar.DAY_OF_MONTH);
            cab.setHasMoreDays(endDay != startDay);

            cab.transientSetStartDate(cacb.getAppStartDate());
            cab.transientSetEndDate(cacb.getAppEndDate());

            // The time difference is the whole appointment's duration in milliseconds;
            // getCalendarAppointmentBean replaces it with the piece's.
            cab.setTimeDiff(cacb.getAppEndDate().getTime() - cacb.getAppStartDate().getTime());

            cab.setAppInternalType(cacb.getAppInternalType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cab;
    }

    /**
     * getCalendarDisplayListForDay
     * 
     * @param startDate
     *            {@link Date} of the day ("... 00:00")
     * @param endDate
     *            {@link Date} of the day ("... 23:59")
     * @param ccb
     *            {@link D4wAppCalendarClientBean} from the calendar object
     * @param users
     *            Array of {@link DirectoryUserObjectClientBean} of the user calendar
     *            to display
     * @param filterBean
     *            {@link AppCalendarFilterBean} with filters for the returning
     *            data.
     * @return Array of {@link AppCalendarDisplayDayBean}
     */
    @SuppressWarnings("unchecked")
    public AppCalendarDisplayDayBean[] getCalendarDisplayListForDay(Date startDate, Date endDate,
            D4wAppCalendarClientBean ccb, DirectoryUserObjectClientBean[] users, AppCalendarFilterBean filterBean)
            throws Exception {
        AppCalendarDisplayDayBean[] appCalendarDisplayDayBeans = null;

        // Pipeline: search, expand into sorted day pieces, keep the pieces starting between
        // startDate and endDate, then convert them to beans in the same order.
        Vector<D4wAppCalendarSelectUtil> vApp = this.getAppointments(startDate, endDate, ccb, users, null, filterBean);
        Vector<D4wAppCalendarSelectUtil> vSort = this.getSortedAppointments(vApp, startDate, endDate);
        Vector<D4wAppCalendarSelectUtil> v = this.getAppointmentsFromDate(vSort, startDate, endDate);
        Vector<AppCalendarAppointmentBean> vBeans = this.getCalendarAppointmentBean(v);

        /* Calculation if table cells are empty, how many rows have to merge */
        AppCalendarSettingsUtils settingsUtils = new AppCalendarSettingsUtils();
        // Settings are read for ccb and the current loginUser; their time step, start and end
        // shape the row strings below.
        settingsUtils.loadSettings(ccb, this.loginUser);

        // One string per slot row; the n-th T met when reading rows top to bottom and left to
        // right belongs to the n-th bean, which lines up because both follow the sorted order of
        // v.
        String[] sArrx = this.getMaxColspan(v, startDate, settingsUtils.getTimeStep(), settingsUtils.getStartTime(),
                settingsUtils.getEndTime());

        // Row times are built on today's midnight, not on startDate, so only their time of day is
        // meaningful.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);

        long time = calendar.getTimeInMillis();
        int startMinute = settingsUtils.getStartTime();
        int endTime = settingsUtils.getEndTime().intValue();
        int timeStep = settingsUtils.getTimeStep();

        ArrayList<AppCalendarDisplayDayBean> calendarRowsList = new ArrayList<AppCalendarDisplayDayBean>();

        // index of the next appointment bean, advanced at each "T" cell
        int numberOfAppointment = 0;
        if (sArrx != null) {
            for (int i = 0; i < sArrx.length; i++) {
                System.err.println(sArrx[i]);

                ArrayList<AppCalendarAppointmentBase> calendarColsList = new ArrayList<AppCalendarAppointmentBase>();

                byte[] bytes = sArrx[i].getBytes();
                int maxColSpan = bytes.length;
                for (int k = 0; k < bytes.length; k++) {
                    if ((char) bytes[k] == 'T') {
                        AppCalendarAppointmentBean capb = vBeans.elementAt(numberOfAppointment);
                        numberOfAppointment++;

                        int numberOfCols = 1;
                        // get with start with rows, how many rows have to merge
                        for (int j = i + 1; j < sArrx.length; j++) {
                            // rowSpan counts this row plus each following row with t in the same
                            // column, stopping at the first row without one.
                            byte[] byteRow = sArrx[j].getBytes();
                            if (byteRow[k] != 't') {
                                break;
                            } else {
                                numberOfCols++;
                            }
                        }

                        capb.setRowSpan(numberOfCols);
                        capb.setColSpan(1);

                        // Widths are integer percentages, e.g. 3 columns give 33 each, so a row
                        // may add up to less than 100.
                        int columnWidth = 100 / maxColSpan;
                        capb.setColumnWidth(columnWidth);

                        System.err.println("Termin: " + numberOfCols);
                        calendarColsList.add(capb);

                    } else if ((char) bytes[k] == '_') {
                        AppCalendarAppointmentEmptyBean capeb = new AppCalendarAppointmentEmptyBean();

                        // how many columns are blank
                        int numberOfRows = 1;
                        // A run of _ becomes one empty cell spanning the whole run, with a width
                        // in proportion.
                        for (k = k + 1; k < bytes.length && (char) bytes[k] == '_'; k++) {
                            numberOfRows++;
                        }
                        capeb.setColSpan(numberOfRows);
                        int columnWidth = (100 / maxColSpan) * numberOfRows;
                        capeb.setColumnWidth(columnWidth);

                        System.err.println("Blank: " + numberOfRows);
                        calendarColsList.add(capeb);
                    }
                }

                // calculation of time for the row
                AppCalendarDisplayDayBean cddb = new AppCalendarDisplayDayBean();

                AppCalendarAppointmentBase[] appCalendarAppointmentBase = null;

                if (calendarColsList != null && calendarColsList.size() > 0) {
                    int lenB = calendarColsList.size();
                    appCalendarAppointmentBase = new AppCalendarAppointmentBase[lenB];
                    for (int k = 0; k < lenB; k++) {
                        appCalendarAppointmentBase[k] = calendarColsList.get(k);
                    }
                }
                cddb.setAppointments(appCalendarAppointmentBase);

                cddb.setFirstRow(false);
                cddb.setLastRow(false);
                // Row i from 1 on starts at startMinute + (i - 1) * timeStep seconds after
                // midnight; row 0, for time before the start, shows midnight and is flagged first.
                if (i > 0) {
                    long actMs = ((((i - 1) * timeStep) + startMinute) * 1000);
                    Date actDayTime = new Date(time + actMs);
                    cddb.transientSetActualTime(actDayTime);
                } else if (i == 0) {
                    Date actDayTime = new Date(time);
                    cddb.transientSetActualTime(actDayTime);
                    cddb.setFirstRow(true);
                }

                // The last row, for time after the end, is flagged last.
                if (i == (sArrx.length - 1)) {
                    cddb.setLastRow(true);
                }

                calendarRowsList.add(cddb);

            }
        }
        int len = calendarRowsList.size();
        // Returns null when no rows were built.
        if (len > 0) {
            appCalendarDisplayDayBeans = new AppCalendarDisplayDayBean[len];
            for (int i = 0; i < len; i++) {
                appCalendarDisplayDayBeans[i] = calendarRowsList.get(i);
            }
        }
        return appCalendarDisplayDayBeans;
    }

    /**
     * @return the user who is currently logged in
     */
    public DirectoryUserObjectClientBean getLoginUser() {
        return this.loginUser;
    }

    /**
     * @param loginUser
     *            The user who is currently logged in
     */
    public void setLoginUser(DirectoryUserObjectClientBean loginUser) {
        // Does not reload settings; offsetStart and offsetEnde keep the values loaded for the
        // earlier user until setD4wCalendar runs again.
        this.loginUser = loginUser;
    }
}
