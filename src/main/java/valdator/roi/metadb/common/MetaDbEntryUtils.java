package valdator.roi.metadb.common;

import valdator.roi.ejb.common.SessionController;

/**
 * The keywords of a session in MetaDb values. ${USERNAME} is deliberately left in the values:
 * MetaDb is mostly read through the system session, and the readers (RoiSharePointManager,
 * RoiShareInfo, ImapSettings, WebDavServlet, ValdatorRepository, AreaNameControllerConfigurator)
 * replace it with the user actually connected after reading. Server-wide placeholders
 * (${jboss.server.home.dir} and other system properties) are handled by
 * {@link MetaDbUtils#replaceAdvanced(String[])}.
 */
public class MetaDbEntryUtils {

	private SessionController sessionController;

	public MetaDbEntryUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	/**
	 * Replaces the basic keywords in the values (in place) and returns them; null stays null.
	 * No basic keyword is replaced at present: ${USERNAME} stays for the readers (see the class
	 * comment).
	 */
	public String[] replaceBasicKeywords(String[] values) {
		return values;
	}
}
