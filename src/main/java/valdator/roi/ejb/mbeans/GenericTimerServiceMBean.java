package valdator.roi.ejb.mbeans;

/**
 * Management interface of a service run by a timer: its first run (delay, or a date, or hour and minute) and its period.
 */
public interface GenericTimerServiceMBean {

   public void start();

   public void stop();

   public void setDelay(long delay);

   public void setPeriod(long period);

   public void setDate(String date);

   public String getHour();

   public void setHour(String hour);

   public String getMinute();

   public void setMinute(String minute);
}
