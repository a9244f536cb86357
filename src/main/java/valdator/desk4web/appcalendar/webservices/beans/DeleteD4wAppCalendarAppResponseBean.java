package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The answer to an appointment deletion.
 */
public class DeleteD4wAppCalendarAppResponseBean extends DynaGenericResponseBean
{
}
