package valdator.roiprotocols.smb.service;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the server instance, listens on the tcp port and starts new SmbConnections
 * for each access, which handle the requests asynchronously.
 *
 */
public class SmbServer extends Thread {
    public int port = 139;
    private boolean isNetbiosBridged = false;
    private ServerSocket serverSocket = null;

    /**
     * Constructor called for start of server with portname
     * @param portName
     */
    public SmbServer( final String portName)  {
        SmbConstants.loadSettings();
        if (portName == null || portName.length() == 0  ) {
              return;
        } else {
           if (portName.equals("Port1")) {
             port = SmbConstants.PORT1;
             isNetbiosBridged = false;
           } else if (portName.equals("Port2")) {
             port = SmbConstants.PORT2;
             isNetbiosBridged = false;
           } else if (portName.equals("NetBiosBridgePort")) {
             port = SmbConstants.NETBIOSBRIDGEPORT;
             isNetbiosBridged = true;
           }
        }
    }

    public SmbServer()  {
        SmbConstants.loadSettings();
    }


  @Override
  public void run() {
    try {

        //bind the socket to start listening on the portnumber, with backlog 500.
        //Use the InetAdress to bind the socket. This enables binding the socket to only the loopback.
        InetAddress addr = InetAddress.getByName(SmbConstants.BIND_TO);
        serverSocket = new ServerSocket(port, 500, addr);

        while (true) {
            Socket clientSocket = serverSocket.accept();
            SmbConnection smbConnection = new SmbConnection(clientSocket, isNetbiosBridged);
            smbConnection.start();
        }
    } catch (Exception e) {
        e.printStackTrace(System.err);
    }
  }




    /**
     * Stops accepting connections (NewSmbServerService.stop): closing the socket ends run().
     */
    public void destroy() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
        }
    }

    public static void main(String[] args) {
        if(args != null && args.length >= 1) {

        } else {
            System.err.println("Usage: SmbServer <path to config file>");
            return;
        }
        SmbServer smbServer = new SmbServer(args[0]);
        smbServer.start();

    }


}
