/*
 * Carries the parameters of an appointment request: one ObjectLookupBean for a calendar, one for
 * an appointment, and a user id, added to the fields inherited from DynaGenericRequestBean.
 */
package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

public class GetAppointmentRequestBean extends DynaGenericRequestBean {
    private ObjectLookupBean calendar = null;
    private ObjectLookupBean calendarApp = null;
    /**
     * Being a primitive, userId reads as 0 when never set, while both lookups stay null.
     */
    private long userId;

    public ObjectLookupBean getCalendar() {
        return calendar;
    }

    public void setCalendar(ObjectLookupBean calendar) {
        this.calendar = calendar;
    }

    public ObjectLookupBean getCalendarApp() {
        return calendarApp;
    }

    public void setCalendarApp(ObjectLookupBean calendarApp) {
        this.calendarApp = calendarApp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
