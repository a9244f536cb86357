/*
 * Starts a local command server for one user. The constructor parses the arguments and schedules a
 * watchdog that exits the JVM once a stop file appears; run then starts a RunServerThread. With no
 * leftover argument, that thread binds a localhost socket, writes its port to client.port, creates
 * a client.started marker, and may start ClientExecuteAutoConnect. It then gives each accepted
 * connection its own ClientExecuteProtocolHandler thread. With a leftover argument, it runs one
 * handler locally instead.
 */
package valdator.clientexecute.client.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ClientExecuteServer {
	
  /**
   * Holds the bound port once the server thread sets it; it is -1 before that.
   */
  public static int localPort = -1;
  private String logonUser = null;
  private String parameters = null;
  private ServerSocket serverSocket = null;
  private String globalDrive = null;
  private boolean autoConnect = false;

	public ClientExecuteServer(String[] args){
		
		int argLen = args.length;
		if(argLen > 0){
			logonUser = args[0];
		}

    if(argLen > 1){
      for(int i = 1; i < argLen; i++){
        // Only the last argument decides parameters, because recognized flags reset it to null:
        // ["bob","x","-a"] leaves null, while ["bob","-a","x"] leaves "x".
        parameters = args[i];
        if(parameters.startsWith("-d")){
          globalDrive = parameters.substring(2);
          globalDrive = globalDrive.trim();
          parameters = null;
        }else if(
          parameters.startsWith("-a")
          || parameters.startsWith("--autoconnect")
        ){
          autoConnect = true;
          parameters = null;
        }
      }
    }
		
		
		KillTimer killTimer = new KillTimer();
		Timer timer = new Timer();
		// Checks for the stop file every second after a one-second delay; a Timer created this way
		// runs on a non-daemon thread, so it also keeps the JVM alive.
		timer.scheduleAtFixedRate(killTimer,1000,1000);			
	}

	public void run(){

		EnvironmentHelper envHelper = new EnvironmentHelper();
		
		String myUserName = envHelper.getUserName();
		
		// A logon user of SERVICE, in any letter case, replaces the operating-system user name.
		if("SERVICE".equalsIgnoreCase(logonUser)){
			myUserName = logonUser;
		}
		
		RunServerThread serverThread = new RunServerThread(myUserName, autoConnect, globalDrive);
		serverThread.start();
	}


	
	public class RunServerThread extends Thread {
		private String logonUser = null;
    private boolean autoConnect = false;
    private String globalDrive = null;
		
		public RunServerThread(String logonUser, boolean autoConnect, String globalDrive){
		  this.logonUser = logonUser;
      this.autoConnect = autoConnect;
      this.globalDrive = globalDrive;
		}

    public int findFreePort() throws IOException {
      // Binding port 0 lets the operating system pick a free port; the socket is closed so the
      // port can be bound again below, and if it is taken in the meantime, the retry loop moves
      // on.
      ServerSocket server = new ServerSocket(0);
      int port = server.getLocalPort();
      server.close();
      return port;
    }

		public void run(){
			try{
      
        if(parameters == null){
      
          localPort = this.findFreePort();

          InetAddress bindAddr = InetAddress.getByName("localhost");
          
          int myLocalPort = localPort;

          // Each failed bind tries the next port up, e.g. 50000 then 50001; for a logon user of
          // exactly SERVICE (a case-sensitive match), the first failure stops the loop and leaves
          // serverSocket null.
          while(serverSocket == null){
            try{
              serverSocket = new ServerSocket(myLocalPort,0,bindAddr);
            }catch(Exception e){
              if(logonUser.equals("SERVICE")){
                break;
              }else{
                myLocalPort++;
              }
            }
          }
        
          // store local port
          localPort = myLocalPort;
          
          ClientExecuteLog.log("Running in Master-Mode on port: "+localPort);
  
          EnvironmentHelper envHelper = new EnvironmentHelper();
  
          // Port-Informationen speichern
          File portFile = new File(envHelper.getUserConfigPath()+"/client.port");
          // Truncates the file first so a shorter port number never leaves digits of an older one
          // behind.
          RandomAccessFile raf = new RandomAccessFile(portFile,"rw");
          raf.setLength(0);
          raf.writeBytes(""+localPort);
          raf.close();
          
          // Markierungsdatei für den erfolgten Start
          File tmpPath = envHelper.getUserConfigDir();
          File tmpFile = new File(tmpPath,"client.started");
          FileOutputStream fos = new FileOutputStream(tmpFile);
          fos.close();
          
          if(autoConnect){
            
            ClientExecuteAutoConnect autoConnectThread = new ClientExecuteAutoConnect(myLocalPort, logonUser, globalDrive);
            autoConnectThread.start();
          
          }
          
          while(true){
            ClientExecuteLog.log("waiting for action");
            // Blocks until a client connects; closing serverSocket through shutDown makes accept
            // throw, which ends this loop through the catch.
            Socket socket = serverSocket.accept();
            socket.setTcpNoDelay(true);
            ClientExecuteProtocolHandler protocolHandler = new ClientExecuteProtocolHandler(socket, logonUser, myLocalPort, localPort, globalDrive);
            protocolHandler.start();
          }
        }else{
          // Local mode: there is no socket, and the leftover argument is handled once on this
          // thread.
          ClientExecuteProtocolHandler protocolHandler = new ClientExecuteProtocolHandler(null, logonUser, localPort, localPort, globalDrive);
          protocolHandler.runLocal(parameters);
        }
			}catch(Exception e){
        ClientExecuteLog.printException(e);
			}
		}
	}
	
  public static void main(String[] args){
		ClientExecuteServer executeServer = new ClientExecuteServer(args);
		executeServer.run();
  }
	
	public void shutDown(){
		try{
			serverSocket.close();
		}catch(Exception e){}
	}
	
	
	private class KillTimer extends TimerTask{
		
		File tmpPath = null;
		
		public KillTimer(){
			EnvironmentHelper envHelper = new EnvironmentHelper();
			tmpPath = envHelper.getUserConfigDir();
		}
		
		public void run(){
			try{
				
				// A stop file in the user config directory ends the whole JVM with status 0;
				// errors are swallowed so that the timer keeps running.
				File tmpFile = new File(tmpPath,"clientexecute.stop");
				if(tmpFile.exists()){
					System.exit(0);
				}

			}catch(Exception e){}
		}
	}
}
