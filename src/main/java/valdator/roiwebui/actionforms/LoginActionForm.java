package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the login: user name, password, the mandator and module, whether the web UI logs in.
 */
public class LoginActionForm extends ActionForm {
	private String userName;
	private String passWord;
	private String globalMandator;
	private String moduleInfo;
	private String loginIdent;
	private boolean isWebUI = true;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getGlobalMandator() {
		return globalMandator;
	}

	public void setGlobalMandator(String globalMandator) {
		this.globalMandator = globalMandator;
	}

	public String getModuleInfo() {
		return moduleInfo;
	}

	public void setModuleInfo(String moduleInfo) {
		this.moduleInfo = moduleInfo;
	}

	public String getLoginIdent() {
		return loginIdent;
	}

	public void setLoginIdent(String loginIdent) {
		this.loginIdent = loginIdent;
	}

	public boolean getIsWebUI() {
		return isWebUI;
	}

	public void setIsWebUI(boolean isWebUI) {
		this.isWebUI = isWebUI;
	}
}
