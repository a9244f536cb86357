package valdator.desk4web.appcalendar.webservices.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * The connection the calendar web service works with: a session of the system user (the calendar
 * reads and writes the appointments of all its users; the service checks the calling user's access
 * to the calendar itself), opened once per web service session and kept in it.
 */
public class D4wAppCalendarRoiConnectionHandler
{
	public static final String SESSION_ATTRIBUTE = "D4wAppCalendarSessionController";

	public static SessionController getSessionController(WebServiceSessionBean wsSessionBean) throws Exception
	{
		synchronized (wsSessionBean)
		{
			SessionController sessionController = (SessionController) wsSessionBean.getAttribute(SESSION_ATTRIBUTE);
			if (sessionController == null)
			{
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("D4wAppCalendarServices");
				sessionController = SessionController.connect(credential);
				wsSessionBean.setAttribute(SESSION_ATTRIBUTE, sessionController);
			}
			else
			{
				sessionController.reconnectIfNeeded();
			}
			return sessionController;
		}
	}
}
