package valdator.roiprotocols.imap.server.common;

import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessCounterUtils;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roiprotocols.imap.server.beans.ImapMessageBean;
import valdator.roiprotocols.imap.server.beans.ImapMessageFlagsBean;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class ImapMessageHelper {
	private SessionController sessionController = null;

	private static Logger logger = Logger.getLogger(ImapMessageHelper.class);

	/**
	 * Das SessionController-Objekt ist hier zwingend erforderlich, da ich ohne
	 * dieses Objekt nicht auf die Beans zugreifen kann.
	 * 
	 * @param sessionController
	 *            Instanz des Session-Controllers
	 */
	public ImapMessageHelper(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Diese Methode besorgt ein ImapMessage-Objekt für eine bestimmte Mail-ID.
	 * 
	 * @param mailboxId
	 *            ID der Mailbox
	 * @param messageId
	 *            ID der Mail
	 * 
	 * @return ImapMessageBean der Nachricht oder <null>
	 * @throws Exception
	 *             bei schwerwiegenden Problemen
	 */
	public ImapMessageBean getMessage(Long mailboxId, Long messageId) throws Exception {
		return getMessage(mailboxId, messageId, null);
	}

	/**
	 * Diese Methode besorgt ein ImapMessage-Objekt für eine bestimmte Mail-ID.
	 * 
	 * @param mailboxId
	 *            ID der Mailbox
	 * @param messageId
	 *            ID der Mail
	 * @param isSeen
	 *            Vorgabe für den Seen-Flag; bei <null> wird der Lesestatus
	 *            des Mailobjekts verwendet
	 * @return ImapMessageBean der Nachricht oder <null>
	 * @throws Exception
	 *             bei schwerwiegenden Problemen
	 */
	public ImapMessageBean getMessage(Long mailboxId, Long messageId, Boolean isSeen) throws Exception {
		// am besten lade ich hier das Mailobjekt
		MailObjectClientBean mailObject = (MailObjectClientBean) sessionController.getGlobalObjectById(messageId);
		// und dann ggf. das Relationsobjekt
		RelationObjectClientBean relationObject = null;
		// und dann lade ich das Relationsobjekt um meine lokal sortierte ID zu
		// bekommen
		try {
			// Finds the folder relation whose left side is the mailbox and right side is the mail.
			// Any exception is swallowed, including indexing [0] on an empty result, so a mail
			// that is not in this mailbox leaves relationObject null and the method returns null
			// instead of throwing.
			relationObject = (RelationObjectClientBean) sessionController.getSuperObjectByAttributes(sessionController, sessionController.getClassObject(FolderRelationObjectClientBean.CLASS_NAME),
																									new String[] { RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE }, new Long[] { mailboxId, messageId },
																									new int[] { 0, 0 }, new boolean[] { true, true }, new int[] { 1, 1 }, null, null)[0];
		} catch (Exception e) {
		}

		ImapMessageBean messageBean = null;
		if (mailObject != null && relationObject != null) {
			boolean hasUserRead = false;
			// A non-null isSeen overrides the mail's own read status, for example false when the
			// caller wants the mail reported as unseen regardless of what is stored.
			if (isSeen != null)
				hasUserRead = isSeen.booleanValue();
			else
				hasUserRead = mailObject.hasUserRead();

			// The relation id comes first and the mail's object id second. The relation id is the
			// mailbox-local sorted id described above, so the same mail in two mailboxes gets two
			// different first values.
			messageBean = new ImapMessageBean(	relationObject.getId(),
												messageId,
												mailObject.getCreateDate().getTime(),
												mailObject.getSentDate().getTime(),
												mailObject.getAnswered(),
												mailObject.getFlagged(),
												mailObject.getDeleted(),
												hasUserRead,
												mailObject.getDraft(),
												mailObject.getRecent());
		}
		return messageBean;
	}

	/**
	 * Diese Methode besorgt ein ImapMessage-Objekt für eine bestimmte Mail-ID,
	 * die eigentlich gelöscht ist. Dazu wird die Delete-Relation zwischen
	 * Mailbox und Mail gelesen.
	 * 
	 * @param mailboxId
	 *            ID der Mailbox
	 * @param messageId
	 *            ID der Mail
	 * 
	 * @return ImapMessageBean der Nachricht
	 * @throws Exception
	 *             bei schwerwiegenden Problemen
	 */
	public ImapMessageBean getExpungedMessage(Long mailboxId, Long messageId) throws Exception {
		// am besten lade ich hier das Mailobjekt
		MailObjectClientBean mailObject = (MailObjectClientBean) sessionController.getGlobalObjectById(messageId);
		// und dann ggf. das Relationsobjekt
		RelationObjectClientBean relationObject = null;
		// und dann lade ich das Relationsobjekt um meine lokal sortierte ID zu
		// bekommen
		try {
			// Same lookup as in getMessage, but on the delete relation class, which links a
			// mailbox to a mail that has been removed from it.
			relationObject = (RelationObjectClientBean) sessionController.getSuperObjectByAttributes(sessionController,
																									sessionController.getClassObject(FolderDeleteRelationObjectClientBean.CLASS_NAME),
																									new String[] { RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE },
																									new Long[] { mailboxId, messageId }, new int[] { 0, 0 }, new boolean[] { true, true }, new int[] { 1, 1 }, null, null)[0];
		} catch (Exception e) {
		}

		// Unlike getMessage, there is no null check here. The bean is built straight from both
		// lookups, and the read status always comes from the mail object.
		ImapMessageBean messageBean = new ImapMessageBean(	relationObject.getId(),
															messageId,
															mailObject.getCreateDate().getTime(),
															mailObject.getSentDate().getTime(),
															mailObject.getAnswered(),
															mailObject.getFlagged(),
															mailObject.getDeleted(),
															mailObject.hasUserRead(),
															mailObject.getDraft(),
															mailObject.getRecent());
		return messageBean;
	}

	/**
	 * Diese Methode ermittelt einen Hashtable mit den Headern der Mail,
	 * gruppiert nach dem Headernamen in Großbuchstaben.
	 * 
	 * @param messageBean
	 * @return Hashtable mit Listen der Headerzeilen, leer wenn es keine
	 *         Header gibt
	 */
	public Hashtable getHeaders(ImapMessageBean messageBean) throws Exception {
		Hashtable headerEntries = new Hashtable();

		MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);
		String[] headerArray = mailObject.getRFC822Header();

		if (headerArray == null) {
			logger.info("IMAP #?? No header data for object " + mailObject.getId());
			// aha - noch keine Daten vorhanden, also parse ich die Headerdaten
			mailObject.setRFCMode(true);
			// This branch runs only when no parsed header is stored yet. The headers are taken
			// from the raw RFC822 stream, and RFC mode is switched on before that stream is read.
			MimeMessage myMessage = new MimeMessage(null, mailObject.getRFC822Stream());
			Enumeration headerEnum = myMessage.getAllHeaderLines();
			ArrayList headerList = new ArrayList();
			while (headerEnum.hasMoreElements()) {
				headerList.add(headerEnum.nextElement());
			}
			headerArray = (String[]) headerList.toArray(new String[headerList.size()]);
			// und dann speichere ich die Daten ins RFC-Objekt
			TransactionProperties properties = new TransactionProperties();
			// The parsed header lines are written back into RFC822HEADER in a separate
			// transaction, so later calls take the stored array and skip parsing. doNotEA is set
			// on this update as well.
			RoiTransactionHandler rth = new RoiTransactionHandler(properties.getIMAPTransactionTimeout());
			try {
				rth.begin();
				SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController);
				def.setSystemOption("doNotEA", "true");
				def.setAttribute("RFC822HEADER", AttributeValue.newAttributeValueObject(headerArray));
				mailObject.update(def);
				rth.end();
				// Clearing rth marks success. The finally block aborts only if begin, update or
				// end threw before this point.
				rth = null;
			} finally {
				if (rth != null)
					rth.abort();
			}
		}

		if (headerArray != null) {
			// und dann baue ich mir einen Header im Hashtable zusammen:
			int len = headerArray.length;
			for (int i = 0; i < len; i++) {
				String oneHeader = headerArray[i];
				// und wir werden dann unter der entsprechenden Kategorie
				// Listenweise geholt
				int dpPos = -1;
				if (oneHeader != null) {
					dpPos = oneHeader.indexOf(":");
					// A header name needs at least one character before the first colon. Lines
					// without a colon, or starting with one, are dropped, and null entries are
					// skipped above.
					if (dpPos > 0) {
						String name = oneHeader.substring(0, dpPos);
						String nameUpper = name.toUpperCase();
						// Only the first colon splits the line, so "Date: Mon, 1 Jan 10:00" keeps
						// "Mon, 1 Jan 10:00" as its value.
						String value = oneHeader.substring(dpPos + 1).trim();

						ArrayList headerList = null;
						if (!headerEntries.containsKey(nameUpper))
							headerList = new ArrayList();
						else
							headerList = (ArrayList) headerEntries.get(nameUpper);

						// The name keeps its original case and the value is trimmed. For example
						// "Subject:   Hi " is stored as "Subject: Hi" under the key "SUBJECT", and
						// repeated headers such as Received collect in one list in their original
						// order.
						headerList.add(name + ": " + value);

						headerEntries.put(nameUpper, headerList);
					}
				}
			}
		}

		return headerEntries;
	}

	/**
	 * Diese Methode setzt die neuen IMAP-Flags der angegebenen Mail. Wenn der
	 * Deleted-Flag gesetzt wird und die Mail verlinkt ist, dann wird das
	 * Mailobjekt direkt gelöscht.
	 * 
	 * @param flagsBean
	 *            IMAPFlags, die identifizieren welche Flags betroffen sind
	 * @param addFlags
	 *            ob die Flags gesetzt werden sollen
	 * @param removeFlags
	 *            ob die Flags zurückgesetzt werden sollen. Wenn addFlags und
	 *            removeFlags false sind, dann werden alle angegebenen Flags
	 *            gesetzt und alle anderen auf false gesetzt.
	 * @param messageBean
	 *            Nachricht, die betroffen ist.
	 * @param mailboxObject
	 *            Mailbox, in der die Nachricht liegt.
	 */
	public void setFlags(ImapMessageFlagsBean flagsBean, boolean addFlags, boolean removeFlags, ImapMessageBean messageBean, FolderObjectClientBean mailboxObject) throws Exception {
		boolean mailObjectExpunged = false;
		TransactionProperties properties = new TransactionProperties();
		RoiTransactionHandler rth = new RoiTransactionHandler(properties.getIMAPTransactionTimeout());
		try {
			rth.begin();
			MailObjectClientBean mailObject = messageBean.getMailObject(sessionController);
			SuperObjectClientBeanDefinition def = mailObject.getNewDefinition(sessionController);
			// und dann muß ich den Access Counter für den eingeloggten User
			// setzen bzw. zurücksetzen
			Long userId = sessionController.getLoginUserId();
			AccessCounterUtils acu = new AccessCounterUtils(sessionController);

			// und dann setzen wir diverse Flags auf diese Nachricht
			// ab und zu will ich nur ein Flag setzen oder entfernen
			// aber im Ernsfalle setzen mir alle direkt
			boolean handledAnsweredFlag = false;
			boolean handledFlaggedFlag = false;
			boolean handledDraftFlag = false;
			boolean handledSeenFlag = false;
			boolean handledDeletedFlag = false;

			// Muss das Mailobjekt aktualisiert werden?
			boolean mailObjectChanged = false;
			// Änderungen werden ohne EA-Verarbeitung gespeichert
			boolean doNotEA = true;

			// und los in die IMAP-Flags selbst:
			// ANSWERED: Die Mail wurde geantwortet!
			if (flagsBean.isAnswered()) {
				// wenn ich addFlags besitzt, dann mache ich einen Answered-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				Boolean flag = null;
				// removeFlags wins if both booleans are true. With removeFlags false, both add
				// mode and replace mode (neither boolean set) make the flag true, so flag is never
				// null in this block.
				if (removeFlags)
					flag = new Boolean(false);
				else if (addFlags || (!addFlags && !removeFlags))
					flag = new Boolean(true);
				// und jetzt setze ich den Wert ggf. in die Definition
				if (flag != null && mailObject.getAnswered() != flag.booleanValue()) {
					// The attribute is written only when it differs from the stored value. This
					// keeps mailObjectChanged false for a STORE that changes nothing, and then no
					// update is made.
					mailObjectChanged = true;
					def.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(flag));
				}
				handledAnsweredFlag = true;
			}
			// FLAGGED: Die Mail wurde markiert!
			if (flagsBean.isFlagged()) {
				// wenn ich addFlags besitzt, dann mache ich einen Flagged-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				Boolean flag = null;
				if (removeFlags)
					flag = new Boolean(false);
				else if (addFlags || (!addFlags && !removeFlags))
					flag = new Boolean(true);
				// und jetzt setze ich den Wert ggf. in die Definition
				if (flag != null && mailObject.getFlagged() != flag.booleanValue()) {
					mailObjectChanged = true;
					def.setAttribute("FLAGGED", AttributeValue.newAttributeValueObject(flag));
				}
				handledFlaggedFlag = true;
			}
			// DRAFT: Die Mail ist ein Entwurf!
			if (flagsBean.isDraft()) {
				// wenn ich addFlags besitzt, dann mache ich einen Draft-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				Boolean flag = null;
				if (removeFlags)
					flag = new Boolean(false);
				else if (addFlags || (!addFlags && !removeFlags))
					flag = new Boolean(true);
				// und jetzt setze ich den Wert ggf. in die Definition
				if (flag != null && mailObject.getDraft() != flag.booleanValue()) {
					mailObjectChanged = true;
					def.setAttribute("DRAFT", AttributeValue.newAttributeValueObject(flag));
					// MAILSTATUS is kept in step with DRAFT: "drafts" when set, "unknown" when
					// cleared. The replace block below does the same.
					if (flag.booleanValue() == true)
						def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("drafts"));
					else
						def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("unknown"));
				}
				handledDraftFlag = true;
			}
			// DELETED: Die Mail wurde gelöscht und soll ggf. Expunged werden.
			if (flagsBean.isDeleted()) {
				// wenn ich addFlags besitzt, dann mache ich einen Deleted-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				Boolean flag = null;
				if (removeFlags)
					flag = new Boolean(false);
				else if (addFlags || (!addFlags && !removeFlags)) {
					// A linked mail is deleted right away instead of being flagged. flag stays
					// null, so DELETED is not written, and mailObjectExpunged later suppresses the
					// update and the replace block.
					if (mailObject.isLinked()) {
						if (logger.isDebugEnabled())
							logger.debug("IMAP #?? Deleting mail oid=" + messageBean.getUniqueId().longValue() + " / uid=" + messageBean.getObjectId().longValue() + " from mailbox oid="
									+ mailboxObject.getId().longValue());
						// ich sorge lieber doch noch dafür, daß das
						// Mailobjekt gelöscht wird
						GlobalObjectClientBeanDefinition delDef = (GlobalObjectClientBeanDefinition) mailObject.getDefinition(sessionController);
						// These options go on a separate definition passed to delete. They do not
						// go on def, which is only used for update.
						delDef.setSystemOption("SetExpirationDateInsteadOfDelete", "");
						delDef.setSystemOption("parentFolderOfDeleteObject", mailboxObject);
						mailObject.delete(delDef);
						mailObjectExpunged = true;
					}
					// ich setze die Mail aber trotzdem noch auf DELETED, da
					// sie
					// evtl. noch existiert.
					else
						flag = new Boolean(true);
				}
				// und jetzt setze ich den Wert ggf. in die Definition
				if (flag != null && mailObject.getDeleted() != flag.booleanValue()) {
					mailObjectChanged = true;
					def.setAttribute("DELETED", AttributeValue.newAttributeValueObject(flag));
				}
				handledDeletedFlag = true;
			}
			// SEEN: Die Mail wurde gelesen.
			if (flagsBean.isSeen()) {
				// Seen is not a mail attribute. It is kept per user in the access counter of the
				// logged-in user, and a read or unread event is sent. It therefore never sets
				// mailObjectChanged.
				if (removeFlags) {
					acu.resetUserAccessCounter(mailObject.getId(), userId);
					acu.sendUnreadEvent(mailObject, true);
				} else if (addFlags || (!addFlags && !removeFlags)) {
					acu.setAccessCounter(mailObject, userId);
					acu.sendReadEvent(mailObject, true);
				}
				handledSeenFlag = true;
			}
			// OVERWRITEN: Alle nicht angegebenen Flags werden unset und alle
			// anderen werden gesetzt. Wurde die Mail gelöscht, dann wird
			// nichts mehr geändert. Die lokale Variable mailObjectExpunged
			// sagt mir, ob die Mail gelöscht wurde.
			if (!addFlags && !removeFlags && !mailObjectExpunged) {
				if (!handledAnsweredFlag) {
					if (mailObject.getAnswered()) {
						mailObjectChanged = true;
						def.setAttribute("ANSWERED", AttributeValue.newAttributeValueObject(false));
					}
				}
				if (!handledFlaggedFlag) {
					if (mailObject.getFlagged()) {
						mailObjectChanged = true;
						def.setAttribute("FLAGGED", AttributeValue.newAttributeValueObject(false));
					}
				}
				if (!handledDraftFlag) {
					if (mailObject.getDraft()) {
						mailObjectChanged = true;
						def.setAttribute("DRAFT", AttributeValue.newAttributeValueObject(false));
						def.setAttribute("MAILSTATUS", AttributeValue.newAttributeValueObject("unknown"));
					}
				}
				if (!handledDeletedFlag) {
					if (mailObject.getDeleted()) {
						mailObjectChanged = true;
						def.setAttribute("DELETED", AttributeValue.newAttributeValueObject(false));
					}
				}
				// ich gehe davon aus, daß ich alle Seen-Flags gleichzeitig
				// setze
				if (!handledSeenFlag) {
					// Unlike the other flags, the access counter is reset without first checking
					// whether this user has read the mail.
					acu.resetUserAccessCounter(mailObject.getId(), userId);
					acu.sendUnreadEvent(mailObject, true);
				}
			}
			// doNotEA is always true here, so every update made by this method carries the doNotEA
			// option.
			if (doNotEA) {
				def.setSystemOption("doNotEA", "true");
			}
			// das "echte" Mail-Objekt updaten wenn dies notwendig ist.
			if (mailObjectChanged && mailObjectExpunged == false)
				mailObject.update(def);

			// The bean is changed only after this commit. If anything above throws, the
			// transaction is aborted and the cached bean keeps its old flags.
			rth.end();
			rth = null;
		} finally {
			if (rth != null)
				rth.abort();
		}
		// nur durch diesen synchronisierten Block schreibe ich in das Bean
		// rein, damit andere Objekte nicht nur partiell geupdated werden.
		synchronized (messageBean.messageSyncer) {
			// und dann setzen wir diverse Flags auf diese Nachricht
			// ab und zu will ich nur ein Flag setzen oder entfernen
			// aber im Ernsfalle setzen mir alle direkt
			boolean handledAnsweredFlag = false;
			boolean handledFlaggedFlag = false;
			boolean handledDraftFlag = false;
			boolean handledSeenFlag = false;
			boolean handledDeletedFlag = false;

			// The expunged state is set before the flags, so other readers that synchronize on
			// messageSyncer see it together with them.
			messageBean.setIsExpunged(mailObjectExpunged);

			// und los in die IMAP-Flags selbst:
			// ANSWERED: Die Mail wurde geantwortet!
			if (flagsBean.isAnswered()) {
				// wenn ich addFlags besitzt, dann mache ich einen Answered-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				if (removeFlags)
					messageBean.setIsAnswered(false);
				else if (addFlags || (!addFlags && !removeFlags))
					messageBean.setIsAnswered(true);
				handledAnsweredFlag = true;
			}
			// FLAGGED: Die Mail wurde markiert!
			if (flagsBean.isFlagged()) {
				// wenn ich addFlags besitzt, dann mache ich einen Flagged-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				if (removeFlags)
					messageBean.setIsFlagged(false);
				else if (addFlags || (!addFlags && !removeFlags))
					messageBean.setIsFlagged(true);
				handledFlaggedFlag = true;
			}
			// DRAFT: Die Mail ist ein Entwurf!
			if (flagsBean.isDraft()) {
				// wenn ich addFlags besitzt, dann mache ich einen Draft-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				if (removeFlags)
					messageBean.setIsDraft(false);
				else if (addFlags || (!addFlags && !removeFlags))
					messageBean.setIsDraft(true);
				handledDraftFlag = true;
			}
			// SEEN: Die Mail wurde gelesen.
			if (flagsBean.isSeen()) {
				if (removeFlags)
					messageBean.setIsSeen(false);
				else if (addFlags || (!addFlags && !removeFlags))
					messageBean.setIsSeen(true);
				handledSeenFlag = true;
			}
			// DELETED: Die Mail wurde gelöscht und soll ggf. Expunged werden.
			if (flagsBean.isDeleted() && !mailObjectExpunged) {
				// wenn ich addFlags besitzt, dann mache ich einen Deleted-Flag
				// daraus,
				// wenn ich nur removeFlags habe, dann setze ich
				// ihn immer zurück,
				// sonst setze ich ihn auch wenn ich overwriteFlags hatte
				if (removeFlags)
					messageBean.setIsDeleted(false);
				else if (addFlags || (!addFlags && !removeFlags))
					messageBean.setIsDeleted(true);
				handledDeletedFlag = true;
			}
			// OVERWRITEN: Alle nicht angegebenen Flags werden unset und alle
			// anderen werden gesetzt.
			if (!addFlags && !removeFlags) {
				if (!handledAnsweredFlag) {
					messageBean.setIsAnswered(false);
				}
				if (!handledFlaggedFlag) {
					messageBean.setIsFlagged(false);
				}
				if (!handledDraftFlag) {
					messageBean.setIsDraft(false);
				}
				if (!handledSeenFlag) {
					messageBean.setIsSeen(false);
				}
				if (!handledDeletedFlag) {
					messageBean.setIsDeleted(false);
				}
			}
		}
	}
}
