package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The answer to an appointment change.
 */
public class UpdateD4wAppCalendarAppResponseBean extends DynaGenericResponseBean
{
}
