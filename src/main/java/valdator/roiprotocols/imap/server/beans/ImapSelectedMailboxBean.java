/*
 * Keeps one connection's view of a selected IMAP mailbox: an ascending list of UIDs whose
 * positions give sequence numbers, plus the UIDs counted as deleted and recent. fetchMessageBeans
 * resolves client message sets against that view. Most changes are not applied to the view at
 * once; the add, update and expunge methods collect UIDs into pending new, updated and expunged
 * lists, in one variant for this connection's own actions, which also touches the view directly,
 * and one for changes made elsewhere. getStatusResponse turns the pending lists into untagged
 * EXPUNGE, FETCH, EXISTS and RECENT lines, folds new UIDs into the view and clears the pending
 * state, while getStatusWOExpungedResponse does the same but keeps expunges waiting. Apart from
 * the plain getters and setters, each public method locks mailboxSyncer.
 */
package valdator.roiprotocols.imap.server.beans;

import valdator.roiprotocols.imap.server.exceptions.ImapBadException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ImapSelectedMailboxBean {
   private ImapMailboxBean mailboxBean = null;
   private ImapConnectionBean connectionBean = null;
   /**
    * Only stored and returned here; nothing in this class reads it.
    */
   private boolean selectedReadOnly = false;
   private boolean isRecentConnection = false;
   /**
    * UIDs in the order the client sees them, so position i holds sequence number i+1. It must stay
    * in ascending UID order: fetchMessageBeans stops a UID scan early, and the add methods close
    * the connection when a lower UID arrives.
    */
   private ArrayList cachedSequenceIds = null;
   /**
    * UIDs this view counts as flagged deleted; with forExpunge, fetchMessageBeans returns only
    * these.
    */
   private ArrayList cachedDeletedIds = null;
   /**
    * Kept up to date only when isRecentConnection is true; its size is the RECENT count.
    */
   private ArrayList cachedRecentIds = null;
   /**
    * Pending UIDs not yet announced by EXISTS; the status methods merge them into
    * cachedSequenceIds and clear the list.
    */
   private ArrayList newMessages = new ArrayList();
   /**
    * Pending UIDs that need an untagged FETCH with their flags on the next status response.
    */
   private ArrayList updatedMessages = new ArrayList();
   /**
    * Pending UIDs that need an EXPUNGE line; they stay in cachedSequenceIds until
    * buildExpungeResponse numbers and removes them.
    */
   private ArrayList expungedMessages = new ArrayList();
   /**
    * One lock for every synchronized block here, so the pending lists and the sequence view change
    * together.
    */
   private Object mailboxSyncer = new Object();
   
   private static Logger logger = Logger.getLogger(ImapSelectedMailboxBean.class);
   
   
   /**
    * The lists passed in are kept, not copied, so later changes here also show in the caller's
    * lists and the reverse; sequenceIds has to be in ascending UID order.
    */
   public ImapSelectedMailboxBean(ArrayList sequenceIds, ArrayList deletedIds, ArrayList cachedRecentIds, boolean isRecent, ImapMailboxBean mailboxBean, ImapConnectionBean connectionBean) {
      this.cachedSequenceIds = sequenceIds;
      this.cachedDeletedIds = deletedIds;
      this.cachedRecentIds = cachedRecentIds; 
      this.isRecentConnection = isRecent;
      this.mailboxBean = mailboxBean; 
      this.connectionBean = connectionBean; 
   }
   
   
   /**
    * Resolves an IMAP message set such as "1,3:5,*" to message beans, reading numbers as UIDs when
    * isUniqueId is true and as 1-based sequence numbers otherwise; with forExpunge only messages
    * in cachedDeletedIds are kept. Results follow the order of the set, and overlapping parts add
    * the same bean again. A null idList gives an empty list.
    */
   public ArrayList fetchMessageBeans(String idList, boolean isUniqueId, boolean forExpunge) throws Exception {
      synchronized (mailboxSyncer) {
         ArrayList messageBeans = new ArrayList();
         if(idList!=null) {
            int sequenceIdsLen = cachedSequenceIds.size();
            long maxIndex = -1;
            if(sequenceIdsLen>0) {
               maxIndex = (Long) Collections.max(cachedSequenceIds);  // uniqueId oder Index ist egal, da gleiche Reihenfolge
            }
            // A sequence-number set can never match an empty view, so it is rejected before
            // parsing, while a UID set just yields nothing.
            if(!isUniqueId && sequenceIdsLen==0) {
               throw new ImapBadException("Invalid messageset");
            }
            StringTokenizer colonList = new StringTokenizer(idList, ",");
            while(colonList.hasMoreElements()) {
               String idRange = (String) colonList.nextElement();
               long startIndex, endIndex;
               if(idRange.indexOf(":")!=-1) {
                  String[] tokens = idRange.split(":");
                  // For a UID "*" on an empty view the defaults stay, start 1 and end
                  // Long.MAX_VALUE, which still match nothing because there are no UIDs to scan.
                  startIndex = 1;
                  if(tokens[0].equals("*")) {
                     if(isUniqueId) {
                        if(sequenceIdsLen>0) {
                           startIndex = maxIndex;
                        }
                     }
                     else {
                        // In sequence mode "*" is the last sequence number, which is the list
                        // size.
                        startIndex = sequenceIdsLen;
                     }
                  }
                  else {
                     startIndex = Long.parseLong(tokens[0]);
                  }
                  endIndex = Long.MAX_VALUE;
                  if(tokens[1].equals("*")) {
                     if(isUniqueId) {
                        if(sequenceIdsLen>0) {
                           endIndex = (Long) Collections.max(cachedSequenceIds);
                        }
                     }
                     else {
                        endIndex = sequenceIdsLen;
                     }
                  }
                  else {
                     endIndex = Long.parseLong(tokens[1]);
                  }
                  if(startIndex>endIndex) {         // when startIndex is bigger than endIndex, exchange them
                     long tmpIndex = startIndex;
                     startIndex = endIndex;
                     endIndex = tmpIndex;
                  }
                  if(logger.isInfoEnabled()) {
                     logger.info("IMAP #" + connectionBean.getConnectionId() + " Fetch from " + startIndex + " to " + endIndex + " for uniqueIds=" + isUniqueId + "; cachedSequenceIds.size()=" + sequenceIdsLen);
                  }
                  // Checked after the swap, so "7:2" on a five-message view fails the same way as
                  // "2:7".
                  if(!isUniqueId && endIndex>sequenceIdsLen) {
                     throw new ImapBadException("Invalid messageset");
                  }
                  if(isUniqueId) {
                     // The break below is only correct because cachedSequenceIds is ascending: for
                     // 20:30 over [10,20,30,40] it adds 20 and 30 and stops at 40.
                     for(int i=0; i<sequenceIdsLen; i++) {
                        Long uidL = (Long) cachedSequenceIds.get(i);
                        long uid = uidL;
                        if(uid>=startIndex && uid<=endIndex && (!forExpunge || cachedDeletedIds.contains(uidL))) {
                           messageBeans.add(mailboxBean.getMessageBean(uidL));
                        }
                        if(uid>endIndex) {                 // Optimisation for uniqueIds: when uid is bigger here than endIndex, stop searching
                           break;
                        }
                     }
                  }
                  else {
                     // Maps sequence numbers to list positions: for "2:4" on five messages i runs
                     // 1, 2, 3, giving sequence numbers 2 to 4. A start of 0 gives i=-1, which
                     // ends the loop at once, so nothing is added.
                     for(long i=startIndex-1; i<endIndex && i!=-1 && i<=sequenceIdsLen; i++) {
                        Long uid = (Long) cachedSequenceIds.get((int)i);
                        if(!forExpunge || cachedDeletedIds.contains(uid)) {
                           messageBeans.add(mailboxBean.getMessageBean(uid));
                        }
                     }
                  }
               }
               else {
                   // index stays null only for a UID "*" on an empty view, which then matches
                   // nothing.
                   Long index = null;
                   if(idRange.equals("*")) {
                     if(isUniqueId) {
                        if(sequenceIdsLen>0) {
                           index = (Long) Collections.max(cachedSequenceIds);
                        }
                     }
                     else {
                        index = Long.valueOf(sequenceIdsLen);
                     }
                   }
                   else {
                     index = Long.valueOf(idRange);
                   }
                   if(!isUniqueId && index!=null && index.longValue()>sequenceIdsLen) {
                      throw new ImapBadException("Invalid messageset");
                   }
                   if(isUniqueId) {
                      // A single UID is returned only if it is in this connection's view; unknown
                      // UIDs are skipped, not rejected.
                      if(index!=null && cachedSequenceIds.indexOf(index)!=-1 && (!forExpunge || cachedDeletedIds.contains(index))) {
                         messageBeans.add(mailboxBean.getMessageBean(index));
                      }
                   }
                   else {
                      // Sequence number n sits at list position n-1.
                      Long uid = (Long) cachedSequenceIds.get(index.intValue()-1);
                      if(!forExpunge || cachedDeletedIds.contains(uid)) {
                         messageBeans.add(mailboxBean.getMessageBean(uid));
                      }
                   }
               }
            }
         }
         return messageBeans;
      }
   }
   
   
   /**
    * Records messages added outside this connection. Each UID is queued in newMessages once but
    * enters cachedSequenceIds only when a status response announces it, so the sequence numbers
    * the client knows stay unchanged until then.
    */
   public void addMessages(ArrayList messageBeans) throws Exception {
      synchronized (mailboxSyncer) {
         int len = messageBeans.size();
         if(len>0) {
            for(int i=0; i<len; i++) {
               ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
               Long uniqueId = messageBean.getUniqueId();
               if(!newMessages.contains(uniqueId)) {
                  newMessages.add(uniqueId);
                  if(logger.isDebugEnabled()) {
                     logger.debug("IMAP #" + connectionBean.getConnectionId() + " Add foreign message '" + uniqueId + "', cachedSequenceIds.size()=" + cachedSequenceIds.size());
                  }
               }
               // Recent UIDs are tracked only on the connection that holds the recent state.
               if(isRecentConnection && messageBean.getIsRecent() && !cachedRecentIds.contains(uniqueId)) {
                  cachedRecentIds.add(uniqueId);
               }
               // A new UID below the highest cached one would break the ascending order that
               // sequence numbers and UID scans depend on, so the error is logged and the
               // communication helper closed; the loop still goes on with the remaining messages.
               if(cachedSequenceIds.size()>0) {
                  Long max = (Long) Collections.max(cachedSequenceIds);
                  if(uniqueId < max) {
                     logger.error("IMAP #" + connectionBean.getConnectionId() + " UID '" + uniqueId.longValue() + "' is smaller than highest UID ('" + max.longValue() + "') in sequence list");
                     connectionBean.getCommunicationHelper().close();
                  }
               }
            }
         }
      }
   }
   
   
   /**
    * Records messages this connection added itself: unlike addMessages, the UID enters
    * cachedSequenceIds at once and the bean is stored in the mailbox, while newMessages still gets
    * it so the next status response sends EXISTS.
    */
   public void addMyMessages(ArrayList messageBeans) throws Exception {
      synchronized (mailboxSyncer) {
         int len = messageBeans.size();
         if(len>0) {
            for(int i=0; i<len; i++) {
               ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
               Long uniqueId = messageBean.getUniqueId();
               if(!newMessages.contains(uniqueId)) {
                  newMessages.add(uniqueId);
               }
               // The order check runs before the UID is appended, so it compares against the
               // previous highest UID; a UID equal to it passes.
               if(cachedSequenceIds.size()>0) {
                  Long max = (Long) Collections.max(cachedSequenceIds);
                  if(uniqueId < max) {
                     logger.error("IMAP #" + connectionBean.getConnectionId() + " UID '" + uniqueId.longValue() + "' is smaller than highest UID ('" + max.longValue() + "') in sequence list (MY)");
                     connectionBean.getCommunicationHelper().close();
                  }
               }
               if(!cachedSequenceIds.contains(uniqueId)) {
                  cachedSequenceIds.add(uniqueId);
               }
               if(isRecentConnection && messageBean.getIsRecent() && !cachedRecentIds.contains(uniqueId)) {
                  cachedRecentIds.add(uniqueId);
               }
               mailboxBean.addMessageBean(messageBean);
            }
         }
      }
   }
   
   
   /**
    * Handles changes made elsewhere. A changed message gets a FETCH only if the client already
    * knows it, meaning it is in cachedSequenceIds and not pending as new, updated or expunged;
    * expunged beans are gathered and passed to expungeMessages in one call.
    */
   public void updateMessages(ArrayList messageBeans) throws Exception {
      synchronized (mailboxSyncer) {
         int len = messageBeans.size();
         if(len>0) {
            ArrayList expungedList = new ArrayList();
            for(int i=0; i<len; i++) {
               ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
               Long uniqueId = messageBean.getUniqueId();
               if(!messageBean.getIsExpunged()) {
                  if(cachedSequenceIds.contains(uniqueId) && !newMessages.contains(uniqueId) && !updatedMessages.contains(uniqueId) && !expungedMessages.contains(uniqueId)) {
                     if(logger.isDebugEnabled()) {
                        logger.debug("IMAP #" + connectionBean.getConnectionId() + " Update message with UID '" + uniqueId.longValue() + "' (isSeen: " + messageBean.getIsSeen() + ") in other cache");
                     }
                     updatedMessages.add(uniqueId);
                  }
               }
               else {
                  expungedList.add(uniqueId);
               }
            }
            if(expungedList!=null && expungedList.size()>0) {
               expungeMessages(expungedList);
            }
         }
      }
   }
   
   
   /**
    * Handles this connection's own flag changes. With silent no FETCH is queued, though expunged
    * beans are still handled; unlike updateMessages, there is no check that the UID is in
    * cachedSequenceIds. hasDeletedFlag says the deleted flag was part of the change and
    * removeFlags whether it was removed or set, and cachedDeletedIds is updated at once so a later
    * fetchMessageBeans with forExpunge sees it.
    */
   public void updateMyMessages(ArrayList messageBeans, boolean hasDeletedFlag, boolean removeFlags, boolean silent) throws Exception {
      synchronized (mailboxSyncer) {
         ArrayList expungedList = new ArrayList();
         int len = messageBeans.size();
         for(int i=0; i<len; i++) {
            ImapMessageBean messageBean = (ImapMessageBean) messageBeans.get(i);
            Long uniqueId = messageBean.getUniqueId();
            if(!messageBean.getIsExpunged()) {
               if(!silent && !updatedMessages.contains(uniqueId) && !expungedMessages.contains(uniqueId)) {
                  if(logger.isDebugEnabled()) {
                     logger.debug("IMAP #" + connectionBean.getConnectionId() + " Update message with UID '" + uniqueId.longValue() + "' (isSeen: " + messageBean.getIsSeen() + ") in my cache");
                  }
                  updatedMessages.add(uniqueId);
               }
               if(hasDeletedFlag) {
                  if(removeFlags) {
                     cachedDeletedIds.remove(uniqueId);
                  }
                  else if(!cachedDeletedIds.contains(uniqueId)) {
                     cachedDeletedIds.add(uniqueId);
                  }
               }
            }
            else {
               expungedList.add(uniqueId);
            }
         }
         if(expungedList!=null && expungedList.size()>0) {
            expungeMyMessages(expungedList);
         }
      }
   }
   
   
   public void expungeMessages(ArrayList messageUniqueIds) {
      synchronized (mailboxSyncer) {
         int len = messageUniqueIds.size();
         if(len>0) {
            for(int i=0; i<len; i++) {
               Long uniqueId = (Long) messageUniqueIds.get(i);
               if(logger.isDebugEnabled()) {
                  logger.debug("IMAP #" + connectionBean.getConnectionId() + " Expunge message with UID '" + uniqueId.longValue() + "' from cache");
               }
               // A UID still pending in newMessages was never announced, so it is dropped there
               // and needs no EXPUNGE; otherwise an EXPUNGE is queued only if the client's view
               // holds the UID.
               if(!expungedMessages.contains(uniqueId)) {
                  if(newMessages.contains(uniqueId)) {
                     newMessages.remove(uniqueId);
                  }
                  else if(cachedSequenceIds.contains(uniqueId)) {
                     expungedMessages.add(uniqueId);
                  }
               }
               // No FETCH follows for a message that is gone, so a pending update for it is
               // dropped.
               if(updatedMessages.contains(uniqueId)) {
                  updatedMessages.remove(uniqueId);
               }
               if(isRecentConnection && cachedRecentIds.contains(uniqueId)) {
                  cachedRecentIds.remove(uniqueId);
               }
            }
         }
      }
   }
   
   
   /**
    * Applies this connection's own expunges: each UID is queued for EXPUNGE without a check
    * against cachedSequenceIds, and it leaves cachedDeletedIds at once.
    */
   public void expungeMyMessages(ArrayList messageUniqueIds) {
      synchronized (mailboxSyncer) {
         int len = messageUniqueIds.size();
         for(int i=0; i<len; i++) {
            Long uniqueId = (Long) messageUniqueIds.get(i);
            if(logger.isDebugEnabled()) {
               logger.debug("IMAP #" + connectionBean.getConnectionId() + " Expunge message with UID '" + uniqueId.longValue() + "' from my cache");
            }
            if(!expungedMessages.contains(uniqueId)) {
               expungedMessages.add(uniqueId);
            }
            if(updatedMessages.contains(uniqueId)) {
               updatedMessages.remove(uniqueId);
            }
            if(cachedDeletedIds.contains(uniqueId)) {
               cachedDeletedIds.remove(uniqueId);
            }
            if(isRecentConnection && cachedRecentIds.contains(uniqueId)) {
               cachedRecentIds.remove(uniqueId);
            }
         }
      }
   }
   
   
   /**
    * Returns the 1-based sequence number of a UID in this view, or 0 when the UID is absent, since
    * indexOf then gives -1.
    */
   public int getIndexFromUniqueId(Long uniqueId) {
      synchronized (mailboxSyncer) {
         return cachedSequenceIds.indexOf(uniqueId) + 1;
      }
   }
   
   
   public ImapMailboxBean getMailboxBean() {
      return mailboxBean;
   }
   
   
   public ImapMailboxStatusBean getMailboxStatus() throws Exception {
      synchronized (mailboxSyncer) {
         // The live sequence list is passed while the lock is held, so no status method can change
         // it during the call.
         return mailboxBean.getMailboxStatus(cachedSequenceIds, connectionBean, isRecentConnection);
      }
   }

   
   public void setMailboxBean(ImapMailboxBean mailboxBean) {
      this.mailboxBean = mailboxBean;
   }
   
   
   public boolean isSelectedReadOnly() {
      return selectedReadOnly;
   }


   public void setSelectedReadOnly(boolean selectedReadOnly) {
      this.selectedReadOnly = selectedReadOnly;
   }
   

   public boolean isRecentConnection() {
      return isRecentConnection;
   }
   

   /**
    * This getter and the two below hand out the live lists, not copies, without taking
    * mailboxSyncer.
    */
   public ArrayList getCachedSequenceIds() {
      return cachedSequenceIds;
   }
      

   public ArrayList getCachedDeletedIds() {
      return cachedDeletedIds;
   }
   

   public ArrayList getCachedRecentIds() {
      return cachedRecentIds;
   }
   

   /**
    * Builds the untagged updates, then makes them part of the client's view. EXPUNGE lines come
    * first because they remove UIDs from cachedSequenceIds, so the FETCH numbers after them
    * already use the shifted numbering, and EXISTS is counted after that. Example: view
    * [10,20,30], expunged 20, updated 30, new 40 gives "* 2 EXPUNGE", "* 2 FETCH ...", "* 3
    * EXISTS".
    */
   public String getStatusResponse(boolean withUID) throws Exception {
      synchronized (mailboxSyncer) {
         StringBuffer response = new StringBuffer();
         response.append(buildExpungeResponse());
         response.append(buildFetchResponse(withUID));
         response.append(buildExistsResponse());
         response.append(buildRecentResponse());
         int nmLen = newMessages.size();
         if(nmLen>0) {
            // New UIDs are sorted and appended and the whole list sorted again, keeping the
            // ascending order fetchMessageBeans relies on.
            Collections.sort(newMessages);
            for(int i=0; i<nmLen; i++) {
               Long uid = (Long) newMessages.get(i);
               if(!cachedSequenceIds.contains(uid)) {
                  cachedSequenceIds.add(uid);
               }
               // A new message already flagged deleted joins cachedDeletedIds, so a fetch with
               // forExpunge finds it.
               if(mailboxBean.getMessageBean(uid).getIsDeleted() && !cachedDeletedIds.contains(uid)) {
                  cachedDeletedIds.add(uid);
               }
            }
         }
         Collections.sort(cachedSequenceIds);
         // Pending lists are cleared only after the whole response text is built.
         updatedMessages.clear();
         newMessages.clear();
         expungedMessages.clear();
         return response.toString();
      }
   }
   

   /**
    * Same as getStatusResponse but without EXPUNGE lines: expungedMessages is neither reported nor
    * cleared, so those UIDs keep their sequence numbers until a later getStatusResponse reports
    * them.
    */
   public String getStatusWOExpungedResponse(boolean withUID) throws Exception {
      synchronized (mailboxSyncer) {
         StringBuffer response = new StringBuffer();
         response.append(buildFetchResponse(withUID));
         response.append(buildExistsResponse());
         response.append(buildRecentResponse());
         int nmLen = newMessages.size();
         if(nmLen>0) {
            Collections.sort(newMessages);
            for(int i=0; i<nmLen; i++) {
               Long uid = (Long) newMessages.get(i);
               if(!cachedSequenceIds.contains(uid)) {
                  cachedSequenceIds.add(uid);
               }
               if(mailboxBean.getMessageBean(uid).getIsDeleted() && !cachedDeletedIds.contains(uid)) {
                  cachedDeletedIds.add(uid);
               }
            }
         }
         Collections.sort(cachedSequenceIds);
         updatedMessages.clear();
         newMessages.clear();
         return response.toString();
      }
   }
   

   /**
    * Writes one EXPUNGE per pending UID and removes it from the view right after its number is
    * taken, so each line uses the numbering left by the line before. Example: view [10,20,30] with
    * expunged [20,30] gives "* 2 EXPUNGE" twice.
    */
   private StringBuffer buildExpungeResponse() {
      StringBuffer response = new StringBuffer();
      if(expungedMessages!=null && expungedMessages.size()>0) {
         int len = expungedMessages.size();
         for(int i=0; i<len; i++) {
            Long uniqueId = (Long) expungedMessages.get(i);
            response.append("* ");
            response.append(cachedSequenceIds.indexOf(uniqueId)+1);   // uniqueId muss noch vorhanden sein, sonst stimmt der Index nicht
            response.append(" EXPUNGE\r\n");
            cachedSequenceIds.remove(uniqueId);
            cachedDeletedIds.remove(uniqueId);
         }
      }
      return response;
   }
   
   
   /**
    * One FETCH line per pending update, numbered by the current view and carrying the flags
    * computed for this connection; a message found deleted here is added to cachedDeletedIds.
    */
   private StringBuffer buildFetchResponse(boolean withUID) throws Exception {
      StringBuffer response = new StringBuffer();
      if(updatedMessages!=null && updatedMessages.size()>0) {
         int len = updatedMessages.size();
         for(int i=0; i<len; i++) {
            Long uniqueId = (Long) updatedMessages.get(i);
            ImapMessageBean messageBean = mailboxBean.getMessageBean(uniqueId);
            response.append("* ");
            response.append(cachedSequenceIds.indexOf(uniqueId)+1);
            response.append(" FETCH (");
            if(withUID) {
               response.append("UID ");
               response.append(uniqueId.longValue());
               response.append(" ");
            }
            response.append("FLAGS (");
            response.append(messageBean.getFlags(connectionBean));
            response.append("))\r\n");
            if(messageBean.getIsDeleted() && !cachedDeletedIds.contains(uniqueId)) {
               cachedDeletedIds.add(uniqueId);
            }
         }
      }
      return response;
   }
   
   
   /**
    * EXISTS is the view size plus pending new UIDs not yet in it, so messages from addMyMessages,
    * already in the view, are not counted twice. Example: view [10,20,30,40] where 40 came from
    * addMyMessages, plus foreign new 50, gives "* 5 EXISTS".
    */
   private StringBuffer buildExistsResponse() {
      StringBuffer response = new StringBuffer();
      int newLen = newMessages.size();
      if(newLen>0) {
         int exists = cachedSequenceIds.size();
         for(int i=0; i<newLen; i++) {
            if(!cachedSequenceIds.contains(newMessages.get(i))) {
               exists++;
            }
         }   
         response.append("* ");
         response.append(exists);
         response.append(" EXISTS\r\n");
      }
      
      // write Recent response
      if(isRecentConnection && (newLen>0 || expungedMessages.size()>0)) {
         // Only the connection tracking recent state sends RECENT, and only when something was
         // added or expunged; the count is the size of cachedRecentIds, which the expunge methods
         // have already reduced.
         response.append("* ");
         response.append(cachedRecentIds.size());
         response.append(" RECENT\r\n");
      }
      return response;
   }
   
    
   /**
    * Returns an empty buffer, so appending it in the status methods adds nothing.
    */
   private StringBuffer buildRecentResponse() {   // RECENT is written together with EXISTS in buildExistsResponse()
      StringBuffer response = new StringBuffer();
      return response;
   }
}
