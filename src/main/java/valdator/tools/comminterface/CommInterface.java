/*
 * Runs a socket server that executes remote method calls by reflection: a listener thread accepts
 * connections and starts one handler thread per client. Each handler reads a request bean naming a
 * class, a method, a session id and arguments. It then creates a fresh instance of that class,
 * passes it the session's CommSessionBean if one is registered, invokes the method and sends back
 * the returned CommReturnBean. connect and disconnect are reached the same way and add or remove
 * entries in the static sessionHash, which all handlers share. When a client's socket ends, its
 * handler removes that client's session.
 */
package valdator.tools.comminterface;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.UUID;

public class CommInterface
{

    /**
     * Maps session id strings to CommSessionBean objects; Hashtable is synchronized, so concurrent
     * handler threads use it directly.
     */
    public static Hashtable sessionHash = new Hashtable();

    public static long uniqueId = 0;

    /**
     * Set by the handler on each new instance before the requested method runs, because an
     * instance lives for one call only.
     */
    public CommSessionBean sessionBean = null;

    public static void main(String[] args)
    {

        if (args.length < 1)
        {

            System.err.println("Usage: CommInterface PORT");
            try
            {
                // Waits for input so the usage text stays visible before the program exits.
                System.in.read();
            }
            catch (java.lang.Throwable t)
            {
            }
        }
        else
        {
            CommInterface ci = new CommInterface();
            ci.runServer(args);
        }
    }

    /**
     * Returns at once, and the non-daemon listener thread keeps the JVM running; a non-numeric
     * port throws NumberFormatException here.
     */
    public void runServer(String[] args)
    {

        int port = Integer.parseInt(args[0]);
        CommListener cl = new CommListener(port);

        cl.start();

        System.err.println("Listener started...");
    }

    public CommReturnBean connect()
    {

        CommReturnBean crb = new CommReturnBean();

        // A random UUID keeps ids unique across restarts; the client reads the id from return
        // value index 0 and sends it with every later call.
        String sessId = "CommSession_" + UUID.randomUUID();
        Object objArr[] =
        {sessId};
        crb.setReturnValues(objArr);

        CommSessionBean csb = new CommSessionBean();
        sessionHash.put(sessId, csb);

        return crb;
    }

    public CommReturnBean disconnect(String sessionId)
    {

        sessionHash.remove(sessionId);

        CommReturnBean crb = new CommReturnBean();

        return crb;
    }

    public void setSessionBean(CommSessionBean sessBean)
    {
        this.sessionBean = sessBean;
    }

    private class CommListener extends Thread
    {

        private int port = 0;

        public CommListener(int port)
        {
            this.port = port;
        }

        public void run()
        {

            try
            {
                // If the port cannot be bound, the thread prints the error and ends, and no client
                // can connect.
                ServerSocket ss = new ServerSocket(this.port);

                while (true)
                {
                    Socket s = ss.accept();

                    // An error for one accepted socket is printed without stopping the accept
                    // loop.
                    try
                    {
                        s.setTcpNoDelay(true);
                        CommHandler ch = new CommHandler(s);
                        ch.start();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace(System.err);
                    }
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace(System.err);
            }
        }
    }

    private class CommHandler extends Thread
    {

        private Socket socket = null;

        public CommHandler(Socket socket)
        {
            this.socket = socket;
        }

        public void run()
        {

            // Holds the last non-null session id sent on this socket, so cleanup can drop that
            // session when the client goes away.
            String sessionId = null;

            try
            {
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();

                while (true)
                {
                    CommExecBean ceb = null;

                    try
                    {
                        ceb = (CommExecBean) ObjectInputStreamTrick.recvObject(socket, is);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace(System.err);
                        break;
                    }

                    if (ceb == null)
                    {
                        break;
                    }

                    CommReturnBean crb = null;

                    try
                    {
                        Class c = Class.forName(ceb.getClassName());
                        Class[] cArr = null;
                        int len = 0;

                        // Parameter types come from the runtime classes of the arguments, so the
                        // method must be declared with exactly those types: an Integer argument
                        // finds m(Integer) but not m(int), and a null argument throws here and
                        // comes back as an error reply. With no arguments cArr stays null, which
                        // getMethod treats as an empty parameter list.
                        if (ceb.getArguments() != null)
                        {
                            len = ceb.getArguments().length;
                            cArr = new Class[len];

                            for (int i = 0; i < len; i++)
                            {
                                cArr[i] = ceb.getArguments()[i].getClass();
                            }
                        }

                        // Needs a public no-argument constructor; a new instance is made for every
                        // call.
                        Object newInstance = c.newInstance();

                        CommSessionBean mySessionBean = null;
                        if (ceb.getSessionId() != null)
                        {
                            sessionId = ceb.getSessionId();
                            mySessionBean = (CommSessionBean) sessionHash.get(sessionId);
                        }

                        // When a session is registered, the target class must have a public
                        // setSessionBean(CommSessionBean), or the call fails with an error reply.
                        if (mySessionBean != null)
                        {
                            Method methodSSB = c.getMethod("setSessionBean", new Class[]
                            {CommSessionBean.class});
                            methodSSB.invoke(newInstance, new Object[]
                            {mySessionBean});
                        }

                        Method method = c.getMethod(ceb.getMethodName(), cArr);
                        crb = (CommReturnBean) method.invoke(newInstance, ceb.getArguments());
                    }
                    catch (Throwable t)
                    {
                        // Any failure, including an exception thrown by the invoked method,
                        // becomes a reply that carries only the message, so the client always gets
                        // an answer.
                        System.err.println("ServerSide-Error:");
                        t.printStackTrace(System.err);

                        crb = new CommReturnBean();
                        crb.setException("Error on Server-Side: " + t.getMessage());
                    }

                    // A method that returns null or is void still gets an empty reply, which keeps
                    // requests and replies in step.
                    if (crb == null)
                    {
                        crb = new CommReturnBean();
                    }

                    try
                    {
                        ObjectInputStreamTrick.sendObject(socket, crb, os);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace(System.err);
                        break;
                    }
                } //while (true)
            }
            catch (Throwable t)
            {
                t.printStackTrace(System.err);
            }

            try
            {
                socket.close();
            }
            catch (Exception e)
            {
            }

            try
            {
                // Hashtable.get throws on a null key, so a client that never sent a session id
                // ends here silently; any exception in this block is ignored and skips the
                // remaining steps.
                CommSessionBean csb = (CommSessionBean) sessionHash.get(sessionId);
                csb.getConnectionInterface().autoDisconnect();
                sessionHash.remove(sessionId);
            }
            catch (Exception e)
            {
            }

            System.err.println("Client disconnected");

        }
    }

    /**
     * Synchronized increment shared by all threads; the first call returns 1.
     */
    public static synchronized long getUniqueId()
    {
        uniqueId++;
        return uniqueId;
    }
}
