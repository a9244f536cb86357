package valdator.roiwebui.msgbox.beans;

import java.util.ArrayList;

/**
 * A message box (kept in the web session under its unique id): the messages, the "ask again"
 * check box, the list shown (MsgBoxListBean), the image type (1 warning, 2 advice, 3 error) and the
 * buttons (MsgBoxButtonBean).
 */
public class MsgBoxBean {
	private String msgKey1;
	private String msgKey2;
	private String askKey;
	private String askChecked;
	private ArrayList list;
	private String imageType;
	private ArrayList buttons;

	public String getMsgKey1() {
		return msgKey1;
	}

	public void setMsgKey1(String msgKey1) {
		this.msgKey1 = msgKey1;
	}

	public String getMsgKey2() {
		return msgKey2;
	}

	public void setMsgKey2(String msgKey2) {
		this.msgKey2 = msgKey2;
	}

	public String getAskKey() {
		return askKey;
	}

	public void setAskKey(String askKey) {
		this.askKey = askKey;
	}

	public String getAskChecked() {
		return askChecked;
	}

	public void setAskChecked(String askChecked) {
		this.askChecked = askChecked;
	}

	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public ArrayList getButtons() {
		return buttons;
	}

	public void setButtons(ArrayList buttons) {
		this.buttons = buttons;
	}
}
