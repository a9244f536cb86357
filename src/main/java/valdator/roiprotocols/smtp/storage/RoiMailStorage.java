/*
 * Delivers a received message file into the mailboxes of directory users. Both methods take the
 * system session from the SMTP session, which must be a RoiSmtpSession, and resolve addresses to
 * directory users through it. store walks the recipients inside one transaction, runs each user's
 * mail filters, and parses the message into that user's inbox unless the filters return false. It
 * commits once at the end, and recipients that cannot be resolved are logged and skipped rather
 * than failing the whole delivery.
 */
package valdator.roiprotocols.smtp.storage;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.MailFilterObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.parser.mail.EmlParser;
import valdator.roiprotocols.common.mail.MailFilterHandler;
import valdator.roiprotocols.smtp.common.RoiSmtpSession;
import valdator.roiprotocols.smtp.common.SmtpSession;
import valdator.roiprotocols.smtp.statistic.SmtpStatistic;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoiMailStorage implements MailStorageInterface {

     private final SystemStatistic stat = SmtpStatistic.getInstance();

     /**
      * An address counts as an existing mailbox exactly when the directory resolves it to a user;
      * the cast throws for any other session type.
      */
     @Override
     public boolean mailboxExists(final SmtpSession smtpSession, final String mailAddress) throws Exception {
          SessionController sessionController = ((RoiSmtpSession) smtpSession).getSystemSession();
          DirectoryUserObjectClientBean user = sessionController.getDirectoryUserFromEmailAddress(mailAddress);
          return user != null;
     }

     @Override
     public void store(final SmtpSession smtpSession, final File tempFile, final List<String> addresses) throws Exception {
          SessionController sessionController = ((RoiSmtpSession) smtpSession).getSystemSession();
          // Holds the ids of users already handled in this call, so two addresses resolving to the
          // same user, such as an address and its alias, lead to only one parse into that user's
          // inbox.
          Set<Long> userHash = new HashSet<>();
          try (Transaction transaction = new Transaction()) {
               // Transactions necessary?
               if (addresses != null) {
                    for (String mailAddress : addresses) {
                         if (stat.logDebug()) {
                              stat.debug("Receiving mail for: " + mailAddress, null, null);
                         }
                         DirectoryUserObjectClientBean user = sessionController.getDirectoryUserFromEmailAddress(mailAddress);
                         if (user != null) {
                              if (stat.logDebug()) {
                                   stat.debug("User found for address: " + mailAddress + ", " + user.getName(), null, null);
                              }

                              PrimaryUserProfileObjectClientBean pupcb = user.getPrimaryUserProfile();
                              // A user without a primary profile, or whose profile has no home
                              // folder, gets no copy; the case is logged as an error and the loop
                              // goes on with the next address.
                              if (pupcb != null) {
                                   if (pupcb.getHomeFolder() != null) {
                                        if (!userHash.contains(user.getId())) {
                                             userHash.add(user.getId());
                                             boolean parseTheMail = true;
                                             // The parser is bound to the recipient before the
                                             // filters run, because the filter handler receives it
                                             // together with the file and the user.
                                             EmlParser emlParser = new EmlParser(sessionController);
                                             emlParser.setExplicitUser(user);
                                             try {
                                                  MailFilterUtils mailFilterUtils = new MailFilterUtils();
                                                  MailFilterObjectClientBean[] mailFilterObjects = mailFilterUtils.getMailFilters(sessionController, user);
                                                  MailFilterHandler mfh = new MailFilterHandler();
                                                  parseTheMail = mfh.performFilterAction(sessionController, emlParser, tempFile, user, mailFilterObjects);
                                             } catch (Exception e) {
                                                  stat.error("Error running mail filter", null, e);
                                             }

                                             // A false result from the filter handler skips this
                                             // inbox parse for the current user only.
                                             if (parseTheMail) {
                                                  emlParser.setInputFile(tempFile);
                                                  emlParser.setMailStatus("inbox");
                                                  emlParser.doParse();
                                             }
                                             if (stat.logDebug()) {
                                                  stat.debug("Mail received and saved successfully for: " + mailAddress, null, null);
                                             }
                                        }
                                   } else {
                                        stat.error("Home folder for user not found: " + user.getName(), null, null);
                                   }
                              } else {
                                   stat.error("PrimaryUserProfileObject not found for: " + user.getName(), null, null);
                              }
                         } else {
                              stat.error("User not found for address: " + mailAddress, null, null);
                         }
                    }
               }
               // Reached only when no lookup or parse threw; count(1) adds one per message,
               // however many recipients it had.
               transaction.commit();
               stat.count(1);
          } catch (Exception e) {
               stat.error("Error receiving mail", null, e);
               throw e;
          }
     }
}
