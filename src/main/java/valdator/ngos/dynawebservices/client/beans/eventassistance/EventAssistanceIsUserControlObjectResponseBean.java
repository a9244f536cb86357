package valdator.ngos.dynawebservices.client.beans.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of NgOSEventAssistanceService.eventAssistanceIsUserControlObject: whether the user watches the
 * object.
 */
public class EventAssistanceIsUserControlObjectResponseBean extends DynaGenericResponseBean
{
  private boolean isUserControl;

  public boolean getIsUserControl()
  {
    return this.isUserControl;
  }

  public void setIsUserControl(boolean isUserControl)
  {
    this.isUserControl = isUserControl;
  }
}
