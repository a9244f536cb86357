/*
 * Launches client-side commands for a session and writes raw HTTP replies onto sockets.
 * executeWithPlugin either instantiates a plugin class named in the first command, handing it a
 * per-session MetaDb from a shared cache, or passes all commands to executeProgram. executeProgram
 * replaces the single static FocusJFrame with a fresh, uniquely titled one, tries to focus it on
 * Windows, and lets it run the commands. The redirect and write methods build the status line and
 * headers by hand and close the socket or its stream afterwards.
 */
package valdator.clientexecute.client.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.beans.SessionCacheBean;
import valdator.clientexecute.client.plugins.common.ClientExecutePluginInterface;
import valdator.commons.cache.GenericCache;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClientExecuteUtils {

    /**
     * Shared counter behind getUniqueId; it starts at 0, so the first id handed out is 1.
     */
    private static long uniqueId = 0;
    /**
     * The one frame currently used for running commands; executeProgram disposes and replaces it
     * on every call.
     */
    public static FocusJFrame tjFrame = null;

    public ClientExecuteUtils() {
    }
    
    /**
     * Only the first command is inspected: with the plugin prefix it alone is run as a plugin,
     * otherwise the whole array goes to executeProgram. A null array does nothing, while an empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    public void executeWithPlugin( SessionCacheBean scb, ClientExecuteCommands[] execCommands, Hashtable orgParameters ) throws Throwable {
        if( execCommands != null ) {
            if( execCommands[0].getExecuteCommand().startsWith("plugin:") ) {
                String exCmd = execCommands[0].getExecuteCommand();
                // Strips the seven-character prefix, so plugin:com.example.Task becomes the class
                // name com.example.Task, which needs an accessible no-argument constructor.
                exCmd = exCmd.substring(7);
                Class cl = Class.forName( exCmd );
                ClientExecutePluginInterface plugin = (ClientExecutePluginInterface) cl.newInstance();
                MetaDb metaDb = getMetaDbInstance( scb );
                // The plugin gets its MetaDb before run is called with the original request
                // parameters and the session id.
                plugin.setMetaDb( metaDb );
                plugin.run( orgParameters, scb.getWsSessionId(), execCommands[0].getExecuteParameters() );
            } else {
                executeProgram( scb, execCommands );
            }
        }
    }
    
    public void executeProgram( SessionCacheBean scb, ClientExecuteCommands[] execCommands ) throws Throwable {
        // The counter makes the title unique, for example 5_clientexecute window, so the native
        // lookup below finds this window and not an older one.
        String winName = getUniqueId() + "_clientexecute window";
        if( tjFrame != null ) {
            // instanceCounter is static, so this resets it for all frames before the old frame is
            // disposed.
            tjFrame.instanceCounter = 0;
            tjFrame.dispose();
            tjFrame = null;
        }
        if( tjFrame == null ) {
            tjFrame = new FocusJFrame();
            tjFrame.setTitle( winName );
        }
        tjFrame.show();
        try {
            EnvironmentHelper envHelper = new EnvironmentHelper();
            // getOs returns null on an unrecognized system; the resulting NullPointerException is
            // caught here and logged, and the commands still run.
            if( envHelper.getOs().equals("WINDOWS") ) {
                int win = JUtil.getHwnd( tjFrame.getTitle() );
                JUtil.setFocus( win );
            }
        } catch( Throwable t ) {
            ClientExecuteLog.printException( t );
        }
        // Returns at once; the frame runs the commands on a timer thread about 200 ms later.
        tjFrame.runExecute( execCommands );
    }

    /**
     * Returns one MetaDb per web-service session id, built on first use and kept in the
     * process-wide MetaDbCache; later calls with the same id get the cached instance.
     */
    public MetaDb getMetaDbInstance( SessionCacheBean scb ) throws Throwable {
        GenericCache gc = null;
        MetaDb metaDb = null;
        gc = GenericCache.getInstance("MetaDbCache");
        if( gc.contains( scb.getWsSessionId() ) ) {
            metaDb = (MetaDb) gc.get( scb.getWsSessionId() );
        } else {
            MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
            mdbEnv.setParameter( "wsSessionId", scb.getWsSessionId() );
            mdbEnv.setParameter( "webServiceUrl", scb.getServer() + "/dynawebservices/call" );
            metaDb = MetaDb.getInstance( mdbEnv );
            gc.put( scb.getWsSessionId(), metaDb );
        }
        return( metaDb );
    }
    
    /**
     * Synchronized so concurrent callers never receive the same value.
     */
    public static synchronized long getUniqueId() {
        uniqueId = uniqueId + 1;
        return( uniqueId );
    }
    
    /**
     * Sends a bodiless 302 whose Location header carries redUrl; closing the socket's output
     * stream also closes the socket.
     */
    public void redirectMe( Socket socket, String redUrl ) throws Exception {
        System.err.println( "Redirect to: " + redUrl );
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("HTTP/1.1 302 Redirect\r\n");
        sBuffer.append("Cache-Control: private\r\n");
        sBuffer.append("Content-Type: text/html\r\n");
        sBuffer.append("Server: Client Execution Server\r\n");
        sBuffer.append("Content-Length: 0\r\n");
        sBuffer.append("Date: Sat, 11 Sep 2004 22:30:15 GMT\r\n");
        sBuffer.append("Location: " + redUrl + "\r\n\r\n");
        OutputStream os = socket.getOutputStream();
        os.write( sBuffer.toString().getBytes() );
        os.close();
    }
    
    /**
     * Serializes parameters as one name=value line each; any non-String value is cast to String[]
     * and written as one name[]=element line per element. So {a=1, b=[x,y]} gives a=1, b[]=x,
     * b[]=y in Hashtable enumeration order. Any other value type throws ClassCastException before
     * anything is sent.
     */
    public void writeParametersBack( Hashtable parameters, Socket socket, BufferedReader bStream ) throws Exception {
        long time = System.currentTimeMillis();
        // Hashtable to String
        String line = "";
        Enumeration enumer = parameters.keys();
        while( enumer.hasMoreElements() ) {
            String name = (String) enumer.nextElement();
            Object value = parameters.get( name );
            if( value instanceof String ) {
                String sValue = (String) parameters.get( name );
                line = line + name + "=" + value + "\n";               
            } else {            
                String[] sValue = (String[]) parameters.get( name );
                int len = sValue.length;
                for( int i=0; i<len; i++ ) {
                    line = line + name + "[]=" + sValue[i] + "\n";
                }
            }
        }
        line = new String( line.getBytes("UTF8") );
        
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("HTTP/1.1 200 OK\r\n");
        sBuffer.append("Content-Type: text/html; charset=utf8\r\n");
        sBuffer.append("Server: Client Execution Server\r\n");
        sBuffer.append("Connection: close\r\n");
        sBuffer.append("Date: Sat, 11 Sep 2004 22:30:15 GMT\r\n\r\n");
        sBuffer.append( line );
        // Write or close failures are swallowed, so the caller cannot tell whether the client
        // received the reply; the elapsed time is logged either way.
        try { 
            OutputStream os = socket.getOutputStream();
            os.write( sBuffer.toString().getBytes() );
            os.flush();
            bStream.close();
            socket.close();
        } catch( Exception e ){}
        System.err.println( "WriteAnswer: " + (System.currentTimeMillis() - time) );            
    }
    
    /**
     * Same headers as writeParametersBack but with a caller-supplied body, and here any write or
     * close failure propagates to the caller.
     */
    public void writeBack( Socket socket, BufferedReader bStream, String s ) throws Exception {
        s = new String( s.getBytes("UTF8") );
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("HTTP/1.1 200 OK\r\n");
        sBuffer.append("Content-Type: text/html; charset=utf8\r\n");
        sBuffer.append("Server: Client Execution Server\r\n");
        sBuffer.append("Connection: close\r\n");
        sBuffer.append("Date: Sat, 11 Sep 2004 22:30:15 GMT\r\n\r\n");
        sBuffer.append( s );
        OutputStream os = socket.getOutputStream();
        os.write( sBuffer.toString().getBytes() );
        bStream.close();
        socket.close();
    }

    public String getSSOPortalUrl( SessionCacheBean scb ) {
        return( scb.getServer() + "/roiwebui/roiwebui_module/SSOPageStart.jsp" );
    }
    
    /**
     * Only the user name is URL-encoded; contentPage is left empty so the caller can append the
     * target page.
     */
    public String getCompleteSSOPortalUrl( SessionCacheBean scb ) throws Exception {
        return( getSSOPortalUrl(scb) + "?userName=" + URLEncoder.encode(scb.getUserName(),"UTF-8") + "&contentPage=" );
    }

}
