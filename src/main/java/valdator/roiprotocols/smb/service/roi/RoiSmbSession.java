/*
 * Connects an SMB client to a backend session, either with the user's own credentials or with a
 * guest fallback, and keeps per-session transaction and deferred lock state. connectSession builds
 * a CredentialObject and hands it to connectUser, which opens the SessionController and subscribes
 * a cache invalidator to update and delete messages. The static isConnected probes a connection's
 * session and reconnects it when the probe throws. At most one RoiTransactionHandler is open per
 * session at a time. Objects queued through the add/remove deferred methods are locked or unlocked
 * later by performLocks and performUnLocks once they have waited long enough.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.commons.logging.Log;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roiprotocols.common.RoiCacheHelper;
import valdator.roiprotocols.common.RoiCacheInvalidator;
import valdator.roiprotocols.smb.service.DeferredLockInfoBean;
import valdator.roiprotocols.smb.service.SmbError;
import valdator.roiprotocols.smb.service.SmbSession;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.ArrayList;

/**
 * The roi SmbSession controlls the roi basic commands of the protocol smb.
 * 
 */
public class RoiSmbSession extends SmbSession {
  /**
   * Stays null until connectUser succeeds and is set back to null by disconnect, so callers of
   * getSessionController must expect null.
   */
  private SessionController sessionController = null;

  private static SessionController guestSessionController = null;

  private long lastCheckTime = 0;

  /**
   * Non-null exactly while a controlled transaction opened by beginControlledTransaction has not
   * yet been completed or aborted.
   */
  private RoiTransactionHandler rth = null;

  /**
   * transCounter counts open transactions for this session, and the static globalTransCounter
   * counts them across all instances; both rise and fall together.
   */
  private long transCounter = 0;
  public static long globalTransCounter = 0;

  /**
   * Each list holds DeferredLockInfoBean entries and is also its own monitor, so adding, removing
   * and processing the same list never overlap.
   */
  public ArrayList lockingList = new ArrayList();
  public ArrayList unlockingList = new ArrayList();
  /**
   * Timestamps of the last processing pass, used to run each list at most once every 2000 ms.
   */
  private long lastDefferedLock = 0;
  private long lastDefferedUnLock = 0;

  public static Object syncObject = new Object();

  public RoiSmbSession() {
    // instanceCounter is static, so it counts live instances: it is incremented here and
    // decremented in finalize.
    instanceCounter++;
  }

  public static long instanceCounter = 0;

  public void finalize() throws Throwable {
    instanceCounter--;
  }

  /**
   * Connect a User to a new ngFS Session.
   * 
   * @param useChallenge: Indicates that the login procedure uses a Challenge
   * @param challenge: - optional - The value of the Challenge (can be null)
   * @param useGuest: Indicates the use of Guest-Login
   * @param userName: The name of the user (can be null)
   * @param passWord: The password (can be null). If set, it is converted to a hex string.
   */
  public void connectSession(boolean useChallenge, byte[] challenge, boolean useGuest, String userName, String domain,
      byte[] passWord, String ip) throws SmbError {

    // Work is attempted only while credentialIsInvalid is false. The flag is set to true before
    // connecting and cleared only on a successful named login, so any failure leaves later calls
    // as no-ops.
    String passWordHex = null;

    if (passWord != null) {
      passWordHex = new StringUtils().toHexString(passWord);
    }

    try {
      if (credentialIsInvalid == false) {

        credentialIsInvalid = true;

        try {

          CredentialObject credential = new CredentialObject();

          // A null user name jumps straight to the catch block. An empty name still tries a real
          // login first and falls back to guest only if that login throws.
          if (userName != null) {
            CheckCredentialSMB csmb = new CheckCredentialSMB(userName, passWordHex, null, domain, userConnection
                .getChallenge());
            credential.setUserName(userName);
            credential.setPassWord(passWordHex);

            credential.setUseDesEncryption(false);
            credential.setOwnDesEncryption(true);
            credential.setModulInfo("RoiSmbSession");
            credential.setIp(ip);

            if (userConnection.getClientName() != null) {
              credential.setClientInfo(userConnection.getClientName());
            }
            credential.setCheckCredentialInterface(csmb);

            connectUser(credential);
            credentialIsInvalid = false;
          } else {
            throw new Exception("No user name given");
          }

        } catch (Exception e) {

          // Guest fallback: used only for a null or empty user name with useGuest set. It logs in
          // with fixed guest credentials, with the two DES flags reversed from the named login,
          // and marks itIsTheGuest.
          if ((userName == null || userName.length() == 0) && (useGuest)) {
            CredentialObject credential = new CredentialObject();
            credential.setUserName("guest");
            credential.setPassWord("welcome");

            credential.setUseDesEncryption(true);
            credential.setOwnDesEncryption(false);
            credential.setModulInfo("RoiSmbSession");

            if (userConnection.getClientName() != null) {
              credential.setClientInfo(userConnection.getClientName());
            }
            connectUser(credential);

            itIsTheGuest = true;

          } else {
            credentialIsInvalid = true;
          }
        }
      }

    } catch (Exception e) {
      // Also catches failures from the guest connectUser call inside the inner catch block.
      credentialIsInvalid = true;
      e.printStackTrace(System.err);
    }
  }

