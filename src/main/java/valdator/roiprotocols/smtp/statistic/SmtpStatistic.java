/*
 * Singleton statistic node for the SMTP server, registered as a child of the protocol-wide
 * statistic and logging under that class. Mail storage uses it for debug lines, errors and the
 * delivery count; the private constructor leaves the eager static instance as the only one.
 */
package valdator.roiprotocols.smtp.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;
import valdator.roiprotocols.statistic.RoiProtocolsStatistic;

public class SmtpStatistic extends SystemSubStatistic {

     private static final SmtpStatistic instance = new SmtpStatistic("RoiProtocolsStatistic.SmtpStatistic", RoiProtocolsStatistic.class, RoiProtocolsStatistic.getInstance());

     private SmtpStatistic(final String name, final Class<?> logClazz, final SystemStatistic parent) {
          super(name, (Class) logClazz, parent);
     }

     public static SmtpStatistic getInstance() {
          return instance;
     }

     @Override
     public String getDescription() {
          return "SMTP Server for receiving mails";
     }

     @Override
     public String getShortDescription() {
          return "SMTP Server";
     }
}
