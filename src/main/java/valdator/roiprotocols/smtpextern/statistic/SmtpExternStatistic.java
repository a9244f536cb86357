/*
 * Provides the single statistic and logging object for the SMTP relay, attached as a child of
 * RoiProtocolsStatistic. The server classes use it for debug, info and error output, and mail
 * storage counts stored mails with it. The private constructor makes the static instance the only
 * one.
 */
package valdator.roiprotocols.smtpextern.statistic;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemSubStatistic;
import valdator.roiprotocols.statistic.RoiProtocolsStatistic;

/**
 * Statistic object for SMTPExtern
 */
public class SmtpExternStatistic extends SystemSubStatistic
{
	private static final SmtpExternStatistic instance = new SmtpExternStatistic(
			"RoiProtocolsStatistic.SmtpExternStatistic", RoiProtocolsStatistic.class, RoiProtocolsStatistic.getInstance());

	private SmtpExternStatistic(String name, Class<?> logClazz, SystemStatistic parent)
	{
		super(name, (Class) logClazz, parent);
	}

	public static SmtpExternStatistic getInstance()
	{
		return instance;
	}

	public String getDescription()
	{
		return "SMTP Relay for receiving mails";
	}

	public String getShortDescription()
	{
		return "SMTP Relay";
	}
}
