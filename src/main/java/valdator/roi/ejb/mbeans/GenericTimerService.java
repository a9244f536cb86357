/*
 * Base class for timer services configured through setters: subclasses supply the TimerTask and
 * may override initialize(). The setters must be called before start(). start() then turns the
 * values into one of four schedules on a daemon Timer and afterwards calls initialize(). stop()
 * cancels that timer.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GenericTimerService implements GenericTimerServiceMBean
{

	/**
	 * -1 means unset. Delay and period are both counted in minutes.
	 */
	private long delay = -1;

	private long period = -1;

	/**
	 * Uses the format yyyy/MM/dd. When set, it is used instead of hour and minute.
	 */
	private String date = null;

	private String hour = null;

	private String minute = null;

	private Timer timer = null;

	public void start()
	{

		Date startDate = null;

		try
		{

			ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
			startLogger.writeDescToFile("Starting generic timer service...\n\n", "");

			// A parse error is only printed and startDate stays null, so only a delay-based
			// schedule can still be chosen.
			if (date != null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				startDate = sdf.parse(date);

			}
			else if (hour != null && minute != null)
			{
				startDate = new Date();
				// Seconds and milliseconds are kept from now. Example: hour "3" and minute "30" at
				// 10:00 give 03:30 today, which has already passed, so start moves to 03:30
				// tomorrow.
				startDate.setHours(Integer.parseInt(hour));
				startDate.setMinutes(Integer.parseInt(minute));
				// time of day already passed today, so start tomorrow
				if (startDate.getTime() < System.currentTimeMillis())
				{
					startDate = new Date(startDate.getTime() + 24 * 60 * 60 * 1000);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}

		// A daemon timer does not keep the JVM running.
		timer = new Timer(true);

		System.err.println("**************************************************");
		System.err.println("TimerTask, class: " + getClass().getName());

		// delay and period are given in minutes
		if (delay != (-1) && period != (-1))
		{
			// Delay takes priority over startDate. Example: delay 5 and period 60 give a first run
			// after 300,000 ms and then one every 3,600,000 ms.
			System.err.println("Timer: Delay: " + delay + ", Period: " + period);
			timer.schedule(getTimerTask(), delay * 1000 * 60, period * 1000 * 60);

		}
		else if (delay != (-1))
		{
			System.err.println("Timer: Delay: " + delay);
			timer.schedule(getTimerTask(), delay * 1000 * 60);

		}
		else if (startDate != null && period != (-1))
		{
			System.err.println("Timer: StartDate: " + startDate + ", Period: " + period);
			timer.schedule(getTimerTask(), startDate, period * 1000 * 60);

		}
		else if (startDate != null)
		{
			System.err.println("Timer: StartDate: " + startDate);
			timer.schedule(getTimerTask(), startDate);

		}

		// Called even when no branch matched and nothing was scheduled.
		initialize();

		System.err.println("**************************************************");

	}

	public void stop()
	{
		// start() must have run first, since timer is null until then.
		timer.cancel();
		timer = null;
	}

	protected abstract TimerTask getTimerTask();

	protected void initialize() {}

	public void setDelay(long delay)
	{
		this.delay = delay;
	}

	public void setPeriod(long period)
	{
		this.period = period;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getHour()
	{
		return hour;
	}

	public void setHour(String hour)
	{
		this.hour = hour;
	}

	public String getMinute()
	{
		return minute;
	}

	public void setMinute(String minute)
	{
		this.minute = minute;
	}

}
