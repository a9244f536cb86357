package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueNull;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

/**
 * Creates or changes users: the user object (created by SessionController.createUser with its
 * credential and profiles), its password, personal data (info profile), e-mail addresses, roles,
 * storage quota and mandator.
 */
public class DirectoryUserObjectSessionFacade extends GlobalObjectSessionFacade {

	public static final String MANDATOR_APPLICATION = "roi";
	public static final String MANDATOR_KEYWORD = "valdator.roi.MandatorIdentifier";

	private String userName = null;
	private String passWord = null;
	private String givenName = null;
	private String familyName = null;
	private String language = null;
	private String[] emailAddresses = null;
	private String mandatorIdentifier = null;
	private Long quotaAllocatedStorage = null;

	public DirectoryUserObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new DirectoryUserObjectClientBeanDefinition(sessionController));
	}

	public void setUserName(String userName) throws Exception {
		this.userName = userName;
		setAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE, userName);
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setEmailAddresses(String[] emailAddresses) {
		this.emailAddresses = emailAddresses;
	}

	public void setDescription(String description) throws Exception {
		setAttributeInternal(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, description);
	}

	public void setAdminEnabled(boolean adminEnabled) throws Exception {
		setAttributeInternal(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, Boolean.valueOf(adminEnabled));
	}

	public void setIsRole(String isRole) throws Exception {
		setAttributeInternal(DirectoryObjectClientBean.ISROLE_ATTRIBUTE, Boolean.valueOf(Boolean.parseBoolean(isRole)));
	}

	public void setCredentialManager(String credentialManager) throws Exception {
		setAttributeInternal(DirectoryUserObjectClientBean.CREDENTIALMANAGER_ATTRIBUTE, credentialManager);
	}

	/**
	 * the role the user logs in as by default (null: unchanged, a new user is its own default role;
	 * a login needs one).
	 */
	public void setDefaultRoleName(String roleName) throws Exception {
		if (roleName != null) {
			setAttributeInternal(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE, sessionController.getUserByName(roleName));
		}
	}

	public void setAssociatedRoleName(String roleName) throws Exception {
		setAttributeInternal(DirectoryUserObjectClientBean.ASSOCIATEDROLES_ATTRIBUTE, roleName == null ? new AttributeValueNull()
				: (Object) sessionController.getGroupByName(roleName));
	}

	public void setMandatorIdentifier(String mandatorIdentifier) {
		this.mandatorIdentifier = mandatorIdentifier;
	}

	public void setQuotaAllocatedStorage(long quotaAllocatedStorage) {
		this.quotaAllocatedStorage = new Long(quotaAllocatedStorage);
	}

	/**
	 * throws when an e-mail address is used by another user.
	 */
	public void check(DirectoryUserObjectClientBean user) throws Exception {
		if (emailAddresses == null) {
			return;
		}
		for (String address : emailAddresses) {
			DirectoryUserObjectClientBean other = sessionController.getDirectoryUserFromEmailAddress(address);
			if (other != null && (user == null || !other.getId().equals(user.getId()))) {
				ExceptionUtils.handleException("Mail address " + address + " already exists",
						"valdator.roi.remote.exception.MailAddressAlreadyExists", 207);
			}
		}
	}

	/**
	 * tells the user that it was put into the destination folder (its folder is handed to the
	 * user's callback as system option METADB_SYSTEM_OPTION).
	 */
	public void addItemNotification() throws Exception {
		RoiTransactionHandler rth = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			GlobalObjectClientBean user = getGlobalObject();
			if (user != null && getDestinationFolder() != null) {
				DirectoryUserObjectClientBeanDefinition def = (DirectoryUserObjectClientBeanDefinition) user.getNewDefinition(sessionController);
				def.setSystemOption(DirectoryUserObjectClientBean.METADB_SYSTEM_OPTION, getDestinationFolder().getAnyFolderPath());
				user.update(def);
			}
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
	}

	@Override
	public GlobalObjectClientBean create() throws Exception {
		RoiTransactionHandler rth = null;
		DirectoryUserObjectClientBean user = null;
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			check(null);
			UserManagerBean umb = new UserManagerBean();
			umb.setUserName(userName);
			umb.setPassword(passWord);
			user = sessionController.createUser(umb);
			if (getDestinationFolder() != null && !user.insideFolder(getDestinationFolder().getId(), false)) {
				getDestinationFolder().addItem(user);
			}
			setGlobalObject(user);
			passWord = null;
			// the other attributes, profiles and settings as for a change
			setWithTransactionInternal();
			user = (DirectoryUserObjectClientBean) super.update();
			rth = completeTransaction(rth);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		} finally {
			rth = abortTransaction(rth);
		}
		return user;
	}

	private void setWithTransactionInternal() {
		// the surrounding create runs the transaction
		setWithTransaction(false);
	}

	@Override
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		super.afterStore(gocb);
		DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) gocb;
		if (passWord != null) {
			UserManagerBean umb = new UserManagerBean();
			umb.setUserName(user.getName());
			umb.setPassword(passWord);
			new UserManager(sessionController).update(umb, user);
			passWord = null;
		}
		if (givenName != null || familyName != null || language != null) {
			storeInfoProfile(user);
		}
		if (emailAddresses != null) {
			user.setEmailAddresses(sessionController, emailAddresses);
		}
		if (quotaAllocatedStorage != null) {
			storeQuota(user, quotaAllocatedStorage.longValue());
		}
		if (mandatorIdentifier != null) {
			AppUserProfileObjectClientBean profile = user.getApplicationUserProfile(MANDATOR_APPLICATION, MANDATOR_KEYWORD);
			AppUserProfileObjectSessionFacade facade = new AppUserProfileObjectSessionFacade(sessionController);
			if (profile != null) {
				facade.setGlobalObject(profile);
			} else {
				facade.setApplication(MANDATOR_APPLICATION);
				facade.setKeyword(MANDATOR_KEYWORD);
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, MANDATOR_KEYWORD);
			}
			facade.setDirectoryUserObject(user);
			facade.setValue(mandatorIdentifier);
			if (profile != null) {
				facade.update();
			} else {
				facade.create();
			}
		}
	}

	private void storeInfoProfile(DirectoryUserObjectClientBean user) throws Exception {
		InfoUserProfileObjectClientBean info = user.getInfoUserProfile();
		InfoUserProfileObjectClientBeanDefinition def = new InfoUserProfileObjectClientBeanDefinition(sessionController);
		if (givenName != null) {
			def.setGivenName(givenName);
		}
		if (familyName != null) {
			def.setFamilyName(familyName);
		}
		if (language != null) {
			def.setLanguage(language);
		}
		if (info != null) {
			info.update(def);
		} else {
			def.setName(InfoUserProfileObjectClientBean.CLASS_NAME + "_" + user.getName());
			def.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
			def.setOwner(user);
			sessionController.createGlobalObject(def);
		}
	}

	private void storeQuota(DirectoryUserObjectClientBean user, long allocatedStorage) throws Exception {
		PrimaryUserProfileObjectClientBean profile = user.getPrimaryUserProfile();
		ContentQuotaObjectClientBean quota = profile == null ? null : profile.getContentQuotaObject();
		if (quota != null) {
			quota.setAllocatedStorage(allocatedStorage);
		} else if (profile != null) {
			ContentQuotaObjectClientBeanDefinition def = new ContentQuotaObjectClientBeanDefinition(sessionController);
			def.setName(ContentQuotaObjectClientBean.CLASS_NAME + "_" + user.getName());
			def.setUniqueName(ContentQuotaObjectClientBean.CLASS_NAME + "_" + user.getUUID());
			def.setAllocatedStorage(allocatedStorage);
			def.setAssociatedGlobalObject(user);
			def.setOwner(user);
			profile.setContentQuotaObject((ContentQuotaObjectClientBean) sessionController.createGlobalObject(def));
		}
	}
}
