package valdator.desk4web.appcalendar.ejb.mbeans;

/**
 * Management interface of the D4wAppCalendarReminderService: started and stopped with the server, run()
 * called by the scheduler at its interval.
 */
public interface D4wAppCalendarReminderServiceMBean
{
	public void start();

	public void stop();

	public void run();
}
