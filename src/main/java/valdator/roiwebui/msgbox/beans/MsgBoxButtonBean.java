package valdator.roiwebui.msgbox.beans;

/**
 * A button of a message box: its text key, image URL and JavaScript command.
 */
public class MsgBoxButtonBean {
	private String buttonKey;
	private String buttonImage;
	private String buttonCmd;

	public String getButtonKey() {
		return buttonKey;
	}

	public void setButtonKey(String buttonKey) {
		this.buttonKey = buttonKey;
	}

	public String getButtonImage() {
		return buttonImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}

	public String getButtonCmd() {
		return buttonCmd;
	}

	public void setButtonCmd(String buttonCmd) {
		this.buttonCmd = buttonCmd;
	}
}
