/*
 * Session facade for note objects. The constructor wires up the note bean definition, the file,
 * media and link relation definitions, their class names, and the definitions for the attached
 * file, media and link objects. When a parent object is given, create and update copy its ACL,
 * owner, scope ACLs and main object onto the note before delegating, so the note carries the
 * parent's access settings. create also links the new note back to the parent through setNote.
 * Each operation runs in its own transaction, passes exceptions to ExceptionUtils.handleException
 * and aborts in finally.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteFileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteLinkObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteMediaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class NoteObjectSessionFacade extends AllocationFileObjectSessionFacade
{
	/**
	 * Optional; while it is null, notes are created and updated without attributes copied from a
	 * parent.
	 */
	private GlobalObjectClientBean parentObject = null;

	public NoteObjectSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		setGlobalObjectClientBeanDefinition(new NoteObjectClientBeanDefinition(sessionController));
		setFileRelationDefinition(new FileRelationObjectClientBeanDefinition(sessionController));
		setMediaRelationDefinition(new MediaRelationObjectClientBeanDefinition(sessionController));
		setLinkRelationDefinition(new LinkRelationObjectClientBeanDefinition(sessionController));

		// Unlike the relation definitions above, these three set the note-specific definitions for
		// the attached file, media and link objects.
		setFileDefinition(new NoteFileObjectClientBeanDefinition(sessionController));
		setMediaDefinition(new NoteMediaObjectClientBeanDefinition(sessionController));
		setLinkDefinition(new NoteLinkObjectClientBeanDefinition(sessionController));

		setLinkRelationClassName(LinkRelationObjectClientBean.CLASS_NAME);
		setFileRelationClassName(FileRelationObjectClientBean.CLASS_NAME);
		setMediaRelationClassName(MediaRelationObjectClientBean.CLASS_NAME);
	}

	@Override
	public GlobalObjectClientBean create() throws Exception
	{
		NoteObjectClientBean nocb = null;
		RoiTransactionHandler rth = null;
		try
		{
			rth = this.getRoiTransactionHandler();
			this.beginTransaction(rth);
			if(parentObject != null)
			{
				// Copied before super.create, so the new note is stored with the parent's access
				// settings from the start.
				this.setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
				this.setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, parentObject.getOwner());
				this.setScopeACLs(parentObject.getScopeAcls());
				this.setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
			}
			// A ClassCastException from this cast is passed to handleException like any other
			// failure.
			nocb = (NoteObjectClientBean)super.create();
			if(parentObject != null)
			{
				// Linking waits until the note has been created and stays inside the same
				// transaction.
				parentObject.setNote(nocb);
			}
			rth = this.completeTransaction(rth);
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		finally
		{
			rth = this.abortTransaction(rth);
		}
		return nocb;
	}

	@Override
	public GlobalObjectClientBean update() throws Exception
	{
		NoteObjectClientBean nocb = null;
		RoiTransactionHandler rth = null;
		try
		{
			rth = this.getRoiTransactionHandler();
			this.beginTransaction(rth);
			// Reapplies the parent's settings on every update, overwriting any ACL, owner or main
			// object set on this facade since the last call; update does not call setNote.
			if(parentObject != null)
			{
				this.setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, parentObject.getAcl());
				this.setAttributeInternal(GlobalObjectClientBean.OWNER_ATTRIBUTE, parentObject.getOwner());
				this.setScopeACLs(parentObject.getScopeAcls());
				this.setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, parentObject.getMainObject());
			}

			nocb = (NoteObjectClientBean)super.update();
			rth = this.completeTransaction(rth);
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		finally
		{
			rth = this.abortTransaction(rth);
		}
		return nocb;
	}

	public void setParentObject(GlobalObjectClientBean parentObject)
	{
		// Takes effect on the next create or update and stays in place for later calls on this
		// facade.
		this.parentObject = parentObject;
	}
}
