/*
 * Unlocks global objects held by sessions that have ended. start() schedules a daemon timer that
 * polls once a second until the system reports started and a SessionController connects; it then
 * cancels itself, starts a localhost socket server, unlocks every session-locked object and marks
 * old session-info objects inactive. Each socket connection sends one line: "finish" shuts the
 * server down, and any other line is a session id handed to onMessage, which the static unlock
 * also calls. onMessage queues ids and lets one thread at a time drain the queue, running the
 * pre-logout handlers, unlocking and deactivating each session in its own transaction.
 */
package valdator.roi.ejb.mbeans;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.LoginLogoutHandler;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SessionUnLockService implements SessionUnLockServiceMBean {

    /**
     * Claim flag meaning some thread is currently draining the queue; it is set in isStarted() and
     * cleared in queueing(null), both synchronized on this instance.
     */
    private boolean isStarted = false;
    private SessionController sessionController = null;
    /**
     * Loop condition of the socket server; the "finish" message clears it before closing the
     * server socket, so the resulting accept exception is not printed.
     */
    protected boolean listenActive = true;
    /**
     * Pending session ids as strings, in arrival order; only touched inside the synchronized
     * queueing method.
     */
    private Vector queue = new Vector();
    private Timer initTimer = null;
    /**
     * Session id of this service's own connection, filled in by connect(); stays 0 until the first
     * successful connect.
     */
    private long mySessionId = 0;
    /**
     * Set by start(), so the static unlock only works once start() has run.
     */
    private static SessionUnLockService instance;
    /**
     * Kept so an EventThread receiving "finish" can close it and unblock the accept in
     * SocketThread.
     */
    private ServerSocket serverSocket = null;
    
    /**
     * The id is turned into its decimal string and goes through the same path as socket messages,
     * on the caller's thread, which may end up draining ids queued by others.
     */
    public static void unlock(long sessionId) {
        instance.onMessage(Long.toString(sessionId));
    }
    
    @Override
    public void start() {
        instance = this;
        listenActive = true;
    
        System.err.println("---------- Starting Session UnLock Service -----------");
        ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
        startLogger.writeDescToFile("Starting session unlock service...\n\n", "");

        try {
            InitializeTask initTask = new InitializeTask();
            // A daemon timer does not keep the JVM alive; with delay and period of 1000 ms the
            // first attempt runs after one second and then every second until InitializeTask
            // cancels it.
            initTimer = new Timer(true);
            initTimer.schedule(initTask, 1000, 1000);      
        }
        catch(Exception ex) {
            ex.printStackTrace(System.err);
        }
    }
    
    @Override
    public void stop() {
         System.err.println("---------- Stopping Session UnLock Service -----------");
         
         // The timer is null if start() was never called.
         if(initTimer != null) {
             initTimer.cancel();
         }
         
         // A failed connection is ignored, for example when the socket server never started
         // because no controller could be connected.
         try {
             // sende ein "finish" an den UnlockService, dieser Beendet dann seinen Socketserver
             Socket socket = new Socket("localhost", new RoiProperties().getSessionUnlockPort());
             OutputStream os = socket.getOutputStream();
             // The trailing newline is needed because EventThread reads the command with readLine.
             os.write("finish\n".getBytes());
             os.close();
         }
         catch(Exception e) {
             
         }
    }
    
    
    /**
     * Test-and-set: only the caller that finds the flag clear gets false and becomes the drainer;
     * every other caller gets true and returns, leaving its id in the queue for that drainer.
     */
    private synchronized boolean isStarted() {
        if(isStarted) {
            return true;
        }
        else {
            isStarted = true;
            return false;
        }
    }
    
    
    @SuppressWarnings("unchecked")
    private synchronized String queueing(String msg) {
        if(msg != null) {
            queue.addElement(msg);
            return null;
        }
        
        String nextMessage = null;
        if(queue.size() > 0) {
            nextMessage = (String)queue.elementAt(0);
            queue.removeElementAt(0);
        }
        else {
            isStarted = false;
        }
        return nextMessage;
    }

    
    
    public void onMessage(String sessionId) {
        System.err.println("==== UnLock Service, got event ====");
        
        // Enqueueing before claiming means that if another thread already holds the claim, this id
        // is still picked up by that thread's loop.
        queueing(sessionId);
        System.err.println("UnlockService: after queuing");
        
        if(!isStarted()) {
            RoiTransactionHandler rth = null;
            
            while((sessionId = queueing(null)) != null) {
            System.err.println("UnlockService: in while");
                try {
                    System.err.println("UnlockService: get sessionId");
                    System.err.println("Unlocking all objects for sessionId: " + sessionId);
                    System.err.println("MySessionId is: " + mySessionId);


                    // The string is parsed to compare with the own id; a non-numeric line throws
                    // NumberFormatException, caught by the Throwable handler below, so that entry
                    // is dropped and the loop goes on with the next id.
                    if(mySessionId == new Long(sessionId)){
                        System.err.println("that was my session id, doing nothing");
                    } else {
                        System.err.println("UnlockService: connecting");
                        // If connect fails, sessionController stays null and the following calls
                        // throw into the catch below, aborting nothing since rth is still null.
                        connect();
                        System.err.println("UnlockService: connected");

                        // After a successful end() rth is set to null so the finally block does
                        // nothing; any exception in between leaves it set and the finally block
                        // aborts the transaction.
                        rth = new RoiTransactionHandler();
                        rth.begin();

                        System.err.println("UnlockService: start unlocking");

                        // Plugins die LoginLogoutHandler implementieren informieren, dass die Session nun beendet wurde
                        try {
                            // Each handler's failure is caught on its own, so one failing handler
                            // neither stops the others nor the unlocking that follows.
                            List handlers = SessionController.getLoginLogoutHandler(sessionController);
                            if (handlers.size() > 0) {
                                for (int i = 0; i < handlers.size(); i++) {
                                    LoginLogoutHandler plh = (LoginLogoutHandler)handlers.get(i);
                                    if (plh != null) {
                                        try {
                                            SessionInfoObjectClientBean sessionInfo = sessionController.getSessionInfoObject(new Long(sessionId));
                                            plh.preLogout(sessionController, sessionInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlocks only the objects whose locked-for-session attribute equals this
                        // id.
                        unLockGlobalObjects(new Long(sessionId));

                        System.err.println("UnlockService: completed");

                        // setzte SessionInfoObject ans Aktiv aus        
                        setSessionNotActive(new Long(sessionId));
                    
                        rth.end();
                        rth = null;

                        System.err.println("UnlockService: finished");
                    }
                }
                catch(Throwable e) {
                    e.printStackTrace(System.err);
                }
                finally {
                    if(rth != null) {
                        try {
                            rth.abort();
                            rth = null;
                        }
                        catch(Exception e) {}
                    }
                }
            }
            // the claim taken in isStarted() is released by queueing(null) once the queue is empty
        }

    }
    
    
    /**
     * A missing session-info object is logged instead of thrown, so the transaction around it can
     * still end normally.
     */
    private void setSessionNotActive(Long sessionId) throws Exception {
        System.out.println("SetSessionNotActive: " + sessionId);

        SessionInfoObjectClientBean sessionInfo = sessionController.getSessionInfoObject(sessionId);
        if(sessionInfo != null) {
          sessionInfo.setSiActive(false);
        }
        else {
            System.err.println("setSessionNotActive: error: no SessionInfoObject found for: " + sessionId);
        }
        System.out.println("EndSetSessionNotActive: " + sessionId);
        
    }
    
    /**
     * A null id selects every object whose lock state is locked-for-session, whoever holds it; a
     * non-null id selects objects locked by that session. A failure on one object is printed and
     * the loop continues with the next.
     */
    private void unLockGlobalObjects(Long sessionId) throws Exception {
        SuperObjectClientBean[] soArr = null;
        if(sessionId == null) {
            soArr = sessionController.getSuperObjectByAttribute(sessionController,
                                                            GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE, new Integer(GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION),
                                                            false,
            sessionController.getClassObject( GlobalObjectClientBean.CLASS_NAME));
        }
        else {
            soArr = sessionController.getSuperObjectByAttribute(sessionController,
                                                            GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE, 
                                                            sessionId,
                                                            false,
            sessionController.getClassObject( GlobalObjectClientBean.CLASS_NAME));
        }
        if(soArr != null) {
            int len = soArr.length;
            for(int i=0; i<len; i++) {
                try {
                    GlobalObjectClientBean globalObject = (GlobalObjectClientBean)soArr[i];
                    System.err.println("Unlocking: " + globalObject.getName());
                    globalObject.unlock();
                }
                catch(Exception e) {
                   e.printStackTrace(System.err);
                }
            }
        }
    }
    
    /**
     * The first call connects as the configured system user and records the own session id; any
     * exception is swallowed and leaves sessionController null, which callers check. Later calls
     * only ask the existing controller to reconnect if needed.
     */
    private void connect() throws Exception {
        if (sessionController == null) {
            System.err.println("Not connected, so reconnect...");
            try{
                RoiProperties rp = new RoiProperties();
                CredentialObject credential = new CredentialObject();
                credential.setUserName(rp.getRoiSystemUser());
                credential.setAuthInterface(new ServiceAuthInterface());
                credential.setModulInfo("SessionUnLockService");


                System.err.println("sessionController.connect");
                sessionController = SessionController.connect(credential, false); 
                System.err.println("sessionController.connect finished");
                
                mySessionId = sessionController.getSessionId();
                System.err.println("MySessionId: " + mySessionId);
                
            }catch (Exception e) {sessionController = null;}
            
        } else {
            sessionController.reconnectIfNeeded();
        }
    }

    
    /**
     * Fetches session-info objects whose SIACTIVE is true and whose SILOGINDATE is compared
     * against maxDate using the given operator codes, and sets each non-null one inactive.
     */
    private void setSessionInfoObjectInActive(SessionController sessionController, Date maxDate) throws Exception {
        SuperObjectClientBean[] allInfoObjects = sessionController.getSuperObjectByAttributes(sessionController,
                                                           sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME),
                                                           new String[]{"SIACTIVE","SILOGINDATE"},
                                                           new Object[]{Boolean.TRUE, maxDate},
                                                           new int[]{0,1},
                                                           new boolean[]{false,false},
                                                           new int[]{1,1},
                                                           null, null);
        if(allInfoObjects != null) {
            int len = allInfoObjects.length;
            for(int i=0; i<len; i++) {
                if(allInfoObjects[i] != null) {
                    SessionInfoObjectClientBean sessionInfo = (SessionInfoObjectClientBean)allInfoObjects[i];
                    sessionInfo.setSiActive(false);
                }
            }
        }
    }


    
    /**
     * Binds only to the localhost address on the configured port; a backlog of 0 leaves the queue
     * length to the default. Each accepted connection gets its own EventThread, so a long unlock
     * run does not block further accepts.
     */
    public class SocketThread extends Thread {
        public SocketThread() {
        }
        
        public void run() {
            try {
                // hier starten wir einen Socket Server
                // der nur Lokal auf dem System lauscht und an dessen Port SessionIds zum "unlocken" von Objekten ankommen
                InetAddress inetAdr = InetAddress.getByName("localhost");
                ServerSocket ss = serverSocket = new ServerSocket(new RoiProperties().getSessionUnlockPort(), 0, inetAdr);
                while(listenActive) {
                    // Blocks until a client connects; closing serverSocket after "finish" makes
                    // this throw and ends the loop.
                    Socket s = ss.accept();
                    
                    System.out.println("SessionUnLockService: got connection");
                    
                    try {
                        // Failing to disable Nagle's algorithm is not fatal for a one-line
                        // message.
                        s.setTcpNoDelay(true);
                    }
                    catch(Exception e) {}
                    
                    // wir haben einen Client verbindung
                    EventThread eventThread = new EventThread(s);
                    eventThread.start();                    
                }
            }
            catch(Exception e) {
                // the accept that "finish" ends by closing the socket is no error
                if(listenActive) {
                    e.printStackTrace(System.err);
                }
            }
        }
    }
    
    
    /**
     * Handles one connection: reads a single line and treats it as a command or a session id. If
     * the client closes without sending a line, readLine returns null and equals throws a
     * NullPointerException, which is printed below.
     */
    public class EventThread extends Thread {
        
        Socket socket = null;
        
        public EventThread(Socket s) {
            socket = s;
        }
        
        public void run() {
            try {
                InputStream inputStream = socket.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String sId = br.readLine();

                System.out.println("SessionUnLockService: read sessionId: " + sId);

                if(sId.equals("finish")) {
                    // wir sollen uns beenden, also setzt wir listenActive auf false
                    listenActive = false;
                    serverSocket.close();
                }
                else {
                    // Runs on this thread and may drain other queued ids too, so the client
                    // connection stays open until that finishes.
                    onMessage(sId);
                }

                br.close();
                socket.close();
            }
            catch(Exception e) {
                e.printStackTrace(System.err);
            }
        }
        
    }
    
    private class InitializeTask extends TimerTask {
        public InitializeTask() {
            
        }
        
        public void run() {
            
            // Until the system reports started, each tick does nothing and the timer simply fires
            // again a second later.
            if(ServiceUtils.systemStarted()) {
                System.err.println("SessionUnLockService: Server is started");

                try {
                    connect();
                }
                catch(Exception e) {}
            
                // The timer is cancelled only after a controller exists; a failed connect is
                // retried on the next tick.
                if(sessionController != null) {
                    initTimer.cancel();

                    // starte SocketThread, der den lokalen Server
                    // fuer das "unlocken" von Objekten startet 
                    SocketThread st = new SocketThread();
                    st.start();
                    
                    // entsperre alle fuer eine Session gesperrten Objekte
                    try (var t = new Transaction()) {
                        System.err.println("Unlocking all session locked objects");
                        // Unlocks every object in the locked-for-session state, whatever session
                        // holds it, and commits only if that succeeds.
                        unLockGlobalObjects(null);
                        t.commit();
                    } catch (Exception e) {
                        Log.warning(e);
                    }
                    
                    // setze alle SessionInfoObjects, die aelter als 2 Minuten sind in-active
                    try (var t = new Transaction()) {
                        System.err.println("set all SessionInfoObject to inactive start");
                        // 120000 ms is two minutes; at a current time of 1,000,000 ms the cutoff
                        // passed is 880,000 ms.
                        setSessionInfoObjectInActive(sessionController, new Date(System.currentTimeMillis()-120000));
                        System.err.println("set all SessionInfoObject to inactive end");
                        t.commit();
                    } catch (Exception e) {
                        Log.warning(e);
                    }
                }
            }
        }
    }
    
}
