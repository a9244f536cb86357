package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.FileRelationObjectClientBean;
import valdator.roi.ejb.client.beans.LinkRelationObjectClientBean;
import valdator.roi.ejb.client.beans.MediaRelationObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * A forum entry: a topic or an answer, a note (subject, text as content) with its files, media and
 * links. The answers of an entry are the right objects of its D4WANSWERRELATION relations.
 */
@ObjDoc(groups = ObjDoc.Group.D4W, description = "Client Bean for the D4wForum Class")
public class D4wForumClientBean extends NoteObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WFORUM";

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wForumClientBeanDefinition(sessionController);
	}

	@ObjDocAttribute("the files of the forum entry")
	public D4wForumFileClientBean[] getFiles() throws Exception
	{
		try {
			JavaUtil ju = new JavaUtil();
			return (D4wForumFileClientBean[]) ju.convertArray(getRightwardRelationObjects(FileRelationObjectClientBean.CLASS_NAME),
					D4wForumFileClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	@ObjDocAttribute("the media of the forum entry")
	public D4wForumMediaClientBean[] getMedias() throws Exception
	{
		try {
			JavaUtil ju = new JavaUtil();
			return (D4wForumMediaClientBean[]) ju.convertArray(getRightwardRelationObjects(MediaRelationObjectClientBean.CLASS_NAME),
					D4wForumMediaClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	@ObjDocAttribute("the links of the forum entry")
	public D4wForumLinkClientBean[] getLinks() throws Exception
	{
		try {
			JavaUtil ju = new JavaUtil();
			return (D4wForumLinkClientBean[]) ju.convertArray(getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME),
					D4wForumLinkClientBean.class.getName());
		} catch (Exception e) {
			ExceptionUtils.handleException(e);
			return null;
		}
	}

	@ObjDocAttribute("the answers to the forum entry")
	public D4wForumClientBean[] getAnswers() throws Exception
	{
		JavaUtil ju = new JavaUtil();
		return (D4wForumClientBean[]) ju.convertArray(getRightwardRelationObjects(D4wAnswerRelationClientBean.CLASS_NAME),
				D4wForumClientBean.class.getName());
	}

	/**
	 * makes the entry an answer to this one (a D4WANSWERRELATION from this entry to the answer)
	 */
	public void setAnswer(D4wForumClientBean answer) throws Exception
	{
		addRelationship(answer, new RelationObjectClientBeanDefinition(sessionController, D4wAnswerRelationClientBean.CLASS_NAME));
	}
}
