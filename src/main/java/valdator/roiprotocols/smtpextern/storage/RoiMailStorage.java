package valdator.roiprotocols.smtpextern.storage;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.mail.EmlParser;
import valdator.roiprotocols.smtpextern.common.RoiSmtpExternSession;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;
import valdator.roiprotocols.smtpextern.statistic.SmtpExternStatistic;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

/**
 * Stores received mails in roi server
 */
public class RoiMailStorage implements MailStorageInterface
{
	/**
	 * Logging object.
	 */
	private final SystemStatistic stat = SmtpExternStatistic.getInstance();

	@Override
	public void store(SmtpExternSession smtpSession, File tempFile, Vector addresses, String fromAddress)
		throws Exception
	{
		// The session must be a RoiSmtpExternSession. This cast sits outside the try, so a failure
		// here reaches the caller instead of being logged.
		SessionController sessionController = (SessionController) ((RoiSmtpExternSession) smtpSession).getSystemSession();

		RoiTransactionHandler rth = null;
		try
		{
			rth = new RoiTransactionHandler();
			rth.begin();

			//Haben wir einen Login User ?
			DirectoryUserObjectClientBean user = sessionController.getLoginUser();
			//Session holen mit der wir dann gehen
			SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(sessionController, "SmtpExtern");
			// Without a login user nothing is stored, yet the transaction ends normally and the
			// mail is counted.
			if (user != null)
			{
				//Absender Addresse splitten
				try
				{
					// Only the first parsed address is used. An empty or unparsable list goes to
					// the pattern based fallback.
					InternetAddress[] ia = InternetAddress.parse(fromAddress, false);
					fromAddress = ia[0].getAddress();
				}
				catch (Exception e)
				{
					fromAddress = getInternetAddressFromString(fromAddress).getAddress();
				}
				//Den Absender holen
				DirectoryUserObjectClientBean fromUser = scAdmin.getDirectoryUserFromEmailAddress(fromAddress);
				if (fromUser == null)
				{
					throw new Exception("No user found with email: " + fromAddress);
				}

				//Ist ein anderer User in der Absender Adresse
				if (!fromUser.getId().equals(user.getId()))
				{
					//Welche Acl dürfen usw.
					MetaDb mdb = scAdmin.getMetaDbInstance();
					String relayAcl = null;
					try
					{
						// Only the first value of RelayAcl is used. A missing setting leaves null
						// and rejects the mail.
						relayAcl = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control/RelayAcl")[0];
					}
					catch (Exception e)
					{
						//Keine Konfiguration => keine spezielle Berechtigung zum Mails senden
					}
					if (relayAcl == null)
					{
						throw new Exception("No RelayAcl defined in metaDb, user is not allowed to send for this user");
					}
					//Die Relay ACL muss vorhanden sein
					AccessControlListObjectClientBean relayAclObj = null;
					try
					{
						relayAclObj = scAdmin.getAclByName(relayAcl);
					}
					catch (Exception e)
					{
					}
					if (relayAclObj == null)
					{
						throw new Exception("Defined relayAcl not found: " + relayAcl);
					}
					//Hat der User die nötigen Berechtigungen ?
					if (!relayAclObj.checkEffectiveAccess(user, 1L))
					{
						//Nicht berechtigt ein Mail für diesen User zu senden
						throw new Exception("User is not allowed to send this mail");
					}
				}
				// A home folder path P gives P/Mail/outbox as the target.
				String sentBox = fromUser.getPrimaryUserProfile().getHomeFolder().getAnyFolderPath() + "/Mail/outbox";
				EmlParser emlParser = new EmlParser(scAdmin);
				emlParser.setExplicitUser(fromUser);
				emlParser.setDestinationFolder(sentBox);
				emlParser.setInputFile(tempFile);
				emlParser.setMailStatus("outbox");
				emlParser.setAddresses(addresses);
				emlParser.doParse(false);
			}
			// Clearing rth marks success, so the finally block aborts only after a failure.
			rth.end();
			rth = null;

			// Statistik
			stat.count(1L);
		}
		catch (Exception e)
		{
			// Errors are logged and rethrown, so the caller can tell a stored mail from a
			// rejected one.
			stat.error("Error in mail storage handler", null, e);
			throw e;
		}
		finally
		{
			try
			{
				if (rth != null)
				{
					rth.abort();
					rth = null;
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * This matches optional text followed by one angle bracket pair with no nested brackets. For
	 * example, "name <addr>, more" yields "name <addr>".
	 */
	private static final Pattern addressPattern = Pattern.compile("[^<]*<[^<>]+>");

	/**
	 * Internal method to get a internet adress from a string
	 *
	 * @param mailAddressWithName
	 * @return a internet adress formatted as <email> or <name> <email>
	 * @throws Exception
	 */
	private InternetAddress getInternetAddressFromString(String mailAddressWithName)
		throws Exception
	{
		Matcher m = addressPattern.matcher(mailAddressWithName);
		if (m.find())
		{
			return new InternetAddress(m.group());
		}
		// If no well-formed pair was found but a "<" exists, the name is the text before the first
		// "<", and all whitespace is removed from the address.
		int startPos = mailAddressWithName.indexOf("<");
		if (startPos != -1)
		{
			StringUtils su = new StringUtils();
			String mailAddress = su.getStringFrommTrenner(mailAddressWithName, "<", ">", 1);
			mailAddress = mailAddress.replaceAll("[\\s]*", "");
			String name = mailAddressWithName.substring(0, startPos);
			name = name.replaceAll("^[\\s]*", "");
			name = name.replaceAll("[\\s]*$", "");
			mailAddress.trim();
			return new InternetAddress(mailAddress, name);
		}
		mailAddressWithName.trim();
		// With no "<" at all, the whole string is parsed as a plain address.
		return new InternetAddress(mailAddressWithName);
	}
}
