/*
 * Creates address notes through the note-object facade and can attach each new note to an address
 * container. The constructor registers the note bean definition and the file, media and link
 * definitions and relation class names that the base facade uses. A caller sets the container, by
 * id or directly, before calling create(). create() then copies the container's ACL and main
 * object onto the note, creates it and hands it to the container, all in one transaction.
 */
package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteFileClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteLinkClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteMediaClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

public class D4wAddressNoteSessionFacade extends NoteObjectSessionFacade
{
	private D4wAddressContainerClientBean container = null;
		
	public D4wAddressNoteSessionFacade(SessionController sessionController) throws Exception{
		super(sessionController);
		
		//Client Bean für die Datenbereichs-Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressNoteClientBeanDefinition(sessionController));
		
		// These relation definitions come from the shared package and pair with the
		// address-specific file, media and link definitions set below.
		setFileRelationDefinition(new FileRelationObjectClientBeanDefinition(sessionController));
		setMediaRelationDefinition(new MediaRelationObjectClientBeanDefinition(sessionController));
		setLinkRelationDefinition(new LinkRelationObjectClientBeanDefinition(sessionController));
		
		setFileDefinition(new D4wAddressNoteFileClientBeanDefinition(sessionController));
		setMediaDefinition(new D4wAddressNoteMediaClientBeanDefinition(sessionController));
		setLinkDefinition(new D4wAddressNoteLinkClientBeanDefinition(sessionController));
		
		// These are the class names of the same three relation types whose definitions are set
		// above.
		setLinkRelationClassName(LinkRelationObjectClientBean.CLASS_NAME);
		setFileRelationClassName(FileRelationObjectClientBean.CLASS_NAME);
		setMediaRelationClassName(MediaRelationObjectClientBean.CLASS_NAME);
	}
	
	/**
	 * set D4wAddressContainer object to assign to
	 */
	public void setD4wAddressContainer(Long containerId) throws Exception{
		try {
			// The container is looked up by id through the session controller; an object of
			// another type fails the cast, and any failure is passed to
			// ExceptionUtils.handleException.
			container = (D4wAddressContainerClientBean)this.sessionController.getGlobalObjectById(containerId);
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
		}
	}
	
	/**
	 * set D4wAddressContainer object to assign to
	 * @param container
	 */
	public void setD4wAddressContainer(D4wAddressContainerClientBean container){
		this.container = container;
	}
	
	public GlobalObjectClientBean create() throws Exception{
		D4wAddressNoteClientBean nocb = null;
		RoiTransactionHandler rth = null;
		
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			
			// This runs before super.create() so the stored note carries the container's ACL and
			// main object, replacing any values set on this facade earlier.
			if(this.container != null){
				//overwrite ACL and MainObject with the ACL and MainObject from the container object
				//überschreibe evtl. über GlobalObject übergebene ACL und MainObject
				setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE,container.getAcl());
				setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE,container.getMainObject());
			}
			
			nocb = (D4wAddressNoteClientBean)super.create();
			
			// The note can only be handed to the container after it has been created; with no
			// container set, the note is created on its own.
			if(this.container != null){
				//set the noteobject to the container
				this.container.setD4wAddressNote(nocb);
			}
			
			rth = completeTransaction(rth);
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		} finally{
			// This runs on every path, including after completeTransaction, whose result has been
			// assigned back to rth.
			rth = abortTransaction(rth);
		}
		return nocb;
	}
}
