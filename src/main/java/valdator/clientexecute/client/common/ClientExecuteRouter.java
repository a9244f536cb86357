/*
 * Its main method only constructs a ClientExecuteServer with the command-line arguments and runs
 * it. The router's own run method starts a ClientExecuteRouterHandler thread instead.
 */
package valdator.clientexecute.client.common;

import java.util.Hashtable;

public class ClientExecuteRouter {

  public static Hashtable register = new Hashtable();

	public ClientExecuteRouter(String[] args){
	}
	
	public class RunServerThread extends Thread {
		private String logonUser = null;
		
		public RunServerThread(String logonUser){
		  this.logonUser = logonUser;
		}

		public void run(){
		}
	}
	
	public void run(){

    ClientExecuteRouterHandler handler = new ClientExecuteRouterHandler();
    handler.start();

	}

  public static void main(String[] args){
		ClientExecuteServer executeServer = new ClientExecuteServer(args);
		executeServer.run();
  }
}
