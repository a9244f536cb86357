package valdator.commons.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A tunnel from a local port to an SSL server: each connection accepted on localhost:localPort is
 * forwarded over SSL to remoteHost:remotePort, so that a program that only speaks plain TCP can
 * reach it.
 */
public class LocalHttpsTunnel
{
  private int localPort = -1;
  private String remoteHost = null;
  private int remotePort = 443;

  public LocalHttpsTunnel()
  {
  }

  /**
   * Starts the tunnel in a background thread.
   *
   * @param args settings "name=value": localPort, remoteHost, remotePort (default 443)
   */
  public void runServerThread(String[] args) throws IOException
  {
    for (String arg : args)
    {
      int pos = arg.indexOf('=');
      if (pos < 0)
        continue;
      String name = arg.substring(0, pos).trim();
      String value = arg.substring(pos + 1).trim();
      if (name.equalsIgnoreCase("localPort"))
        localPort = Integer.parseInt(value);
      else if (name.equalsIgnoreCase("remoteHost"))
        remoteHost = value;
      else if (name.equalsIgnoreCase("remotePort"))
        remotePort = Integer.parseInt(value);
    }
    if (localPort < 0 || remoteHost == null)
      throw new IllegalArgumentException("localPort and remoteHost must be set");

    final ServerSocket server = new ServerSocket(localPort, 50, java.net.InetAddress.getLoopbackAddress());
    Thread t = new Thread("LocalHttpsTunnel " + localPort)
    {
      public void run()
      {
        try
        {
          while (true)
          {
            Socket local = server.accept();
            try
            {
              SSLSocket remote = (SSLSocket) SSLSocketFactory.getDefault().createSocket(remoteHost, remotePort);
              SSLParameters sslParams = remote.getSSLParameters();
              sslParams.setEndpointIdentificationAlgorithm("HTTPS");
              remote.setSSLParameters(sslParams);
              pump(local.getInputStream(), remote.getOutputStream(), local, remote);
              pump(remote.getInputStream(), local.getOutputStream(), remote, local);
            }
            catch (IOException e)
            {
              local.close();
            }
          }
        }
        catch (IOException e)
        {
          // server socket closed
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  private static void pump(final InputStream in, final OutputStream out, final Socket from, final Socket to)
  {
    Thread t = new Thread("LocalHttpsTunnel pump")
    {
      public void run()
      {
        byte[] buffer = new byte[8192];
        try
        {
          int read;
          while ((read = in.read(buffer)) != -1)
          {
            out.write(buffer, 0, read);
            out.flush();
          }
        }
        catch (IOException e)
        {
        }
        finally
        {
          try
          {
            from.close();
            to.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
