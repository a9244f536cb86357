package valdator.tools.comminterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

public class CommInterfaceTest {

  /**
   * A class run through CommInterface: it registers a connection in its session, and fails on
   * request.
   */
  public static class Service implements CommSessionBean.ConnectionInterface {
    static volatile boolean disconnected = false;
    CommSessionBean sessionBean;

    public void setSessionBean(CommSessionBean sessionBean) {
      this.sessionBean = sessionBean;
    }

    public CommReturnBean open() {
      sessionBean.setConnectionInterface(this);
      return new CommReturnBean();
    }

    public CommReturnBean fail(String message) {
      throw new IllegalStateException(message);
    }

    public void autoDisconnect() {
      disconnected = true;
    }
  }

  private static int startServer() throws Exception {
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    new CommInterface().runServer(new String[] {"" + port});
    Thread.sleep(300);
    return port;
  }

  @Test
  @Timeout(30)
  public void runsTheNamedMethodForTheClient() throws Exception {
    int port = startServer();
    CommConnection cc = new CommConnection();
    cc.connect("localhost", port);
    // the session id is no count another client could guess from its own
    assertTrue(!CommInterface.sessionHash.containsKey("CommSession_" + CommInterface.uniqueId));
    CommReturnBean ret = cc.rmiCall(CommSpeedTest.class.getName(), "send",
        new Object[] {new byte[1000], new Integer(0), new Integer(600)});
    assertEquals(600, ret.getReturnValues()[0]);

    // an error on the server side reaches the client, and the connection stays usable
    CommException e = assertThrows(CommException.class,
        () -> cc.rmiCall(Service.class.getName(), "fail", new Object[] {"no such appointment"}));
    assertTrue(e.getMessage().startsWith("Error on Server-Side: "), e.getMessage());
    assertTrue(cc.isConnected());

    // the connection a class registered in its session is closed when the client goes away
    cc.rmiCall(Service.class.getName(), "open", null);
    cc.disconnect();
    for (int i = 0; i < 50 && !Service.disconnected; i++) {
      Thread.sleep(100);
    }
    assertTrue(Service.disconnected);
  }

  @Test
  @Timeout(30)
  public void answersACallItCannotResolveWithAnErrorAndKeepsTheConnection() throws Exception {
    int port = startServer();
    CommConnection cc = new CommConnection();
    cc.connect("localhost", port);
    assertThrows(CommException.class,
        () -> cc.rmiCall(Service.class.getName(), "fail", new Object[] {null}));
    assertThrows(CommException.class,
        () -> cc.rmiCall(Service.class.getName(), "noSuchMethod", null));
    assertTrue(cc.isConnected());
    assertEquals(2, cc.rmiCall(CommSpeedTest.class.getName(), "send",
        new Object[] {new byte[2], new Integer(0), new Integer(5)}).getReturnValues()[0]);
    cc.disconnect();
  }

  @Test
  @Timeout(30)
  public void closesTheConnectionWhenTheHandlerStops() throws Exception {
    int port = startServer();
    try (Socket s = new Socket("localhost", port)) {
      s.setSoTimeout(10000);
      // a message that is no call ends the handler: the client sees the end of the stream
      ObjectInputStreamTrick.sendObject(s, "no call", s.getOutputStream());
      assertNull(ObjectInputStreamTrick.recvObject(s, s.getInputStream()));
    }
  }

  @Test
  public void readsOnlyTheClassesOfItsMessages() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ObjectInputStreamTrick.sendObject(null, new X500Principal("CN=peer"), out);
    assertThrows(InvalidClassException.class,
        () -> ObjectInputStreamTrick.recvObject(null, new ByteArrayInputStream(out.toByteArray())));
  }
}
