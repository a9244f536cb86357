package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A mail filter: conditions on mail attributes and the action (with its parameters) for the mails that match.
 */
public class MailFilterObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MAILFILTEROBJECT";
	public static String ACTION_ATTRIBUTE = "ACTION";
	public static String ACTIVE_ATTRIBUTE = "ACTIVE";
	public static String ALLINCOMING_ATTRIBUTE = "ALLINCOMING";
	public static String GLOBAL_ATTRIBUTE = "GLOBAL";
	public static String STOPFILTER_ATTRIBUTE = "STOPFILTER";
	public static String SORTORDER_ATTRIBUTE = "SORTORDER";
	public static String MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE = "MAILFILTERSEARCHATTRIBUTES";
	public static String MAILFILTERSEARCHVALUES_ATTRIBUTE = "MAILFILTERSEARCHVALUES";
	public static String ACTIONPARAMETERNAMES_ATTRIBUTE = "ACTIONPARAMETERNAMES";
	public static String ACTIONPARAMETERVALUES_ATTRIBUTE = "ACTIONPARAMETERVALUES";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MailFilterObjectClientBeanDefinition(sessionController);
	}

	public int getAction() throws Exception {
		return getAttribute(ACTION_ATTRIBUTE).getInteger();
	}

	public boolean getActive() throws Exception {
		return getAttribute(ACTIVE_ATTRIBUTE).getBoolean();
	}

	public boolean getAllIncoming() throws Exception {
		return getAttribute(ALLINCOMING_ATTRIBUTE).getBoolean();
	}

	public boolean getGlobal() throws Exception {
		return getAttribute(GLOBAL_ATTRIBUTE).getBoolean();
	}

	public boolean getStopFilter() throws Exception {
		return getAttribute(STOPFILTER_ATTRIBUTE).getBoolean();
	}

	public long getSortorder() throws Exception {
		return getAttribute(SORTORDER_ATTRIBUTE).getLong();
	}

	public String[] getMailFilterSearchAttributes() throws Exception {
		return getAttribute(MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getMailFilterSearchValues() throws Exception {
		return getAttribute(MAILFILTERSEARCHVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getActionParameterNames() throws Exception {
		return getAttribute(ACTIONPARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getActionParameterValues() throws Exception {
		return getAttribute(ACTIONPARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	/**
	 * the value of the action parameter with the name, null when it is not set.
	 */
	public String getActionParameter(String name) throws Exception {
		String[] names = getActionParameterNames();
		String[] values = getActionParameterValues();
		if (names != null && values != null) {
			for (int i = 0; i < names.length && i < values.length; i++) {
				if (name.equals(names[i])) {
					return values[i];
				}
			}
		}
		return null;
	}
}