  private void connectUser(CredentialObject credential) throws Exception {
    // The controller is assigned before userConnection.connect and the subscriptions, so if a
    // later step throws, the field still holds the new controller.
    sessionController = SessionController.connect(credential);
    sessionController.isConnected();
    userConnection.connect();

    MessageUtils mu = new MessageUtils();
    // One invalidator under the "RoiProtocols.SMB" name is subscribed to both the update and
    // delete topics, and it receives both subscription holders.
    RoiCacheInvalidator cacheInvalidator = new RoiCacheInvalidator(sessionController, "RoiProtocols.SMB");
    MessageConnectionHolder messageConnectionHolder = mu.registerSubScriber(cacheInvalidator, "updateObjectListener");
    java.util.Vector messageConnectionHolders = new java.util.Vector();
    messageConnectionHolders.add(messageConnectionHolder);
    messageConnectionHolder = mu.registerSubScriber(cacheInvalidator, "deleteObjectListener");
    messageConnectionHolders.add(messageConnectionHolder);
    cacheInvalidator.setMessageConnectionHolder(messageConnectionHolders);
  }

  public void disconnect() {
    Long sessionId = null;
    Long userId = null;
    String userName = null;

    // A null sessionController throws here and is only logged. After a successful disconnect the
    // field is null, and later connection checks fail.
    try {
      try {
        sessionId = sessionController.getSessionId();
        userId = sessionController.getLoginUserId();
        userName = sessionController.getLoginUser().getName();
      } catch (Exception e) {
      }
      sessionController.disconnect();
      sessionController = null;
    } catch (Exception e) {
      Log.log(Log.Severity.ERROR, "Error disconnecting ngFS Session");
    }
  }

  public SessionController getSessionController() {
    return sessionController;
  }

  /**
   * Reconnects a connection whose session no longer answers. If isConnected throws, including a
   * NullPointerException from a null controller, connectSession is repeated with the stored
   * connection data and guest login disabled, then a new session key is generated. If getSession
   * is not a RoiSmbSession, the cast fails, smbSession stays null and no reconnect happens.
   * Reconnect errors are swallowed.
   */
  public static void isConnected(UserConnection userConnection) {
    boolean isConnected = false;
    RoiSmbSession smbSession = null;

    Long sessionId = null;
    Long userId = null;
    String userName = null;

    try {
      smbSession = (RoiSmbSession) userConnection.getSession();
      smbSession.getSessionController().isConnected();
      isConnected = true;
    } catch (Exception e) {
      try {
        sessionId = smbSession.getSessionController().getSessionId();
        userId = smbSession.getSessionController().getLoginUserId();
        userName = userConnection.getUserName();
      } catch (Exception ex) {
      }
    }

    if (!isConnected && smbSession != null) {
      try {
        smbSession.connectSession(userConnection.getUseChallenge(), userConnection.getChallenge(), false, userConnection
            .getUserName(), userConnection.getDomain(), userConnection.getPassWord(), userConnection.getRemoteAddress());
        userConnection.generateNewSessionKey();
      } catch (Exception ex) {
      }
    }

  }

