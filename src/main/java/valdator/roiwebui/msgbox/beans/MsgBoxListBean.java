package valdator.roiwebui.msgbox.beans;

/**
 * A line of a message box's list: a text (an object's name, a line of an import), with an icon
 * or as the label of a link.
 */
public class MsgBoxListBean {
	private String icon = null;
	private String name = null;
	private String link = null;

	public MsgBoxListBean(String name) {
		this.name = name;
	}

	public MsgBoxListBean(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public MsgBoxListBean(String icon, String name, String link) {
		this.icon = icon;
		this.name = name;
		this.link = link;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
