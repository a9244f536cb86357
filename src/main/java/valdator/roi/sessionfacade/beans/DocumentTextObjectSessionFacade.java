package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.DocumentTextObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DocumentTextRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes the document text (the extracted text) of an object, the parent object: a
 * new document text gets the ACL and owner of its parent and is related to it.
 */
public class DocumentTextObjectSessionFacade extends FileObjectSessionFacade {

	private GlobalObjectClientBean parentObject = null;

	public DocumentTextObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new DocumentTextObjectClientBeanDefinition(sessionController));
	}

	public void setParentObject(GlobalObjectClientBean parentObject) {
		this.parentObject = parentObject;
	}

	@Override
	public GlobalObjectClientBean create() throws Exception {
		if (parentObject != null) {
			setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
			setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, parentObject.getOwner());
		}
		return super.create();
	}

	@Override
	protected void afterStore(GlobalObjectClientBean gocb) throws Exception {
		super.afterStore(gocb);
		if (parentObject != null && parentObject.getDocumentText() == null) {
			DocumentTextRelationObjectClientBeanDefinition relDef = new DocumentTextRelationObjectClientBeanDefinition(sessionController);
			parentObject.addRelationship(gocb, relDef);
		}
	}
}
