/*
 * Holds one calendar appointment as a bean: descriptions, owner and feedback text, int type and
 * status codes, attachment ids, and layout values for a calendar view. Each date is stored only as
 * a string field. The Date-typed getters convert that string on every call with
 * changeDateFromDateString, and the transientSet methods convert with changeDateStringFromDate,
 * both inherited from AppCalendarAppointmentBase. Five dates follow this pattern: appointment
 * start and end, repeat end, and a second start and end pair. A date changes only through its
 * transientSet method or its String setter.
 */
package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

public class AppCalendarAppointmentBean extends AppCalendarAppointmentBase {
    /**
     * Stored form of the appointment start. transientGetAppStartDate and getAppStartDate rebuild a
     * Date from it on each call, so no Date object is kept in the bean.
     */
    private String appStartDateString = null;
    private String appEndDateString = null;
    private String identifier = null;

    private String shortDescription = null;
    /**
     * Derived from shortDescription and set only in setShortDescription, so it stays null until
     * that setter first runs.
     */
    private String shortDescription15 = null;
    private String longDescription = null;
    private String owner = null;
    private String invitationDescription = null;
    /**
     * -1 is the starting value of this and the other int codes, holding until a setter is called.
     */
    private int appTyp = -1;
    private int appRepeatType = -1;
    private String appRepeatEndDateString = null;
    private boolean appPrivate = false;
    private int appInternalType = -1;
    private int appStatus = -1;
    private long[] attachments = null;
    private String feedback = null;
    /**
     * feedbackState and reminder start as the string "0" and displayUsername as "", so a fresh
     * bean returns these values rather than null.
     */
    private String feedbackState = "0";
    private String reminder = "0";
    private String displayUsername = "";

    /**
     * Kept only as a stored value; no date conversion in this class reads it.
     */
    private long timeDiff = 0L;
    /**
     * A second start and end pair stored apart from appStartDateString and appEndDateString;
     * nothing in this class keeps the two pairs in step.
     */
    private String startDateString = null;
    private String endDateString = null;

