package org.jboss.varia.scheduler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the scheduler service of the application server the program was written for
 * (org.jboss.varia.scheduler.Scheduler; that server can't be had here). Started by the service
 * deployer stand-in from valdator/roi/server/services.properties, it calls the method
 * SchedulableMBeanMethod (default run) of the service class SchedulableMBean every SchedulePeriod
 * milliseconds, the first time one period after the start, on a timer thread of its own. The call
 * goes to a new instance of the class, which hands it on to the service's started instance (the
 * scheduled services keep their first instance for that).
 */
public class Scheduler {

   private String schedulableMBean;
   private String schedulableMBeanMethod = "run";
   private long schedulePeriod = 60000;
   private Timer timer;

   public void setSchedulableMBean(String schedulableMBean) {
      this.schedulableMBean = schedulableMBean;
   }

   /** the method to call, e.g. "run" or "run()" */
   public void setSchedulableMBeanMethod(String schedulableMBeanMethod) {
      this.schedulableMBeanMethod = schedulableMBeanMethod.replace("()", "").trim();
   }

   public void setSchedulePeriod(long schedulePeriod) {
      this.schedulePeriod = schedulePeriod;
   }

   public synchronized void start() {
      timer = new Timer("Scheduler " + schedulableMBean, true);
      timer.schedule(new TimerTask() {
         public void run() {
            perform();
         }
      }, schedulePeriod, schedulePeriod);
   }

   public synchronized void stop() {
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
   }

   void perform() {
      try {
         Object service = Class.forName(schedulableMBean, true, Scheduler.class.getClassLoader()).newInstance();
         service.getClass().getMethod(schedulableMBeanMethod).invoke(service);
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }
}
