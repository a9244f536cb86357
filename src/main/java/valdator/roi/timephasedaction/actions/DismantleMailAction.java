/*
 * Moves or copies the attachments of a mail into the mail's first parent folder. The
 * instance-level hasAccess admits only mail beans and checks the access level named by the
 * action's AccessLevelSource parameter. invokeFast reads DeleteMail and AttachAsNote and runs
 * dismantleMail, while invoke only clears the static flag claimed by isRunning. With AttachAsNote
 * each attachment is copied as a new file carrying a note with the mail body; otherwise the
 * attachment object itself is renamed and added to the folder. uncollideName picks names that do
 * not clash, and the mail can be deleted afterwards.
 */
package valdator.roi.timephasedaction.actions;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;

/**
 * Moves the attachments of a mail into the mail's parent folder.
 */
public class DismantleMailAction extends BaseAction
{

	/**
	 * Lock shared by every instance of this action, guarding the check-and-set of isRunning.
	 */
	public static Object syncObj = new Object();
	/**
	 * Static, so one run blocks all instances; set by isRunning(stat) and cleared by invoke.
	 */
	public static boolean isRunning = false;

	public DismantleMailAction()
	{
	}
	
	/**
	 * Rejects anything that is not a mail bean before checking access, so the cast in invokeFast
	 * holds for beans that passed this check.
	 */
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		if (!(clientBean instanceof MailObjectClientBean))
			return false;
		
		String accessLevelSource = getMethodParameter(sessionController, "AccessLevelSource", action);
		return clientBean.checkEffectiveAccess(AccessLevel.getAccessLevel(accessLevelSource));
	}
	
	/**
	 * Dient dazu bereits hier zu Überprüfen ob es nicht schon abbrechen könnte. (z.B. falls die Rechte des Akzesierenden Objectes nicht passen.) Wenn hier
	 * bereits false zurückgegeben wird, läuft dieser Actions Prozess gar nicht erst in die invoke Methode ein
	 */
	@Override
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
	{
		// Exact, case-sensitive match against the mail class name.
		return className.equals(MailObjectClientBean.CLASS_NAME);
	}	
	
	/**
	 * Handshaking Self-check
	 */
	@Override
	public boolean isRunning(SystemStatistic stat)
	{
		// Atomic check-and-set: the first caller gets false and claims the flag, and later callers
		// get true until invoke resets it.
		synchronized (syncObj)
		{
			if (!isRunning)
			{
				isRunning = true;
				return false;
			}
			else
				return true;
		}
	}

	@Override
	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		// Boolean.parseBoolean gives true only for "true" in any case, so a missing (null) or
		// other parameter value means false.
		dismantleMail(stat, sessionController, (MailObjectClientBean)clientBean, 
				Boolean.parseBoolean(getMethodParameter(sessionController, "DeleteMail", action)),
				Boolean.parseBoolean(getMethodParameter(sessionController, "AttachAsNote", action)));
	}
	
	/**
	 * Setzt nur das Running-Flag zurueck, die eigentliche Arbeit passiert in invokeFast.
	 */
	@Override
	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
		isRunning = false;
	}
	
	private void dismantleMail(SystemStatistic stat, SessionController sessionController, MailObjectClientBean mail, boolean deleteMail, boolean attachAsNote) throws Exception {
		
		FolderObjectClientBean[] parents = mail.getParents();
		if (parents == null || parents.length == 0) {
			stat.warn("Got no parent folder, aborting", mail.getID(), null);
			return;			
		}
		// Only the first parent is used; the same folder receives every attachment and is used for
		// the delete.
		FolderObjectClientBean parent = parents[0]; // mail shall only be in one parent
		
		GlobalObjectClientBean[] attachments = mail.getMailAttachments();
		if (attachments == null || attachments.length == 0) {
			stat.info("has no attachments, skipping", mail.getID(), null);
			return;
		}
		
		// The body part is fetched once and its content stream is read again for each note.
		ContentInterface mailBody = null; // used only when attaching as note
		if (attachAsNote) {
			mailBody = (ContentInterface)mail.getBestBodyPart();
		}
		
		for (GlobalObjectClientBean attachment : attachments) {
			if (attachAsNote) {				
				stat.debug("attach as note", mail.getID(), null);
				ContentInterface attachmentCi = (ContentInterface)attachment;

				// The copy gets a collision-free name in the parent and the attachment's content,
				// while the original attachment stays with the mail.
				FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
				fosf.setWithTransaction(true);
				fosf.setDestinationFolder(parent);
				fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, uncollideName(parent, attachment.getName()));
				fosf.setContentStream(attachmentCi.getContentStream());
				GlobalObjectClientBean attachmentCopy = fosf.create();
				
				// The copy takes the mail's ACL but the attachment's creator, owner and create
				// date.
				attachmentCopy.setAcl(mail.getAcl());
				attachmentCopy.setCreator(attachment.getCreator());
				attachmentCopy.setOwner(attachment.getOwner());
				attachmentCopy.setCreateDate(attachment.getCreateDate());
				
				NoteObjectSessionFacade noteSessionFacade = new NoteObjectSessionFacade(sessionController);
				noteSessionFacade.setWithTransaction(true);
				noteSessionFacade.setNameWithId(true);
				// The note hangs under the new copy, not under the folder, and its name holds the
				// $$ID$$ placeholder with setNameWithId(true) set.
				noteSessionFacade.setParentObject(attachmentCopy);
				noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, NoteObjectClientBean.CLASS_NAME+"_$$ID$$.txt");
				noteSessionFacade.setContentStream(mailBody.getContentStream());
				noteSessionFacade.create();
				
				stat.debug("note created", mail.getID(), null);
			}
			else {
				// The name is computed against the parent before the rename, so the attachment
				// object itself is renamed and then added to the folder.
				String name = uncollideName(parent, attachment.getName());
				stat.debug("attach no note", mail.getID(), null);
				stat.debug("new name: " + name, mail.getID(), null);			
				attachment.setName(name);
				parent.add(attachment);
				stat.debug("added to: " + parent.getID(), mail.getID(), null);
			}
		}
		
		// Deletion runs only after every attachment was handled, so an exception in the loop
		// leaves the mail in place.
		if (deleteMail) {
			stat.debug("delete mail ...", mail.getID(), null);
			if (attachAsNote) {
				SuperObjectClientBeanDefinition def = mail.getNewDefinition(sessionController);
				def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
				def.setSystemOption("parentFolderOfDeleteObject", parent);
				mail.delete(def);
			}
			else {
				// Without notes the mail is only taken out of its parent folder.
				parent.removeItem(mail);
			}
		}		
	}
	
	/**
	 * Appends " (n)" before the last dot and counts up until the parent has no such item:
	 * "report.pdf" gives "report (1).pdf", then "report (2).pdf"; "a.tar.gz" gives "a.tar (1).gz";
	 * "notes" gives "notes (1)".
	 */
	private static String uncollideName(FolderObjectClientBean parent, String name) throws Exception {
		if (!parent.hasItem(name))
			return name;
		String extension = "";
		int i = name.lastIndexOf('.');
		if (i >= 0) {
			extension = name.substring(i);
			name = name.substring(0, i);
		}
		i = 0;
		String newName;
		do {
			newName = name + " (" + ++i + ")" + extension;
		}
		while (parent.hasItem(newName));
		return newName;		
	}
	
}
