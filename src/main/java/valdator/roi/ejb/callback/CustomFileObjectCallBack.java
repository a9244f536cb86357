package valdator.roi.ejb.callback;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

/**
 * Callback of the class for files; the hooks are those of GlobalObjectCallBack, and the callbacks of the
 * subclasses extend this one. A file created without a format gets the one of its name's extension
 * (as FileObjectSessionFacade does; "bin" when the extension is unknown), so that content can be
 * written right after the create.
 */
public class CustomFileObjectCallBack extends GlobalObjectCallBack {

	@Override
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		AttributeValue format = def.getAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE);
		if (format == null || format.getLong() == 0) {
			AttributeValue name = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
			String fileName = (name == null || name.getString() == null) ? "" : name.getString();
			FormatObjectClientBean byName = sessionController.getFormatByFileName(fileName);
			if (byName != null) {
				def.setAttribute(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(byName));
			}
		}
		super.executeBeforeCreate(sessionController, def);
	}
}
