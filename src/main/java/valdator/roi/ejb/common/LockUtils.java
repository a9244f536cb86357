/*
 * Decides whether a global object's lock blocks the current session. It also keeps the
 * session-lock attribute of an update definition in line with the lock state that definition
 * requests. The public checkLock clears or sets that attribute around the lock test done by
 * checkIsLocked, and admin sessions skip the test.
 */
package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

public class LockUtils {

    private void checkLockNoAdmin(SessionController sessionController, GlobalObjectClientBean go) throws Exception {
        if (!sessionController.isAdminEnabled()) {
            checkLock(sessionController, go);
        }
    }

    private void checkLock(SessionController sessionController, GlobalObjectClientBean go) throws Exception {
        if (this.checkIsLocked(sessionController, go)) {
            ExceptionUtils.handleException("Object is locked", "valdator.roi.remote.exception.LockException", 106);
        }
    }


    /**
     * An unlock request clears the attribute to 0 before the test. The session id is written only
     * after checkLockNoAdmin returns, so a locked object throws before the definition claims the
     * lock. A clientBean that is not a GlobalObjectClientBean fails the cast.
     */
    public void checkLock(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition) throws Exception {
        GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
        gocb.getLockState();

        AttributeValue av = null;
        if (definition != null) {
            av = definition.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
        }
        if (av != null) {
            int newLockState = av.getInteger();
            // lock state 0: unlocked
            if (newLockState == GlobalObjectClientBean.LOCKSTATE_NOLOCK) {
                definition.setAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Long(0)));
            }
        }
        this.checkLockNoAdmin(sessionController, gocb);
        if (av != null) {
            int newLockState = av.getInteger();
            // lock state 4: locked for the current session
            if (newLockState == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION) {
                definition.setAttribute(GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, AttributeValue.newAttributeValueObject(sessionController.getSessionId()));
            }
        }
    }

    public boolean checkIsLocked(GlobalObjectClientBean go) {
        return this.checkIsLocked(go.getSessionController(), go);
    }

    /**
     * A hard lock blocks everyone except the last modifier. A session lock blocks unless
     * isLockedForSession is true. Other states never block. Any exception is logged, and the
     * object is then reported as locked.
     */
    public boolean checkIsLocked(SessionController sessionController, GlobalObjectClientBean go) {
        try {
            int lockState = go.getLockState();
            if (lockState == GlobalObjectClientBean.LOCKSTATE_HARDLOCK) {
                return !(go.getLastModifier().equals(sessionController.getLoginUser()));
            }
            if (lockState == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION) {
                return !(go.isLockedForSession());
            }
            return false;
        } catch (Exception e) {
            Log.error(e);

        }
        return true;
    }
}
