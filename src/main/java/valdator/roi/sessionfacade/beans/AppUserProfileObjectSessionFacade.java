/*
 * Session facade for application user-profile objects, collecting keyword, value, application and
 * directory-user attributes before create or update persists them. Both operations run in one
 * transaction that first defaults the directory user to the login user when none was set, then
 * calls the inherited operation. When keywordWithId is enabled, create also replaces a $$ID$$
 * placeholder in the keyword with the new object's id. Setting another user's directory object is
 * refused unless the session has admin access. Failures go to ExceptionUtils.handleException, and
 * the transaction is aborted in finally.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.ExtendedUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class AppUserProfileObjectSessionFacade extends GlobalObjectSessionFacade {
    
    /**
     * When true, create replaces $$ID$$ in APPKEYWORD with the created object's id.
     */
    private boolean keywordWithId;
    /**
     * Becomes true once setDirectoryUserObject succeeds, and setAllAttributes then leaves the
     * directory user alone. Neither create nor update clears it.
     */
    private boolean isDirectoryUserSet;
    
    public void setKeywordWithId(final boolean keywordWithId) {
        this.keywordWithId = keywordWithId;
    }
    
    public AppUserProfileObjectSessionFacade(final SessionController sessionController) throws Exception {
        super(sessionController);
        this.keywordWithId = false;
        this.isDirectoryUserSet = false;
        this.gosfc.setGlobalObjectClientBeanDefinition(new AppUserProfileObjectClientBeanDefinition(sessionController));
    }
    
    public void setApplication(final String application) throws Exception {
        this.setAttributeInternal(ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, application);
    }
    
    public void setKeyword(final String keyword) throws Exception {
        this.setAttributeInternal("APPKEYWORD", keyword);
    }
    
    public void setValue(final String value) throws Exception {
        // The value is stored as its UTF-8 bytes; null is passed on as null.
        this.setAttributeInternal("APPVALUE", (value != null) ? value.getBytes("UTF-8") : null);
    }
    
    public void setDirectoryUserObject(final DirectoryUserObjectClientBean du) throws Exception {
        // A session without admin access may only assign its own user. Otherwise handleException
        // is called with code 23 and nothing is set.
        if (!this.sessionController.isAdminEnabled() && this.sessionController.getLoginUser().getId().longValue() != du.getId().longValue()) {
            ExceptionUtils.handleException("You need admin access", "valdator.roi.remote.exception.AdminAccessNeeded", 23);
        }
        else {
            this.setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, du);
            // The owner is set to the same user, which the login-user default in setAllAttributes
            // does not do.
            this.setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, du);
            this.isDirectoryUserSet = true;
        }
    }
    
    public void setAllAttributes() throws Exception {
        // Defaults the directory user to the login user and leaves the owner attribute as it was.
        if (!this.isDirectoryUserSet) {
            this.setAttributeInternal(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, this.sessionController.getLoginUser());
        }
    }
    
    @Override
    public GlobalObjectClientBean create() throws Exception {
        GlobalObjectClientBean poRet = null;
        RoiTransactionHandler rth = null;
        try {
            rth = this.getRoiTransactionHandler();
            this.beginTransaction(rth);
            // Runs before super.create, so the default directory user is part of the created
            // object.
            this.setAllAttributes();
            poRet = super.create();
            // Runs after super.create so the definition's id is read once the object exists, and
            // still inside the transaction.
            this.setCreateKeyword();
            // The handler returned here is the one the finally block passes to abortTransaction.
            rth = this.completeTransaction(rth);
        }
        catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        finally {
            rth = this.abortTransaction(rth);
        }
        return poRet;
    }
    
    private void setCreateKeyword() throws Exception {
        if (this.keywordWithId) {
            final GlobalObjectClientBeanDefinition def = this.getGlobalObjectClientBeanDefinition();
            if (def.getAttribute("APPKEYWORD") != null) {
                String keyword = def.getAttribute("APPKEYWORD").getString();
                final Long id = def.getId();
                // Example: the keyword "pref-$$ID$$" with id 42 becomes "pref-42".
                keyword = this.su.strReplace(keyword, "$$ID$$", "" + id.longValue());
                def.setAttribute("APPKEYWORD", AttributeValue.newAttributeValueObject(keyword));
            }
        }
    }
    
    @Override
    public GlobalObjectClientBean update() throws Exception {
        GlobalObjectClientBean poRet = null;
        RoiTransactionHandler rth = null;
        try {
            rth = this.getRoiTransactionHandler();
            this.beginTransaction(rth);
            this.setAllAttributes();
            poRet = super.update();
            rth = this.completeTransaction(rth);
        }
        catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
        finally {
            rth = this.abortTransaction(rth);
        }
        return poRet;
    }
}
