package valdator.roiprotocols.smb.service;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NetbiosServer extends Thread
{

    @Override
    public void run()
    {
        try
        {
            InetAddress addr = InetAddress.getByName(SmbConstants.BIND_TO);

            // Binds UDP port 137, the NetBIOS name service port, on the address from
            // SmbConstants.BIND_TO.
            DatagramSocket netBiosSocket = new DatagramSocket(137, addr);
            byte[] buffer = new byte[576];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            while (true)
            {
                System.err.println("Waiting for incoming UDP Packet...");
                // receive() shrinks the packet length to the last datagram, so it is reset each
                // time or later, longer datagrams would be cut short.
                packet.setLength(buffer.length);
                netBiosSocket.receive(packet);

                // Each datagram gets its own protocol handler; a null reply means nothing is sent
                // back.
                NetbiosProtocol netBiosProtocol = new NetbiosProtocol(netBiosSocket);
                DatagramPacket replyPacket = netBiosProtocol.handlePacket(packet);
                if (replyPacket != null)
                {
                    netBiosSocket.send(replyPacket);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    public static void main(String[] args)
    {
        NetbiosServer netbiosServer = new NetbiosServer();
        netbiosServer.start();
    }

}
