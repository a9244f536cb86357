/*
 * Response for the auto-input metadata call, extending the generic response with one flag that
 * stays false until a caller sets it.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class GetMetaDataAutoInputResponseBean extends DynaGenericResponseBean {

  private boolean hasAutoInput = false;

  public boolean getHasAutoInput(){
    return this.hasAutoInput;
  }

  public void setHasAutoInput(boolean hasAutoInput){
    this.hasAutoInput = hasAutoInput;
  }
  
}
