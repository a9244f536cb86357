package valdator.tools.comminterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends single objects over a socket. Each object is serialized by an object stream of its own
 * and sent as its length followed by its bytes, so neither side keeps the back references of an
 * object stream open for the life of the connection. Only classes of the JDK (java.*) and of this
 * program (valdator.*) are read, the classes that calls and their answers carry.
 */
public class ObjectInputStreamTrick
{

    public static void sendObject(Socket socket, Object obj, OutputStream os) throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.close();

        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(baos.size());
        baos.writeTo(dos);
        dos.flush();
    }

    /**
     * Returns null when the other side closed the connection before a new object began.
     */
    public static Object recvObject(Socket socket, InputStream is) throws Exception
    {
        DataInputStream dis = new DataInputStream(is);
        int len = 0;
        try
        {
            len = dis.readInt();
        }
        catch (EOFException e)
        {
            return null;
        }
        byte[] buffer = new byte[len];
        dis.readFully(buffer);

        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;valdator.**;!*"));
        Object obj = ois.readObject();
        ois.close();
        return obj;
    }
}
