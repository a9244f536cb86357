package valdator.tools.comminterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This Class is to get a connection to an CommInterface.
 */
public class CommConnection
{

    private OutputStream os = null;

    private InputStream is = null;

    private String sessionId = null;
    
    private Socket socket = null;

    /**
     * Connects to CommInterface.
     *
     */
    public void connect(String host, int port) throws Exception
    {

    	this.socket = new Socket(host, port);
    	socket.setTcpNoDelay(true);
        this.os = this.socket.getOutputStream();
        this.is = this.socket.getInputStream();

        CommReturnBean connectRet = this.rmiCall(CommInterface.class.getName(),
                                                 "connect",
                                                 null);
        this.sessionId = (String)connectRet.getReturnValues()[0];
    }

    /**
     * Start a Client-Server-Call to this registry
     *
     * @param className - Name of the Class to use
     * @param methodName - Name of the Method to be executed
     * @param params - Arguments for the Method
     * @return CommReturnBean
     * @throws Exception
     */
    public synchronized CommReturnBean rmiCall(String className, String methodName, Object[] params)
            throws Exception
    {

        CommReturnBean retBean = null;

        try
        {
            CommExecBean ceb = new CommExecBean();
            ceb.setClassName(className);
            ceb.setMethodName(methodName);
            ceb.setSessionId(sessionId);
            ceb.setArguments(params);

            ObjectInputStreamTrick.sendObject(socket, ceb, os);
            retBean = (CommReturnBean)ObjectInputStreamTrick.recvObject(socket, is);

            if (retBean.getException() != null)
            {
                throw new CommException(retBean.getException());
            }

            if (retBean == null || !(retBean instanceof CommReturnBean))
            {
            	System.err.println("Got returnBean !!!");
                socket.close();
            }
        }
        catch (Exception e)
        {
        	if (e instanceof CommException)
        	{
        		throw e;
        	}
        	else
        	{
	            System.err.println("Error in rmiCall: ");
	            e.printStackTrace(System.err);
        	
	            socket.close();
        	}
        }
        
        return retBean;
    }

    /**
     * Checks if there is a valid connection.
     *
     * @return true if there is a valid connection
     */
    public boolean isConnected()
    {
    	boolean b = false;
    	try
    	{
    		b = !socket.isClosed();
    	}
    	catch (Exception e){}
    	return b;
    }
    
    /**
     * Disconnects from CommInterface.
     *
     */
    public void disconnect()
    {
        try
        {
            this.os.close();

            this.is.close();

            this.socket.close();
            
            System.err.println("CommConnection disconnected");
        }
        catch (Exception e)
        {
        }

    }
}
