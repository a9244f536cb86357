/*
 * Applies a user's mail filters to a received message file and returns whether the caller still
 * has to parse the mail. When filters are given, the mail is parsed once up front with status
 * "inbox", then filters are checked in array order, and each active one that matches triggers its
 * action code. Forward (4) and auto-answer (3) act at once; move (1), script (7) and workflow (6)
 * are only collected and run together by MailFilterUtils after the loop. Forward-and-delete (5)
 * and delete (2) discard what was collected and end the loop, after which the parsed mail object
 * is deleted.
 */
package valdator.roiprotocols.common.mail;

import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MailFilterBean;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.parser.mail.EmlParser;
import valdator.roi.scripting.EngineContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Utility to handle mailfilters.
 * 
 */
public class MailFilterHandler {

	/**
	 * Perform the Filters.
	 * 
	 * @param emlParser
	 * @param tempFile
	 * @param user
	 * @param mailFilterObjects
	 * @throws Exception
	 */
	public boolean performFilterAction(SessionController sessionController, EmlParser emlParser, File tempFile,
			DirectoryUserObjectClientBean user, MailFilterObjectClientBean[] mailFilterObjects) throws Exception {

		// Stays true only when mailFilterObjects is null; with filters the mail is parsed below
		// and the flag turns false.
		boolean parseTheMail = true;
		boolean doDelete = false;

		if (mailFilterObjects != null) {
			MailFilterBean moveAction = null;
			MailFilterBean jsAction = null;
			ArrayList workflowActions = null;

			// With filter and invokeMailActions we have to parse the file!
			emlParser.setInputFile(tempFile);
			emlParser.setMailStatus("inbox");
			MailObjectClientBean mailObject = emlParser.doParse();
			// If a filter matches, the message is already parsed.
			parseTheMail = false;
			int lenK = mailFilterObjects.length;
			for (int k = 0; k < lenK; k++) {
				MailFilterObjectClientBean mailFilter = mailFilterObjects[k];
				boolean proceed = true;
				if (mailFilter != null && mailFilter.getActive()) {
					// Check the filter
					boolean isValid = false;
					// An all-incoming filter matches every mail without checking its search
					// attributes and values.
					if (mailFilter.getAllIncoming()) {
						isValid = true;
					} else if (emlParser.checkMailFilter(tempFile, mailFilter.getMailFilterSearchAttributes(),
							mailFilter.getMailFilterSearchValues())) {
						isValid = true;
					}
					// Do the filter-action
					if (isValid) {
						System.err.println("Got Mail-Filters");
						// Forward failures are only printed, so later filters still run; action 5
						// below lets the same failure propagate.
						if (mailFilter.getAction() == 4) {
							String toAddress = mailFilter.getActionParameter("forwardToAddresses");
							System.err.println("Filter action forward to: " + toAddress);
							try {
								emlParser.forwardMailTo(tempFile, toAddress);
							} catch (Exception e) {
								System.err.println("Error forwarding mail to: " + toAddress);
								e.printStackTrace(System.err);
							}
						} else if (mailFilter.getAction() == 3) {
							// The user's first email profile is both the sender of the answer and
							// the address checked by checkAutoResponseFilter; a user without
							// profiles makes this throw.
							String fromAddress = user.getEmailUserProfiles()[0].getEmailAddress();
							if (!emlParser.checkAutoResponseFilter(tempFile, fromAddress)) {
								// Spam-,... Dont answer!
							} else {
								String subject = mailFilter.getActionParameter("subject");
								System.err.println("Filter send answer: " + subject);
								String body = mailFilter.getContentString();
								String toAddress = null;
								try {
									// If the FROM header cannot be read, toAddress stays null and
									// no answer is sent.
									toAddress = emlParser.getMessageAttribute(tempFile, "FROM")[0];
								} catch (Exception e) {
								}
								if (toAddress != null) {
									Hashtable headers = new Hashtable();
									// X-Loop and "Precedence: junk" mark the reply as automatic,
									// the usual way to keep auto-responders from answering each
									// other.
									headers.put("X-Loop", fromAddress);
									headers.put("Precedence", "junk");
									emlParser.sendSimpleMail(body, subject, toAddress, fromAddress, headers);
								} else {
									System.err.println("Got no From-Adress!!");
								}
							}
						} else if (mailFilter.getAction() == 6) {
							// One workflow entry is added per matching workflow filter, and only
							// when a workflow is available; all of them run after the loop.
							if (StartWorkflowInterface.hasWorkflow()) {
								// There -could- be something to perform, save it
								// for later.
								String wfName = mailFilter.getActionParameter("workflowName");
								String wfDescription = mailFilter.getActionParameter("workflowDescription");
								if (workflowActions == null) workflowActions = new ArrayList();
								MailFilterBean workflowAction = new MailFilterBean();
								workflowAction.wfName = wfName;
								workflowAction.wfDescription = wfDescription;
								workflowActions.add(workflowAction);
							}
						} else if (mailFilter.getAction() == 7) {
							// Only the last matching script filter is kept, as each match replaces
							// jsAction; moveAction below is replaced the same way.
							jsAction = new MailFilterBean();
							jsAction.js = mailFilter.getActionParameter("js");
						} else if (mailFilter.getAction() == 1) {
							System.err.println(
									"Filter action move to: " + mailFilter.getActionParameter("destinationFolder"));
							// The destinationFolder parameter must parse as a number; otherwise
							// the NumberFormatException leaves this method.
							FolderObjectClientBean destFolder = (FolderObjectClientBean) sessionController
									.getGlobalObjectById(new Long(mailFilter.getActionParameter("destinationFolder")));

							moveAction = new MailFilterBean();
							moveAction.destFolder = destFolder;

							// Check if some more user should be added
							if (destFolder.getAcl().getId().longValue() == 12000)
								moveAction.newOwner = destFolder.getOwner();

							// check if we shall put a linkBack
							boolean linkBack = false;
							try {
								// Boolean parsing is true only for "true" in any case; a missing
								// or other value leaves linkBack false.
								linkBack = new Boolean(mailFilter.getActionParameter("linkBack")).booleanValue();
							} catch (Exception e1) {
							}
							if (linkBack) {
								FolderObjectClientBean folder = emlParser.getDestinationFolderOrg();
								moveAction.linkBackFolder = folder;
								moveAction.linkBack = true;
							}

							parseTheMail = false;
						} else if (mailFilter.getAction() == 5) {
							String toAddress = mailFilter.getActionParameter("forwardToAddresses");
							System.err.println("Filter action forward to: " + toAddress);
							emlParser.forwardMailTo(tempFile, toAddress);
							parseTheMail = false;
							parseTheMail = false;
							doDelete = true;
							// Clears move, script and workflow actions collected from earlier filters.
							moveAction = null; // Dont move, mail was forwarded AND deleted!
							workflowActions = null; // Dont trigger wf, email was deleted!
							jsAction = null; // Dont run script, email was deleted!
							// Breaking skips both the remaining filters and the stop-filter check.
							break;
						} else if (mailFilter.getAction() == 7) {
							String js = mailFilter.getActionParameter("js");

							System.out.println("Filter action js: " + js);
							SessionController sc = mailObject.getSessionController();

							EngineContext context = new EngineContext(false, sc);
							context.put("sessionController", sc);
							context.put("sessionControllerAdmin", 
									SessionControllerAdmin.getSessionControllerAdmin("MailFilter"));
							context.put("object", mailObject);
							ContentInterface ci = (ContentInterface) sc.findGlobalObjectByPathOrId(js);
							Object result = context.eval(ci.getContentString());
							if (result != null) System.out.println(result);
							break;
						} else if (mailFilter.getAction() == 2) {
							System.err.println("Filter action delete");
							parseTheMail = false;
							doDelete = true;
							moveAction = null; // Dont move, mail was deleted!
							workflowActions = null; // Dont trigger wf, email  was deleted!
							jsAction = null; // Dont run script, email was deleted!
							break;
						}

						// Do we stop all actions after this one?
						if (mailFilter.getStopFilter()) break;
					}
				}
			}

			// Trigger collected actions
			MailFilterUtils utils = new MailFilterUtils();
			// Both delete branches clear all three collected actions before breaking, so reaching
			// doDelete means nothing is pending and the mail is only deleted.
			if (moveAction != null || jsAction != null || workflowActions != null) {
				utils.performFilterActions(moveAction, workflowActions, jsAction, mailObject);
			} else if (doDelete) {
				SuperObjectClientBeanDefinition def = mailObject.getDefinition(sessionController);
				def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
				mailObject.delete(def);
			}
		}

		return parseTheMail;
	}
}
