package valdator.desk4web.appcalendar.ejb.mbeans;

/**
 * Management interface of the D4wAppCalendarInvitationService: started and stopped with the server, run()
 * called by the scheduler at its interval.
 */
public interface D4wAppCalendarInvitationServiceMBean
{
	public void start();

	public void stop();

	public void run();
}
