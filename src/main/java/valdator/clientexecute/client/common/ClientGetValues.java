/*
 * Queries a named function on the local ClientExecuteServer over HTTP and turns its line-based
 * name=value reply into a Hashtable.
 */
package valdator.clientexecute.client.common;

import valdator.commons.http.HTTPUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ClientGetValues {

    /** Creates a new instance of ClientGetValues */
    public ClientGetValues() {
    }
    
    public Hashtable getValues( String functionName, Hashtable parameters ) throws Exception {
        int port = ClientExecuteServer.localPort;
        HTTPUtils httpUtils = new HTTPUtils();
        String url = "http://localhost:" + port + "/" + functionName + "?";
        Enumeration enumer = parameters.keys(); 
        while( enumer.hasMoreElements() ) {
            String name = (String) enumer.nextElement();
            String value = (String) parameters.get( name );
            url = url + "p=" + name + "||" + value + "&";
        }
        // Drops the trailing ampersand, or the question mark when there are no parameters.
        url = url.substring(0, url.length() - 1 );
        String response = httpUtils.sendRequest( url );
        Hashtable returnValues = new Hashtable();
        if( response != null ) {
            StringTokenizer st = new StringTokenizer( response, "\n" );
            while( st.hasMoreElements() ) {
                String line = (String) st.nextElement();
                StringTokenizer st1 = new StringTokenizer( line, "=" );
                // Tokens are taken in pairs, so a line without '=' or with an extra '=' makes the
                // second nextElement throw NoSuchElementException. Empty lines are skipped by the
                // outer tokenizer, and a repeated name keeps the last value.
                while( st1.hasMoreElements() ) {
                    String name = (String) st1.nextElement();
                    String value = (String) st1.nextElement();
                    returnValues.put( name, value );
                }        
            }
        }
        
        return( returnValues );
    }
    
    /**
     * Sample call that asks for the session id of example_user and logs the wsSessionId entry.
     */
    public static void main( String args[] ) {
        try {
            Hashtable parameters = new Hashtable();
            parameters.put( "userName", "example_user" );
            ClientGetValues cgv = new ClientGetValues();
            Hashtable retValues = cgv.getValues( "getSessionId", parameters );
            ClientExecuteLog.log( "SessionId: " + retValues.get("wsSessionId") );
        } catch( Exception e ) {
            ClientExecuteLog.printException( e );
        } 
    }    
}
