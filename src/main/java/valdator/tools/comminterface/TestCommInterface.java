/*
 * Manual client that exercises the server over one socket with plain object streams. It connects
 * to get a session id, calls a remote interface class to open a back-end connection, lists
 * calendar entry ids, then fetches and prints each entry's fields. It ends by calling disconnect.
 * Each call goes through the local rmiCall, which writes one request and blocks until one reply
 * arrives.
 */
package valdator.tools.comminterface;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class TestCommInterface
{

    public static void main(String[] args)
    {

        try
        {
            Socket s = new Socket("localhost", 999);

            // The output stream is created first so its stream header is sent before the
            // ObjectInputStream constructor blocks to read the header from the other side.
            ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
            ObjectInputStream ois = new ObjectInputStream(s.getInputStream());

            CommReturnBean connectRet = rmiCall("CommInterface", "connect", null, null, oos, ois);
            // Element 0 of connect's return values is the session id; sending it on later calls
            // lets the server give the session bean to the target class.
            String sessionId = (String) connectRet.getReturnValues()[0];

            System.err.println("sessionId: " + sessionId);

            Object arg[] = {"Jane Doe"};
            CommReturnBean returnValue = rmiCall("valdator.groupwise.GroupWiseInterface",
                                                 "connectToGroupWise",
                                                 sessionId,
                                                 arg,
                                                 oos,
                                                 ois);

            System.err.println("Connected to GroupWise");

            returnValue = rmiCall("valdator.groupwise.GroupWiseInterface",
                                  "listCalendar",
                                  sessionId,
                                  null,
                                  oos,
                                  ois);

            // Takes the first return value to be a String array of entry ids.
            String[] calList = (String[]) returnValue.getReturnValues()[0];
            int len = calList.length;

            for (int i = 0; i < len; i++)
            {
                String appId = calList[i];
                System.err.println("Appointment ID: " + appId);
                arg = new Object[]
                {appId};
                returnValue = rmiCall("valdator.groupwise.GroupWiseInterface",
                                      "getAppointment",
                                      sessionId,
                                      arg,
                                      oos,
                                      ois);

                Hashtable appParams = (Hashtable) returnValue.getReturnValues()[0];
                // Hashtable key order is not defined, so the fields print in no fixed order.
                Enumeration enumer = appParams.keys();

                while (enumer.hasMoreElements())
                {
                    String key = enumer.nextElement().toString();
                    Object value = appParams.get(key);
                    System.err.println(key + " = " + value);
                }

                System.err.println("-------------------------------");

            }

            // The session id goes both in the request and in the argument list, because disconnect
            // takes it as a String parameter.
            arg = new Object[]
            {sessionId};
            returnValue = rmiCall("CommInterface", "disconnect", sessionId, arg, oos, ois);

            oos.close();
            ois.close();
            s.close();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Unlike CommConnection.rmiCall, it does not check the reply's exception field, so errors
     * reach the caller only inside the returned bean.
     */
    private static CommReturnBean rmiCall(String className,
                                          String methodName,
                                          String sessionId,
                                          Object[] params,
                                          ObjectOutputStream oos,
                                          ObjectInputStream ois) throws Exception
    {
        CommExecBean ceb = new CommExecBean();
        ceb.setClassName(className);
        ceb.setMethodName(methodName);
        ceb.setSessionId(sessionId);
        ceb.setArguments(params);

        oos.writeObject(ceb);
        CommReturnBean retBean = (CommReturnBean) ois.readObject();
        return retBean;
    }
}
