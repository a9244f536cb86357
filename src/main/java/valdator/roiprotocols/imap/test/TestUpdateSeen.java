/*
 * Connects with the given credentials and walks mail objects by id in windows of at most 50000,
 * from 1000000 up to one past the session's sequence id, running each window in its own
 * transaction. For each mail it merges the access counter object and the per-user access counter
 * user objects of the mail and of its best body part, keeping the newer of each pair by last
 * access date, deleting the other and pointing the survivors' REFERENCEOBJECT at the mail.
 * calcEndId produces each window's end and returns -1 to stop the loop.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.MailDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValueLong;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hilfsprogramm, das die Access-Counter-Objekte (ACO) und Access-Counter-User-Objekte
 * (ACUO) von Mail und Mail-Body zusammenfuehrt und auf die Mail verweisen laesst.
 *
 */
public class TestUpdateSeen {

  /**
   * Geht alle Mails ab der Id 1000000 bis zur aktuellen Sequenz-Id durch.
   * Fuer jede Mail werden das Access-Counter-Objekt und die Access-User-Counter
   * der Mail und ihres Bodies geholt und miteinander verglichen, die jeweils
   * neueren bleiben erhalten, die aelteren werden geloescht, die verwendeten
   * (also neueren) bekommen die Mail als REFERENCEOBJECT.
   * @throws Exception
   */
  public void update(String username, String password) throws Exception {
      CredentialObject co = new CredentialObject();
      co.setUserName(username);
      co.setPassWord(password);
      co.setModulInfo("UpdateSeen.jsp");
      SessionController sessionController = SessionController.connect(co);

      long minId = 1000000;
      // The upper bound is read once, so mails created during the run beyond it are not visited.
      long maxId = sessionController.getSequenceId() + 1;
      long startId = minId;
      long endId = calcEndId(startId, maxId);
      long startGesTime = System.currentTimeMillis();
      int loopCounter = 0;
      while(endId != -1) {
        // Two conditions on the mail id, against startId and endId with operator codes 4 and 1,
        // select the mails of the current window.
        SuperObjectClientBean[] mailObjects = sessionController.getSuperObjectByAttributes(
                sessionController, sessionController.getClassObject(MailObjectClientBean.CLASS_NAME),
                new String[] {MailObjectClientBean.ID_ATTRIBUTE, MailObjectClientBean.ID_ATTRIBUTE},
                new Object[] {new Long(startId), new Long(endId)},
                new int[] {4, 1},
                new boolean[] {true, true},
                new int[] {1, 1},
                null,
                null);
        // A null result skips the window and opens no transaction.
        if (mailObjects != null) {
          long startLoopTime = System.currentTimeMillis();
          // One transaction per window; rth is nulled only after end succeeds, so the finally
          // block aborts just when an exception left it open, and that exception then leaves
          // update and ends the run.
          RoiTransactionHandler rth = new RoiTransactionHandler();
          try {
            rth.begin();
            int mailsLen = mailObjects.length;
            System.out.println("Number of mails in loop " + loopCounter + " for '" + startId + "' to '" + endId + "': " + mailsLen + "\n");
            MailObjectClientBean mailObject = null;
            for(int i = 0; i < mailsLen; i++) {
              mailObject = (MailObjectClientBean)mailObjects[i];
              Long mailId = mailObject.getId();
              System.out.println("  Processing mail: " + mailId.longValue());
              AccessCounterObjectClientBean updateACObject = null;
              // Per mail: surviving per-user objects keyed by the ACCESSUSER id, and the losers to
              // delete.
              Hashtable updateACUObjects = new Hashtable();
              ArrayList deleteObjects = new ArrayList();
              /* Access-Objects des MailObjects ermitteln */
              /* Allgemein */
              updateACObject = mailObject.getAccessCounterObject();
              System.out.println("    Found AccessCounterObject: " + (updateACObject == null ? "null" : "" + updateACObject.getId().longValue()));
              /* ACUO */
              AccessCounterUserObjectClientBean[] acuoListMail = mailObject.getAllAccessCounterUserObjects();
              if (acuoListMail != null) {
                int acuoMailLen = acuoListMail.length;
                System.out.println("    Found AccessCounterUserObjects: " + acuoMailLen);
                AccessCounterUserObjectClientBean acuocb = null;
                for(int j = 0; j < acuoMailLen; j++) {
                  acuocb = acuoListMail[j];
                  Long userId = (Long)acuocb.getAttribute("ACCESSUSER").getAttributeValue();
                  // If the mail holds two objects for one user, the later one replaces the earlier
                  // in the map without the earlier being queued for deletion.
                  updateACUObjects.put(userId, acuocb);
                }
              }


              /* Jetzt den Body der Mail holen */
              MailDocumentObjectClientBean mailDocumentObject = (MailDocumentObjectClientBean)(Object)mailObject.getBestBodyPart();
              System.out.println("    Processing mail body: " + mailDocumentObject.getId().longValue());
              /* Access-Objects des MailDocument ermitteln */
              /* Allgemein */
              AccessCounterObjectClientBean accessCounterObject = mailDocumentObject.getAccessCounterObject();
              if (accessCounterObject != null) {
                System.out.print("      Found AccessCounterObject: " + accessCounterObject.getId().longValue());
                /* Prüfen, welches das neuere ist */
                if (updateACObject == null || accessCounterObject.getLastAccessDate().getTime() > updateACObject.getLastAccessDate().getTime()) {
                  if (updateACObject != null) deleteObjects.add(updateACObject); // der alte kommt in die deleteListe
                  updateACObject = accessCounterObject;
                  System.out.print(" and uses it instead of the mails aco (" + accessCounterObject.getLastAccessDate().getTime() + " > " + updateACObject.getLastAccessDate().getTime() + ")");
                }
                System.out.print("\n");
              }
              /* ACUO */
              AccessCounterUserObjectClientBean[] allAccessCounterUserObjects = mailDocumentObject.getAllAccessCounterUserObjects();
              AccessCounterUserObjectClientBean acuocb = null;
              AccessCounterUserObjectClientBean tempAcuocb = null;
              if (allAccessCounterUserObjects != null) {
                int acuoLen = allAccessCounterUserObjects.length;
                System.out.println("      Found AccessCounterUserObjects: " + acuoLen);
                for(int j = 0; j < acuoLen; j++) {
                  acuocb = allAccessCounterUserObjects[j];
                  Long userId = (Long)acuocb.getAttribute("ACCESSUSER").getAttributeValue();
                  // Example: a mail object for user 7 last accessed at 100 and a body object at
                  // 200 puts the mail's on the delete list and keeps the body's; at 100 versus 100
                  // the body's is deleted.
                  if (!updateACUObjects.containsKey(userId)) {
                    updateACUObjects.put(userId, acuocb);
                    System.out.println("        No mail acuo, so use this " + acuocb.getId().longValue() + " for user " + userId.longValue());
                  } else {
                    tempAcuocb = (AccessCounterUserObjectClientBean)updateACUObjects.get(userId);
                    System.out.print("        An acuo is already there (" + acuocb.getLastAccessDate().getTime() + " > " + tempAcuocb.getLastAccessDate().getTime() + ") for user " + userId.longValue());
                    /* Bereits Eintrag für den User vorhanden, neueren Eintrag behalten */
                    if (acuocb.getLastAccessDate().getTime() > tempAcuocb.getLastAccessDate().getTime()) {
                      deleteObjects.add(tempAcuocb);
                      updateACUObjects.remove(userId);
                      updateACUObjects.put(userId, acuocb);
                      System.out.print(" switch\n");
                    } else {
                      deleteObjects.add(acuocb);
                      System.out.print(" delete\n");
                    }
                  }
                }
              }

              SuperObjectClientBean delObj = null;
              int deleteLen = deleteObjects.size();
              // Deletions run before the reference updates; a failing delete is ignored and the
              // rest go on.
              for(int y = 0; y < deleteLen; y++) {
                delObj = (SuperObjectClientBean)deleteObjects.get(y);
                  System.out.println("      Delete: " + delObj.getId().longValue());
                  try {
                    delObj.delete();
                  } catch(Exception ee) {}                  
              }

              // Only the surviving objects are repointed, and only when REFERENCEOBJECT differs
              // from the mail id, so objects already pointing at the mail are not written.
              if (updateACObject != null) {
                /* dieses Objekte hat jetzt die Referenz auf die Mail */
                Long id = (Long)updateACObject.getAttribute("REFERENCEOBJECT").getAttributeValue();
                if (id.longValue() != mailId.longValue()) {
                  updateACObject.setAttribute("REFERENCEOBJECT",
                      new AttributeValueLong(mailId));
                }
              }

              Enumeration keyACUEnum = updateACUObjects.keys();
              while(keyACUEnum.hasMoreElements()) {
                acuocb = (AccessCounterUserObjectClientBean)updateACUObjects.get(keyACUEnum.nextElement());
                /* dieses Objekte hat jetzt die Referenz auf die Mail */
                Long id = (Long)acuocb.getAttribute("REFERENCEOBJECT").getAttributeValue();
                if (id.longValue() != mailId.longValue()) {
                  acuocb.setAttribute("REFERENCEOBJECT", new AttributeValueLong(mailId));
                }
              }
            }
            rth.end();
            rth = null;
          } finally {
            if (rth != null) {
              rth.abort();
            }
          }
          System.out.println("  Loop-Time: " + (System.currentTimeMillis() - startLoopTime) + " ms");
        }
        // The next window starts at this window's end id.
        startId = endId;
        endId = calcEndId(startId, maxId);
      }
      System.out.println("Ges-Time: " + (System.currentTimeMillis() - startGesTime) + " ms");
  }

  /**
   * With maxId 1120001 the windows are [1000000,1050000], [1050000,1100000] and [1100000,1120001];
   * then startId equals maxId and -1 ends the loop. A maxId below startId yields maxId once, after
   * which the same equality stops it.
   */
  private long calcEndId(long startId, long maxId) {
    long newEndId = maxId;
    if (startId == maxId) {
      newEndId = -1;
    }
    else if ((startId + 50000) > maxId) {
      newEndId = maxId;
    }
    else {
      newEndId = startId + 50000;
    }
    return newEndId;
  }
  
  /**
   * Expects username and password as the first two arguments; with fewer it exits at once, and it
   * always exits with status 0, even after printing an exception.
   */
  public static void main(String[] argv) {
    TestUpdateSeen tus = new TestUpdateSeen();
    try {
      if (argv.length < 2) {
        System.exit(0);
      }
      tus.update(argv[0],argv[1]);
    } catch(Exception e) {
      e.printStackTrace(System.err);
    }
    System.exit(0);
  }
}
