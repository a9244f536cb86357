/*
 * Session facade for forum objects that plugs forum-specific definitions for the object and its
 * files, media and links, plus the generic relation definitions and class names, into the
 * inherited allocation file-object facade. An optional destination forum, set by id or by bean
 * before create, makes the new forum an answer to it. The new forum takes the destination's ACL
 * and main object, then is registered as the destination's answer. create and update each wrap the
 * superclass call in a transaction begun and completed here and aborted in finally. Exceptions go
 * to ExceptionUtils.handleException, and if that returns normally the result may be null.
 */
package valdator.desk4web.forum.sessionfacade.beans;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBeanDefinition;
import valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBeanDefinition;
import valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBeanDefinition;
import valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBeanDefinition;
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
import valdator.roi.sessionfacade.beans.AllocationFileObjectSessionFacade;

public class D4wForumSessionFacade extends AllocationFileObjectSessionFacade
{

  /**
   * Null means create makes a standalone forum. Nothing here resets the field, so it keeps
   * applying to later create calls on the same facade.
   */
  private D4wForumClientBean destinationForum = null;

  /**
   * Default constructor
   * 
   * @param sessionController
   *          The sessionController to use
   */
  public D4wForumSessionFacade(final SessionController sessionController) throws Exception
  {
    super(sessionController);
    setGlobalObjectClientBeanDefinition(new D4wForumClientBeanDefinition(sessionController));
    setFileRelationDefinition(new FileRelationObjectClientBeanDefinition(sessionController));
    setMediaRelationDefinition(new MediaRelationObjectClientBeanDefinition(sessionController));
    setLinkRelationDefinition(new LinkRelationObjectClientBeanDefinition(sessionController));
    setFileDefinition(new D4wForumFileClientBeanDefinition(sessionController));
    setMediaDefinition(new D4wForumMediaClientBeanDefinition(sessionController));
    setLinkDefinition(new D4wForumLinkClientBeanDefinition(sessionController));

    setLinkRelationClassName(LinkRelationObjectClientBean.CLASS_NAME);
    setFileRelationClassName(FileRelationObjectClientBean.CLASS_NAME);
    setMediaRelationClassName(MediaRelationObjectClientBean.CLASS_NAME);
  }

  /**
   * set a destination Forum by id of an existing Forum on the server
   * 
   * @param destinationForumId
   *          the id of the destination-Forum on the server
   */
  public void setDestinationForum(final Long destinationForumId) throws Exception
  {
    try
    {
      // A failed lookup, or a result that is not a forum, goes to handleException, and the
      // previously set destination stays in place.
      destinationForum = (D4wForumClientBean) sessionController.getGlobalObjectById(destinationForumId);
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
    }
  }

  /**
   * set a destination Forum by a ForumClientBean object
   * 
   * @param destinationForum
   *          the destination-Forum
   */
  public void setDestinationForum(final D4wForumClientBean destinationForum)
  {
    this.destinationForum = destinationForum;
  }

  /**
   * Overridden in order to attach a child D4wForum to a parent D4wForum, if a destination Forum is set.
   * Otherwise this method is equal to {@link AllocationFileObjectSessionFacade#create()}
   * 
   * @return the created D4wForum
   * @see AllocationFileObjectSessionFacade#create()
   */
  @Override
  public GlobalObjectClientBean create() throws Exception
  {

    D4wForumClientBean nocb = null;

    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      // The ACL and main object attributes are set before super.create so the new forum is created
      // with them.
      if (destinationForum != null)
      {
        setAttributeInternal(GlobalObjectClientBean.ACL_ATTRIBUTE, destinationForum.getAcl());
        setAttributeInternal(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, destinationForum);
      }
      nocb = (D4wForumClientBean) super.create();
      if (destinationForum != null)
      {
        // The answer link is made after creation but inside the same transaction as the create.
        destinationForum.setAnswer(nocb);
      }
      // completeTransaction's result replaces rth, so the finally block passes the handler as
      // returned here, or as it was when an exception struck.
      rth = completeTransaction(rth);
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      rth = abortTransaction(rth);
    }
    return nocb;
  }

  /*
   * (non-Javadoc)
   * @see
   * valdator.roi.sessionfacade.beans.AllocationFileObjectSessionFacade#update()
   */
  @Override
  public GlobalObjectClientBean update() throws Exception
  {
    D4wForumClientBean nocb = null;
    RoiTransactionHandler rth = null;
    try
    {
      rth = getRoiTransactionHandler();
      beginTransaction(rth);
      // Update does no destination handling and only adds the transaction around the superclass
      // update.
      nocb = (D4wForumClientBean) super.update();
      rth = completeTransaction(rth);
    }
    catch (final Exception e)
    {
      ExceptionUtils.handleException(e);
    }
    finally
    {
      // abortTransaction runs on every path, including after a successful completeTransaction.
      rth = abortTransaction(rth);
    }
    return nocb;
  }

}
