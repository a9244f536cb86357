package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.InputStream;

/**
 * Creates or changes files: besides the attributes the content (setContentStream) and the format
 * (setFormat; a new file without one gets the format of its name's extension).
 */
public class FileObjectSessionFacade extends GlobalObjectSessionFacade {

	private InputStream contentStream = null;

	public FileObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(sessionController));
	}

	/**
	 * the content the object gets (read when the object is stored).
	 */
	public void setContentStream(InputStream contentStream) {
		this.contentStream = contentStream;
	}

	public void setFormat(FormatObjectClientBean format) throws Exception {
		setAttributeInternal(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE, format);
	}

	@Override
	public GlobalObjectClientBean create() throws Exception {
		if (getAttributeInternal(FileObjectClientBean.FORMATOBJECT_ATTRIBUTE) == null) {
			Object name = getAttributeInternal(GlobalObjectClientBean.NAME_ATTRIBUTE);
			if (name instanceof String) {
				FormatObjectClientBean format = sessionController.getFormatByFileName((String) name);
				if (format != null) {
					setFormat(format);
				}
			}
		}
		return super.create();
	}

	@Override
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		if (contentStream != null && gocb instanceof ContentInterface) {
			((ContentInterface) gocb).setContent(contentStream);
			contentStream = null;
		}
		super.afterStore(gocb);
	}

	/**
	 * a temporary file with the content in the temp folder of the login user.
	 */
	public GlobalObjectClientBean createTemporaryDocument(String name, InputStream is) throws Exception {
		PrimaryUserProfileObjectClientBean profile = sessionController.getLoginUser().getPrimaryUserProfile();
		FolderObjectClientBean tmpFolder = profile.getTmpFolder();
		setWithTransaction(true);
		setDestinationFolder(tmpFolder);
		setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, new Long(GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY));
		setContentStream(is);
		return create();
	}
}
