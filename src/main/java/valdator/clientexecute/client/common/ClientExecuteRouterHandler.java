/*
 * Thread that ClientExecuteRouter.run creates with no arguments and starts.
 */
package valdator.clientexecute.client.common;

public class ClientExecuteRouterHandler extends Thread {

	public ClientExecuteRouterHandler(){
	}


  public void run(){
  }
}