  /**
   * Returns true only when getSessionController().isConnected() returns without throwing. Its
   * return value is ignored, and this instance is not used: the session comes from userConnection.
   */
  public boolean checkConnection(UserConnection userConnection) {
    boolean isConnected = false;
    RoiSmbSession smbSession = null;

    try {
      smbSession = (RoiSmbSession) userConnection.getSession();
      smbSession.getSessionController().isConnected();
      isConnected = true;
    } catch (Exception e) {
    }
    return isConnected;
  }

  /**
   * Does nothing if a transaction is already open, so nested begins share one handler. The ident
   * combines the thread name, user name and the client socket's hash code.
   */
  public void beginControlledTransaction(UserConnection userConnection) throws Exception {
    if (rth == null) {
      rth = new RoiTransactionHandler();
      String ident = "Thread: " + Thread.currentThread().getName() + ", " + userConnection.getUserName() + ", "
          + userConnection.getClientSocket().hashCode();
      rth.begin(ident);
      transCounter++;
      globalTransCounter++;
    }
  }

  public void completeControlledTransactionForced(UserConnection userConnection) throws Exception {
    if (rth != null) {
      transCounter--;
      globalTransCounter--;
      rth.end();
      rth = null;
    }
  }

  /**
   * Any exception from abort is swallowed, and the handler is cleared anyway so that a new
   * transaction can begin.
   */
  public void abortControlledTransactionForced(UserConnection userConnection) throws Exception {
    if (rth != null) {
      transCounter--;
      globalTransCounter--;
      try {
        rth.abort();
      } catch (Exception e) {
      }
      rth = null;
    }
  }

