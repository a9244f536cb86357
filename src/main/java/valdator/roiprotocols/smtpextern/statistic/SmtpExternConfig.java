/*
 * Declares the SMTP relay settings Port (default 2501), SSLPort (587) and RelayAcl ("Published")
 * under one MetaDb base key, as a singleton hung under RoiProtocolsStatistic. Saving new values
 * through setConfig stores them and then restarts the server service.
 */
package valdator.roiprotocols.smtpextern.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.statistic.MetaDbSystemConfig;
import valdator.roiprotocols.smtpextern.mbean.SmtpExternServerService;
import valdator.roiprotocols.statistic.RoiProtocolsStatistic;

import java.util.Map;

public class SmtpExternConfig extends MetaDbSystemConfig
{
	private static final SmtpExternConfig instance = new SmtpExternConfig("RoiProtocols.SmtpExternConfig", RoiProtocolsStatistic
			.getInstance());

	protected SmtpExternConfig(String name, SystemStatistic parent)
	{
		super(name, parent);
		// The base key plus each attribute name gives the full paths the servers read, for example
		// .../control/SSLPort.
		this.setBaseKey("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control");
		addAttribute("Port", 2501, "SMTP Port");
		addAttribute("SSLPort", 587, "SSL Port");
		addAttribute("RelayAcl", "Published", "Relay ACL");
	}

	public static SmtpExternConfig getInstance()
	{
		return instance;
	}

	public String getDescription()
	{
		return "SMTP Relay configuration";
	}

	public String getShortDescription()
	{
		return "SMTP Relay configuration";
	}

	@Override
	public void setConfig(Map<String, Object> configData)
		throws Exception
	{
		super.setConfig(configData);

		// Runs only after the values are stored, so the restarted servers read the new ports; if
		// storing throws, no restart happens.
		SmtpExternServerService.restart();
	}
}
