/*
 * Holds the SMTP server's settings as one configuration object under the protocol-wide statistic
 * node. It has a single attribute, Port, defaulting to 25, kept under the fixed base key set in
 * the constructor. getInstance returns the one instance built when the class is initialized. New
 * values passing through setConfig are stored by the superclass first, and only then is the SMTP
 * server service restarted, so a store that throws never reaches the restart.
 */
package valdator.roiprotocols.smtp.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.statistic.MetaDbSystemConfig;
import valdator.roiprotocols.smtp.mbean.SmtpServerService;
import valdator.roiprotocols.statistic.RoiProtocolsStatistic;

import java.util.Map;

public class SmtpConfig extends MetaDbSystemConfig {

     private static final SmtpConfig instance = new SmtpConfig("RoiProtocols.SmtpConfig", RoiProtocolsStatistic.getInstance());

     protected SmtpConfig(final String name, final SystemStatistic parent) {
          super(name, parent);

          setBaseKey("MAIN_MODULE_MANAGEMENT/roiprotocols/smtp/control");

          addAttribute("Port", 25, "SMTP Port");
     }

     public static SmtpConfig getInstance() {
          return instance;
     }

     /********************************************************************************************
      *** SystemItem methods
      */
     @Override
     public String getDescription() {
          return "SMTP configuration: Select used port";
     }

     @Override
     public String getShortDescription() {
          return "SMTP configuration";
     }

     /********************************************************************************************
      *** SystemConfig methods
      *
      * @throws Exception
      */
     @Override
     public void setConfig(final Map<String, Object> configData) throws Exception {
          super.setConfig(configData);

          // Restart the service must be called on every config change
          SmtpServerService.restart();
     }
}
