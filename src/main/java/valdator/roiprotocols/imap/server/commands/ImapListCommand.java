/*
 * Answers IMAP LIST, LSUB and XLIST requests by turning the reference and mailbox pattern into a
 * lowercase regular expression plus depth limits. It then walks the folder tree of each configured
 * namespace and sends one untagged line per matching folder. handleListCommand parses the pattern
 * and picks a start folder per namespace, and listRecursive descends from it, printing matches and
 * recursing into child folders. isSubscribed supplies the LSUB status, including folders shown
 * only because a descendant is subscribed. Matches are written straight to the connection, so the
 * returned response bean carries no listing data.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.imap.server.ImapSettings;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.beans.ImapListItemBean;
import valdator.roiprotocols.imap.server.beans.ImapNamespaceBean;
import valdator.roiprotocols.imap.server.common.ImapUtils;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import java.util.Enumeration;
import java.util.Hashtable;

public class ImapListCommand {

	private ImapConnectionBean connectionBean = null;

	/**
	 * Results of isSubscribed; listRecursive only compares them against NOTSUBSCRIBED and checks
	 * for SUBSCRIBEDBYCHILD, which lists the folder as \Noselect.
	 */
	private static final int SUBSCRIPTIONTYPE_NOTSUBSCRIBED = 0;

	private static final int SUBSCRIPTIONTYPE_SUBSCRIBED = 1;

	private static final int SUBSCRIPTIONTYPE_SUBSCRIBEDBYCHILD = 2;

	public ImapListCommand(ImapConnectionBean connectionBean) {
		this.connectionBean = connectionBean;
	}

	/**
	 * Requires a session state of at least 2 and exactly two parameters, else BAD; both parameters
	 * are decoded with ImapUtils.utf7Decode. Any exception after decoding, including folder lookup
	 * failures, is rethrown as ImapNoException. isLsub restricts output to subscribed folders,
	 * isXList adds special-use flags, and listType is echoed in each response line.
	 */
	public ImapCommandResponseBean handleListCommand(
			ImapCommandRequestBean imapCommand, boolean isLsub, boolean isXList)
			throws Exception {

		ImapCommandResponseBean resp = new ImapCommandResponseBean();

		// Mindest Status-Pruefung
		if (connectionBean.getImapState() < 2) {
			throw new ImapBadException("State");
		}

		String listType = imapCommand.getCommand().toUpperCase();

		// Parameter-Pruefung
		if (imapCommand.getParameters().size() != 2) {
			throw new ImapBadException("Arguments invalid");
		}

		// Parameter auslesen
		String referenceName = connectionBean.getCommunicationHelper()
				.getStringFromParameter(imapCommand, 0);
		referenceName = ImapUtils.utf7Decode(referenceName);

		String mailboxName = connectionBean.getCommunicationHelper()
				.getStringFromParameter(imapCommand, 1);
		mailboxName = ImapUtils.utf7Decode(mailboxName);

		try {
			// An empty mailbox pattern asks only for the hierarchy delimiter: LIST answers with
			// one \Noselect line giving '/' and the slashed name of the namespace matching the
			// reference, or an empty name if none matches; LSUB sends nothing.
			if (mailboxName.length() == 0) {
				if (!isLsub) {
					ImapNamespaceBean namespaceBean = connectionBean
							.getImapSession().getImapSettings()
							.getNamespaceByPath(referenceName);

					StringBuffer response = new StringBuffer();
					response.append("* ");
					response.append(listType);
					response.append(" (\\Noselect) \"/\" \"");
					response.append(namespaceBean != null ? namespaceBean.getNameSlashed() : "");
					response.append("\"\r\n");
					connectionBean.getCommunicationHelper().send(
							response.toString());
				}
			} else {
				// Zusammenfassen von referenceName und mailboxName
				String referenceNameTmp = referenceName + mailboxName;
				// fixPath is the literal prefix before the last '/' that precedes the first
				// wildcard; maxDepth caps how many levels below the start are walked (-1 means
				// unlimited), and compareAtDepth is the first level whose paths are tested against
				// the pattern.
				String fixPath = "";
				int maxDepth = -1;
				int compareAtDepth = 1;
				int starPos = referenceNameTmp.indexOf('*');
				int percentPos = referenceNameTmp.indexOf('%');
				// Without wildcards only one level is walked. Example: 'INBOX/Sent' gives fixPath
				// 'INBOX', maxDepth 1 and compareAtDepth 1.
				if (starPos == -1 && percentPos == -1) {
					int separatorPos = referenceNameTmp.lastIndexOf('/');
					if (separatorPos != -1) {
						fixPath = referenceNameTmp.substring(0, separatorPos);
					}
					maxDepth = 1;
					compareAtDepth = 1;
				} else {
					// wcPos becomes whichever of '*' and '%' comes first.
					int wcPos = starPos;
					if (wcPos == -1 || percentPos != -1 && percentPos < wcPos) {
						wcPos = percentPos;
					}
					int separatorPos = referenceNameTmp.lastIndexOf('/', wcPos);
					if (separatorPos != -1) {
						fixPath = referenceNameTmp.substring(0, separatorPos);
					}
					// With only '%' the depth is fixed to the number of segments after fixPath,
					// and only that level is compared. Example: 'INBOX/%' gives separatorPos 5,
					// fixPath 'INBOX' and maxDepth 1, while '%/%' gives fixPath '' and maxDepth 2.
					// Any '*' leaves maxDepth at -1, so the whole subtree is walked.
					if (starPos == -1) {
						if (separatorPos != -1) {
							maxDepth = referenceNameTmp.substring(
									separatorPos + 1).split("/").length;
						} else {
							maxDepth = referenceNameTmp.split("/").length;
						}
						compareAtDepth = maxDepth;
					}
				}
				// Root!
				String namespacePathPiece = "";
				{
					// Entweder bis / oder bis * oder %, je nachdem welches
					// zuerst kommt
					int sepPos1 = referenceNameTmp.indexOf('/');
					int sepPos2 = referenceNameTmp.indexOf('*');
					int sepPos3 = referenceNameTmp.indexOf('%');
					// Cuts the combined pattern at the earliest of '/', '*' and '%'; 'INBOX/%'
					// yields 'inbox' after lowercasing. If none occurs the piece stays empty, and
					// every namespace name starts with it.
					if (sepPos1 != -1
							&& ((sepPos1 < sepPos2 && sepPos2 != -1) || sepPos2 == -1)
							&& ((sepPos1 < sepPos3 && sepPos3 != -1) || sepPos3 == -1)) {
						namespacePathPiece = referenceNameTmp.substring(0,
								sepPos1);
					} else if (sepPos2 != -1
							&& ((sepPos2 < sepPos1 && sepPos1 != -1) || sepPos1 == -1)
							&& ((sepPos2 < sepPos3 && sepPos3 != -1) || sepPos3 == -1)) {
						namespacePathPiece = referenceNameTmp.substring(0,
								sepPos2);
					} else if (sepPos3 != -1
							&& ((sepPos3 < sepPos1 && sepPos1 != -1) || sepPos1 == -1)
							&& ((sepPos3 < sepPos2 && sepPos2 != -1) || sepPos2 == -1)) {
						namespacePathPiece = referenceNameTmp.substring(0,
								sepPos3);
					}
				}
				namespacePathPiece = namespacePathPiece.toLowerCase();

				// Regular Exression bauen
				String wildcardPath = referenceNameTmp.toLowerCase();

				// Regex - START
				wildcardPath = wildcardPath.replaceAll("\\\\", "\\\\\\\\");
				// Backslashes were doubled first, so the backslashes added by these escapes are
				// not doubled again; together they make regex metacharacters in folder names match
				// literally. '.' is escaped before '.*' is inserted, and '*' is not escaped so it
				// can be converted below.
				wildcardPath = wildcardPath.replaceAll("\\+", "\\\\+");
				wildcardPath = wildcardPath.replaceAll("\\.", "\\\\.");
				wildcardPath = wildcardPath.replaceAll("\\?", "\\\\?");
				wildcardPath = wildcardPath.replaceAll("\\[", "\\\\[");
				wildcardPath = wildcardPath.replaceAll("\\]", "\\\\]");
				wildcardPath = wildcardPath.replaceAll("\\{", "\\\\{");
				wildcardPath = wildcardPath.replaceAll("\\}", "\\\\}");
				wildcardPath = wildcardPath.replaceAll("\\(", "\\\\(");
				wildcardPath = wildcardPath.replaceAll("\\)", "\\\\)");
				wildcardPath = wildcardPath.replaceAll("\\|", "\\\\|");
				wildcardPath = wildcardPath.replaceAll("\\^", "\\\\^");
				wildcardPath = wildcardPath.replaceAll("\\$", "\\\\\\$");

				// '*' matches any characters including '/', '%' matches anything except '/', and
				// the anchors force a full match. Example: 'INBOX/%' becomes '^inbox/[^/]*$'.
				wildcardPath = wildcardPath.replaceAll("\\*", ".*");
				wildcardPath = wildcardPath.replaceAll("%", "[^/]*");

				wildcardPath = "^" + wildcardPath + "$";
				// Regex - ENDE

				Hashtable namespaces = connectionBean
						.getImapSession().getImapSettings().getAllNamespaces();
				// Every namespace is tried; a namespace that does not fit the pattern keeps
				// startFolder null and is skipped.
				Enumeration keyEnum = namespaces.keys();
				while (keyEnum.hasMoreElements()) {
					String key = (String) keyEnum.nextElement();
					ImapNamespaceBean namespace = (ImapNamespaceBean) namespaces
							.get(key);

					FolderObjectClientBean startFolder = null;
					String startPath = "";

					// A pattern starting with a wildcard starts at each namespace root. Otherwise
					// a namespace with an empty name always qualifies, and any other namespace
					// must be a leading path segment of fixPath or, when fixPath is empty, must
					// start with namespacePathPiece.
					if (referenceNameTmp.startsWith("*")
							|| referenceNameTmp.startsWith("%")) {
						startFolder = namespace.getStartObject();
						startPath = namespace.getName();
					} else {
						// Namespace passt zum ersten Pfadstueck
						if (namespace.getName().length() == 0
								|| (fixPath.length() > 0
										? (fixPath + "/").toLowerCase().startsWith(
												namespace.getName().toLowerCase() + "/")
										: namespace.getName().toLowerCase().startsWith(
												namespacePathPiece))) {
							if (fixPath.length() > 0) {
								startPath = fixPath;
								if (startPath.endsWith("/")) {
									startPath = startPath.substring(0,
											startPath.length() - 1);
								}
								String namespaceName = namespace.getName();
								// ROOT
								if (startPath.toLowerCase().equals(
										namespaceName.toLowerCase())) {
									startFolder = namespace.getStartObject();
								} else {
									startFolder = (FolderObjectClientBean) connectionBean
											.getImapSession()
											.getSessionController()
											.findGlobalObjectByPath(
													namespace.getStartObject(),
													fixPath
															.substring(namespaceName
																	.length()));
								}
							} else {
								startFolder = namespace.getStartObject();
								startPath = namespace.getName();
							}
						}
					}

					if (startFolder != null) {
						int actualDepth = 0;
						int tmpMaxDepth = maxDepth;
						int tmpCompareAtDepth = compareAtDepth;
						// For a named namespace, actualDepth starts at 1. When a fixPath was
						// given, the compare depth and any limited max depth are also shifted up
						// by one.
						if (namespace.getName().length() > 0) {
							actualDepth++;
							if (fixPath.length() > 0) {
								tmpCompareAtDepth++;
								if (tmpMaxDepth != -1) {
									tmpMaxDepth++;
								}
							}
						}
						listRecursive(namespace, startFolder, startPath,
								wildcardPath, actualDepth, tmpMaxDepth,
								tmpCompareAtDepth, listType, isLsub, isXList);
					}
				}
			}
		} catch (Exception e) {
			throw new ImapNoException(e);
		}

		return resp;
	}

	/**
	 * Ueber rekursives Listen wird die im Client anzuzeigende Struktur
	 * aufgebaut.
	 * 
	 * @param namespace
	 * @param actualFolder
	 * @param actualPath
	 * @param wildcardPath
	 * @param actualDepth
	 * @param maxDepth
	 * @param compareAtDepth
	 */
	private void listRecursive(ImapNamespaceBean namespace,
			FolderObjectClientBean actualFolder, String actualPath,
			String wildcardPath, int actualDepth, int maxDepth,
			int compareAtDepth, String listType, boolean isLsub, boolean isXList)
			throws Exception {

		// Depth 0, the root of an unnamed namespace, is never printed, and levels above
		// compareAtDepth are only walked through. With '*' compareAtDepth is 1, so every folder
		// below the start is tested.
		if (actualDepth > 0 && compareAtDepth <= actualDepth) {
			// checkChilds nur auf der Ebene setzen, auf der verglichen wird
			int subscriptionType = SUBSCRIPTIONTYPE_NOTSUBSCRIBED;
			if (isLsub) {
				boolean checkChilds = false;
				// Children are checked for subscriptions only at the compared level and only when
				// depth is limited, so in '%' results a parent whose descendant is subscribed
				// appears as \Noselect.
				if (maxDepth > 0 && compareAtDepth == actualDepth) {
					checkChilds = true;
				}
				subscriptionType = isSubscribed(actualFolder.getId(),
						checkChilds);
			}
			// Matching ignores case because both the path and the pattern are lowercased.
			if (actualPath.toLowerCase().matches(wildcardPath)
					&& (!isLsub || subscriptionType > SUBSCRIPTIONTYPE_NOTSUBSCRIBED)) {
				int sepPos = actualPath.lastIndexOf('/');
				String mailboxName = null;
				String actualPathWoMailboxName = "";
				if (sepPos != -1) {
					mailboxName = actualPath.substring(sepPos + 1);
					actualPathWoMailboxName = actualPath.substring(0, sepPos)
							.toLowerCase();
				} else {
					mailboxName = actualPath;
				}
				// isRoot means the folder sits directly under the namespace root; only such
				// folders in a namespace of type 1 get XLIST special-use flags.
				boolean isRoot = false;
				if (actualPathWoMailboxName.equals(namespace.getName()
						.toLowerCase())) {
					isRoot = true;
				}

				ImapListItemBean listItem = new ImapListItemBean();
				listItem.setPath(actualPath);
				listItem.setIsLsub(isLsub);
				listItem.setType(listType);

				// In LIST, the namespace folder itself is marked \Noselect.
				if (!isLsub && actualPath.equalsIgnoreCase(namespace.getName())) {
					listItem.setModeNoSelect(true);
				}
				if (isLsub && subscriptionType == SUBSCRIPTIONTYPE_SUBSCRIBEDBYCHILD) {
					listItem.setModeNoSelect(true);
				}
				if (isXList && isRoot
						&& namespace.getType() == 1) {
					if (mailboxName.equalsIgnoreCase("INBOX")) {
						listItem.setXlistType("\\Inbox");
					} else if (mailboxName.equalsIgnoreCase("OUTBOX")) {
						listItem.setXlistType("\\Outbox");
					} else if (mailboxName.equalsIgnoreCase("SENTBOX")) {
						listItem.setXlistType("\\Sent");
					} else if (mailboxName.equalsIgnoreCase("Drafts")) {
						listItem.setXlistType("\\Drafts");
					}
				}
				// An exception while counting children is discarded and leaves \HasChildren unset,
				// so the folder is still listed.
				try {
					if (!isLsub
							&& actualFolder.getItemsCountOnlyFolder() > 0l) {
						listItem.setModeHasChildren(true);
					}
				} catch (Exception e) {
				}
				connectionBean.getCommunicationHelper().send(
						listItem.getResponse());
			}

		}

		// Recursion stops once actualDepth reaches maxDepth; -1 walks the whole subtree.
		if (maxDepth == -1
				|| (maxDepth > -1 && actualDepth < maxDepth)) {
			// Root?
			boolean isRoot = false;
			if (actualPath.toLowerCase().equals(namespace.getName().toLowerCase())) {
				isRoot = true;
			}

			// Unterobjekte nachziehen
			actualFolder.setSortSpecification(null);
			GlobalObjectClientBean[] subItems = actualFolder
					.getItemsOnlyFolder();
			if (subItems != null) {

				int itemsLen = subItems.length;
				for (int i = 0; i < itemsLen; i++) {

					String mailboxName = subItems[i].getName();

					// Standard-Postfaecher im Benutzer-Namespace gross schreiben
					if (isRoot
							&& namespace.getType() == 1) {
						mailboxName = mailboxName
								.replaceAll("inbox", "INBOX");
						mailboxName = mailboxName.replaceAll("outbox",
								"OUTBOX");
						mailboxName = mailboxName.replaceAll("sentbox",
								"SENTBOX");
					}

					// Child paths are joined with '/', without a leading '/' when the parent path
					// is empty.
					String mailboxPath = "";
					if (actualPath.length() > 0) {
						mailboxPath += actualPath + "/";
					}
					mailboxPath += mailboxName;

					listRecursive(namespace,
							(FolderObjectClientBean) subItems[i], mailboxPath,
							wildcardPath, actualDepth + 1,
							maxDepth, compareAtDepth,
							listType, isLsub, isXList);
				}
			}
		}
	}

	/**
	 * Es wird geprueft, ob und wenn ja wie ein Verzeichnis als subscribed
	 * markiert ist.
	 * 
	 * @return Ueber die Konstanten wird ein Subscriptionstatus angegeben
	 * @throws Exception
	 */
	private int isSubscribed(Long mailboxId, boolean checkChilds)
			throws Exception {
		int isSubscribed = ImapListCommand.SUBSCRIPTIONTYPE_NOTSUBSCRIBED;

		ImapSettings imapSettings = connectionBean.getImapSession()
				.getImapSettings();
		SessionController sessionController = connectionBean
				.getImapSession().getSessionController();

		// A direct subscription wins. Otherwise, with checkChilds, descendants are searched
		// depth-first with the same flag, and the first subscribed folder at any depth returns
		// SUBSCRIBEDBYCHILD.
		boolean isSubscribedBool = imapSettings.isSubscribed(mailboxId);
		if (!isSubscribedBool) {
			if (checkChilds) {
				// Subitems pruefen
				FolderObjectClientBean mailbox = (FolderObjectClientBean) sessionController
						.getGlobalObjectById(mailboxId);
				GlobalObjectClientBean[] subItems = mailbox
						.getItemsOnlyFolder();
				if (subItems != null) {
					int len = subItems.length;
					for (int i = 0; i < len; i++) {
						Long subMailboxId = subItems[i].getId();
						int isSubSubscribed = isSubscribed(subMailboxId,
								checkChilds);
						if (isSubSubscribed > SUBSCRIPTIONTYPE_NOTSUBSCRIBED) {
							return ImapListCommand.SUBSCRIPTIONTYPE_SUBSCRIBEDBYCHILD;
						}
					}
				}
			}
		} else {
			isSubscribed = ImapListCommand.SUBSCRIPTIONTYPE_SUBSCRIBED;
		}
		return isSubscribed;
	}
}
