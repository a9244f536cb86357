package valdator.roiwebui.filetransfer.protocol.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The https sockets of the upload applet's HTTP client: besides the certificates the JVM trusts,
 * it takes a server's self-signed certificate (a chain of one certificate that is valid now), as
 * servers of a company network commonly have.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
    private SSLContext sslcontext = null;

    private static SSLContext createEasySSLContext() throws IOException
    {
        try
        {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, new TrustManager[] {new EasyX509TrustManager()}, null);
            return context;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSSLContext() throws IOException
    {
        if (this.sslcontext == null)
        {
            this.sslcontext = createEasySSLContext();
        }
        return this.sslcontext;
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException,
            UnknownHostException
    {
        return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException
    {
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0)
        {
            return createSocket(host, port, localAddress, localPort);
        }
        SocketFactory socketfactory = getSSLContext().getSocketFactory();
        Socket socket = socketfactory.createSocket();
        SocketAddress localaddr = new InetSocketAddress(localAddress, localPort);
        SocketAddress remoteaddr = new InetSocketAddress(host, port);
        socket.bind(localaddr);
        socket.connect(remoteaddr, timeout);
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException
    {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public boolean equals(Object obj)
    {
        return ((obj != null) && obj.getClass().equals(EasySSLProtocolSocketFactory.class));
    }

    public int hashCode()
    {
        return EasySSLProtocolSocketFactory.class.hashCode();
    }

    /**
     * Trusts what the JVM trusts, and a self-signed certificate that is valid now.
     */
    private static class EasyX509TrustManager implements X509TrustManager
    {
        private X509TrustManager standardTrustManager = null;

        EasyX509TrustManager() throws Exception
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            if (trustmanagers.length == 0)
            {
                throw new Exception("no trust manager found");
            }
            this.standardTrustManager = (X509TrustManager) trustmanagers[0];
        }

        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException
        {
            standardTrustManager.checkClientTrusted(certificates, authType);
        }

        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException
        {
            if ((certificates != null) && (certificates.length == 1)
                    && certificates[0].getSubjectX500Principal().equals(certificates[0].getIssuerX500Principal()))
            {
                certificates[0].checkValidity();
                try
                {
                    certificates[0].verify(certificates[0].getPublicKey());
                }
                catch (GeneralSecurityException e)
                {
                    throw new CertificateException(e.getMessage(), e);
                }
            }
            else
            {
                standardTrustManager.checkServerTrusted(certificates, authType);
            }
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return this.standardTrustManager.getAcceptedIssuers();
        }
    }
}