  public void performLocks() {
    synchronized (lockingList) {
      try {
        // Entries are processed only once they are older than 20000 ms. Each one has its
        // lock-state attribute set to 4 with the doNotEA and NoCache system options. The entry is
        // removed whether or not the update succeeds.
        if (System.currentTimeMillis() - lastDefferedLock > 2000) {
          lastDefferedLock = System.currentTimeMillis();
          int len = lockingList.size();
          // The loop reads from a clone while removing from the live list. c tracks the live
          // index, which falls behind i by one for each removal. Example with entries A, B, C
          // where A and C are due: i=0 removes index 0 and c ends at 0; i=1 keeps B and c becomes
          // 1; i=2 removes index 1, which is where C now sits.
          ArrayList cloneList = (ArrayList) lockingList.clone();
          int c = 0;
          DeferredLockInfoBean lockInfoBean;
          GlobalObjectClientBeanDefinition def;
          for (int i = 0; i < len; i++) {
            lockInfoBean = (DeferredLockInfoBean) cloneList.get(i);
            if (System.currentTimeMillis() - lockInfoBean.getTime() > 20000) {
              try {
                def = (GlobalObjectClientBeanDefinition) lockInfoBean.getGlobalObject()
                    .getNewDefinition(sessionController);
                def.setSystemOption("doNotEA", "true");
                def.setSystemOption("NoCache", "true");
                def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue
                    .newAttributeValueObject(4));
                System.out.println("History: Lock object: " + lockInfoBean.getGlobalObject().getId() + ", "
                    + lockInfoBean.getGlobalObject().getName());
                lockInfoBean.getGlobalObject().update(def);
              } catch (Exception e) {
                e.printStackTrace(System.err);
              }
              lockingList.remove(c);
              c--;
            }
            c++;
          }
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  public void performUnLocks() {
    synchronized (unlockingList) {
      try {
        if (System.currentTimeMillis() - lastDefferedUnLock > 2000) {
          lastDefferedUnLock = System.currentTimeMillis();
          int len = unlockingList.size();
          ArrayList cloneList = (ArrayList) unlockingList.clone();
          int c = 0;
          DeferredLockInfoBean lockInfoBean;
          GlobalObjectClientBeanDefinition def;
          for (int i = 0; i < len; i++) {
            lockInfoBean = (DeferredLockInfoBean) cloneList.get(i);
            // Unlock entries wait only 5000 ms. The lock-state attribute is reset to 0 only when
            // the object is still LOCKSTATE_LOCKEDFORSESSION. The cache entry for the object id is
            // invalidated either way.
            if (System.currentTimeMillis() - lockInfoBean.getTime() > 5000) {
              try {
                if (lockInfoBean.getGlobalObject().getLockState() == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION) {
                  def = (GlobalObjectClientBeanDefinition) lockInfoBean.getGlobalObject()
                      .getNewDefinition(sessionController);
                  def.setSystemOption("doNotEA", "true");
                  def.setSystemOption("NoCache", "true");
                  def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, AttributeValue
                      .newAttributeValueObject(0));
                  System.out.println("History: Unlock object: " + lockInfoBean.getGlobalObject().getId() + ", "
                      + lockInfoBean.getGlobalObject().getName());
                  lockInfoBean.getGlobalObject().update(def);
                }

                RoiCacheHelper.invalidate(lockInfoBean.getGlobalObject().getSessionController(), ""
                    + lockInfoBean.getGlobalObject().getId(), "RoiProtocols.SMB");
              } catch (Exception e) {
                e.printStackTrace(System.err);
              }
              unlockingList.remove(c);
              c--;
            }
            c++;
          }
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * New entries are timestamped now, so performLocks skips them until 20000 ms have passed.
   */
  public void addDeferredLock(GlobalObjectClientBean globalObject) {
    synchronized (lockingList) {
      try {
        System.out.println("History: adding deferred lock: " + globalObject.getId() + ", " + globalObject.getName());
      } catch (Exception e) {
      }
      DeferredLockInfoBean lockInfoBean = new DeferredLockInfoBean();
      lockInfoBean.setTime(System.currentTimeMillis());
      lockInfoBean.setGlobalObject(globalObject);
      lockingList.add(lockInfoBean);
    }
  }

  public void removeDeferredLock(GlobalObjectClientBean globalObject) {
    synchronized (lockingList) {
      try {
        System.out.println("History: remove deferred lock: " + globalObject.getId() + ", " + globalObject.getName());
      } catch (Exception e) {
      }
      int len = lockingList.size();
      ArrayList cloneList = (ArrayList) lockingList.clone();
      int c = 0;
      DeferredLockInfoBean lockInfoBean;
      for (int i = 0; i < len; i++) {
        try {
          lockInfoBean = (DeferredLockInfoBean) cloneList.get(i);
          // Matches by id value, not by object identity, and removes every queued entry for that
          // id. It uses the same clone and live-index walk as performLocks.
          if (lockInfoBean.getGlobalObject().getId().longValue() == globalObject.getId().longValue()) {
            lockingList.remove(c);
            c--;
          }
          c++;
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
      }
    }
  }

  /**
   * Timestamped now, so performUnLocks acts on the entry only after 5000 ms.
   */
  public void addDeferredUnLock(GlobalObjectClientBean globalObject) {
    synchronized (unlockingList) {
      try {
        System.out.println("History: add deferred unlock: " + globalObject.getId() + ", " + globalObject.getName());
      } catch (Exception e) {
      }
      DeferredLockInfoBean lockInfoBean = new DeferredLockInfoBean();
      lockInfoBean.setTime(System.currentTimeMillis());
      lockInfoBean.setGlobalObject(globalObject);
      unlockingList.add(lockInfoBean);
    }
  }

  public void removeDeferredUnLock(GlobalObjectClientBean globalObject) {
    synchronized (unlockingList) {
      try {
        System.out.println("History: remove deferred unlock: " + globalObject.getId() + ", " + globalObject.getName());
      } catch (Exception e) {
      }
      int len = unlockingList.size();
      ArrayList cloneList = (ArrayList) unlockingList.clone();
      int c = 0;
      DeferredLockInfoBean lockInfoBean;
      for (int i = 0; i < len; i++) {
        try {
          lockInfoBean = (DeferredLockInfoBean) cloneList.get(i);
          // Removes every unlock entry with the same id. An exception for one entry is printed,
          // and the walk continues with the next.
          if (lockInfoBean.getGlobalObject().getId().longValue() == globalObject.getId().longValue()) {
            unlockingList.remove(c);
            c--;
          }
          c++;
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
      }
    }
  }
}
