package valdator.api.common.impl;

import valdator.roi.ejb.common.SessionController;

/**
 * abstract class, all services extend from this class
 *
 *
 */
public abstract class BaseService {
  /**
   * initialize the implementing class
   *  @param sessionController : the ROI session controller
   * @param logoutCallback
   */
  public abstract void init(final SessionController sessionController, final String logoutCallback) throws Exception;
}
