package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The feedbacks found.
 */
public class GetUserAppFeedbackResponseBean extends DynaGenericResponseBean
{
	private UserAppFeedbackBean[] userAppFeedbackBeans = null;

	public UserAppFeedbackBean[] getUserAppFeedbackBeans()
	{
		return this.userAppFeedbackBeans;
	}

	public void setUserAppFeedbackBeans(UserAppFeedbackBean[] userAppFeedbackBeans)
	{
		this.userAppFeedbackBeans = userAppFeedbackBeans;
	}
}