    //Attributes for Calendar View
    private int colSpan = 0;
    private int rowSpan = 0;
    /**
     * New beans report the column type "appointment" until setColType changes it.
     */
    private String colType = "appointment";
    private int columnWidth = 0;
    private boolean isOwner = false;
    private boolean isForeignApp = false;
    private boolean hasMoreDays = false;
    private boolean showMinimalInfo = false;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
        // A null argument fails here with NullPointerException after shortDescription is already
        // assigned. Texts up to 15 characters are copied whole. Longer texts keep 11 characters
        // plus "...", so a 20-character text becomes 14 characters long.
        if (shortDescription.length() > 15)
            this.shortDescription15 = shortDescription.substring(0, 11) + "...";
        else
            this.shortDescription15 = shortDescription;
    }

    public String getShortDescription15() {
        return this.shortDescription15;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public int getAppTyp() {
        return appTyp;
    }

    public void setAppTyp(int appTyp) {
        this.appTyp = appTyp;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    /**
     * Reads only the string field, so the result reflects whichever of transientSetAppStartDate or
     * setAppStartDateString wrote last.
     */
    public Date transientGetAppStartDate() {
        return changeDateFromDateString(this.appStartDateString);
    }

    public void transientSetAppStartDate(Date appStartDate) {
        this.appStartDateString = changeDateStringFromDate(appStartDate);
    }

    /**
     * Delegates to the transient getter, so each call yields a freshly converted Date from the
     * stored string.
     */
    public Date getAppStartDate() {
        return this.transientGetAppStartDate();
    }

    /**
     * Leaves the bean unchanged; the start date is set through transientSetAppStartDate or
     * setAppStartDateString.
     */
    public void setAppStartDate(Date appStartDate) {

    }

    public Date transientGetAppEndDate() {
        return changeDateFromDateString(this.appEndDateString);
    }

    public void transientSetAppEndDate(Date appEndDate) {
        this.appEndDateString = changeDateStringFromDate(appEndDate);
    }

    public Date getAppEndDate() {
        return this.transientGetAppEndDate();
    }

    /**
     * Leaves the bean unchanged; the end date is set through transientSetAppEndDate or
     * setAppEndDateString.
     */
    public void setAppEndDate(Date appEndDate) {

    }

    public int getColSpan() {
        return this.colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getRowSpan() {
        return this.rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public String getColType() {
        return this.colType;
    }

    public void setColType(String type) {
        this.colType = type;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getInvitationDescription() {
        return this.invitationDescription;
    }

    public void setInvitationDescription(String invitationDescription) {
        this.invitationDescription = invitationDescription;
    }

    public int getAppRepeatType() {
        return appRepeatType;
    }

    public void setAppRepeatType(int appRepeatType) {
        this.appRepeatType = appRepeatType;
    }

    /**
     * Converts appRepeatEndDateString on each call, the same way as the appointment start and end.
     */
    public Date transientGetAppRepeatEndDate() {
        return changeDateFromDateString(this.appRepeatEndDateString);
    }

    public void transientSetAppRepeatEndDate(Date appRepeatEndDate) {
        this.appRepeatEndDateString = changeDateStringFromDate(appRepeatEndDate);
    }

    public Date getAppRepeatEndDate() {
        return this.transientGetAppRepeatEndDate();
    }

    /**
     * Leaves the bean unchanged; the repeat end is set through transientSetAppRepeatEndDate or
     * setAppRepeatEndDateString.
     */
    public void setAppRepeatEndDate(Date appRepeatEndDate) {

    }


    public String getFeedbackState() {
        return feedbackState;
    }

    public void setFeedbackState(String feedbackState) {
        this.feedbackState = feedbackState;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * Converts startDateString, which is separate from appStartDateString.
     */
    public Date transientGetStartDate() {
        return changeDateFromDateString(this.startDateString);
    }

    public void transientSetStartDate(Date startDate) {
        this.startDateString = changeDateStringFromDate(startDate);
    }

    public Date getStartDate() {
        return this.transientGetStartDate();
    }

    /**
     * Leaves the bean unchanged; startDateString is set through transientSetStartDate or
     * setStartDateString.
     */
    public void setStartDate(Date startDate) {

    }

    public Date transientGetEndDate() {
        return changeDateFromDateString(this.endDateString);
    }

    public void transientSetEndDate(Date endDate) {
        this.endDateString = changeDateStringFromDate(endDate);
    }

    public Date getEndDate() {
        return this.transientGetEndDate();
    }

    /**
     * Leaves the bean unchanged; endDateString is set through transientSetEndDate or
     * setEndDateString.
     */
    public void setEndDate(Date endDate) {

    }

    public long[] getAttachments() {
        return attachments;
    }

    /**
     * Keeps the passed array reference itself, so later changes to that array by the caller show
     * through getAttachments.
     */
    public void setAttachments(long[] attachments) {
        this.attachments = attachments;
    }

    public String getAppStartDateString() {
        return appStartDateString;
    }

    /**
     * Writes the same field as transientSetAppStartDate, so whichever call comes last decides the
     * start date.
     */
    public void setAppStartDateString(String appStartDateString) {
        this.appStartDateString = appStartDateString;
    }

    public String getAppEndDateString() {
        return appEndDateString;
    }

    public void setAppEndDateString(String appEndDateString) {
        this.appEndDateString = appEndDateString;
    }

    public String getStartDateString() {
        return startDateString;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    public String getEndDateString() {
        return endDateString;
    }

    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    public String getAppRepeatEndDateString() {
        return appRepeatEndDateString;
    }

    public void setAppRepeatEndDateString(String appRepeatEndDateString) {
        // Shares appRepeatEndDateString with transientSetAppRepeatEndDate; the last write wins.
        this.appRepeatEndDateString = appRepeatEndDateString;
    }

    public boolean getIsOwner() {
        return this.isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean getHasMoreDays() {
        return hasMoreDays;
    }

    public void setHasMoreDays(boolean hasMoreDays) {
        this.hasMoreDays = hasMoreDays;
    }

    public boolean getAppPrivate() {
        return appPrivate;
    }

    public void setAppPrivate(boolean appPrivate) {
        this.appPrivate = appPrivate;
    }

    public int getAppInternalType() {
        return appInternalType;
    }

    public void setAppInternalType(int appInternalType) {
        this.appInternalType = appInternalType;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public boolean getIsForeignApp() {
        return isForeignApp;
    }

    public void setIsForeignApp(boolean isForeignApp) {
        this.isForeignApp = isForeignApp;
    }

    public boolean getShowMinimalInfo() {
        return showMinimalInfo;
    }

    public void setShowMinimalInfo(boolean showMinimalInfo) {
        this.showMinimalInfo = showMinimalInfo;
    }

    public String getDisplayUsername() {
        return displayUsername;
    }

    public void setDisplayUsername(String displayUsername) {
        this.displayUsername = displayUsername;
    }
}
