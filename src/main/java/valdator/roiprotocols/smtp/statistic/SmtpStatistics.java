/*
 * getInstance forces the protocol statistics, the SMTP statistic and the SMTP config singletons to
 * initialize, in that order.
 */
package valdator.roiprotocols.smtp.statistic;

import valdator.roiprotocols.statistic.RoiProtocolsStatistics;

public class SmtpStatistics {

     public static void getInstance() {
          RoiProtocolsStatistics.getInstance();
          SmtpStatistic.getInstance();
          SmtpConfig.getInstance();
     }

}
