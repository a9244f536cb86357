package valdator.roiprotocols.smb.service;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * NetbiosProtocol
 */

public class NetbiosProtocol
{
  /**
   * Only NB queries for this name are answered, compared ignoring case.
   */
  private String hostName = "roihost";
  private byte[] myIpAddress = null;

  /**
   * This field is static, so every new instance replaces the socket returned by
   * getNameServerSocket.
   */
  private static DatagramSocket nameServerSocket = null;
  private static int nextTransactionId = 0x1100;

  /**
   * Constructor
   */
  public NetbiosProtocol( DatagramSocket socket) throws Exception
  {
    // generate the local address block
    myIpAddress = InetAddress.getByName( SmbConstants.BIND_TO).getAddress();
    nameServerSocket = socket;
  }

  /**
   * Accept a name packet and generate the proper response
   */
  public DatagramPacket handlePacket( DatagramPacket packet) throws Exception
  {
    InetAddress srcAddr = packet.getAddress();

    // get the packet data
    byte buffer[] = packet.getData();
    int len = packet.getLength();

    // Packets under 50 bytes are dropped: a 12-byte header, a 34-byte encoded name and 4 bytes of
    // type and class. This bound also keeps the fixed-offset header reads inside the array.
    System.err.println("UDP Packet received: "+new String(buffer));
    // at least 50 bytes required
    if (len < 50)
    {
      System.err.println("Packet to short");
      return null;
    }

    // extract the fields
    int nameTrnId = getBEShort(buffer, 0);

    // flags as decimal here
    int opCode = (buffer[2] >> 3) & 0x000F;

    // Byte 2 holds the response bit (0x80), the opcode (bits 3-6) and the top 3 flag bits. Byte 3
    // holds the low 4 flag bits and rCode. The masks remove the sign extension of Java bytes.
    boolean responsePacket = (buffer[2] & 0x0080) != 0;
    int flags = ((buffer[2] & 0x0007) << 4) + ((buffer[3] >> 4) & 0x000F);
    int rCode = buffer[3] & 0x000F;

    // get remaining header counts
    int qdCount = getBEShort(buffer, 4);
    // The answer, authority and additional counts are read but not used.
    getBEShort(buffer, 6);
    getBEShort(buffer, 8);
    getBEShort(buffer, 10);

    // opcode 7 is ignored
    if (opCode == 7)
    {
      System.err.println("opCode==7, ignore");
      return null;
    }

    // on query = opcode(0) or registration = opcode(5)
    if( opCode == 0 || opCode == 5)
    {
      // skip over additional questions - this should be a single question
      if( qdCount > 1)
        return null;

      // The question name starts right after the 12-byte header. getDataLen then moves dptr onto
      // qType.
      int dptr = 12;

      // get the query name as a compressed name (eliminates multiple case though)
      NetbiosName name = new NetbiosName(buffer, dptr);
      dptr += name.getDataLen();

      // get query type and class
      int qType = getBEShort(buffer, dptr);
      dptr += 2;
      getBEShort(buffer, dptr);
      dptr += 2;
      if (responsePacket == true)
      {
        if (opCode == 5)
        {
          if (rCode == 0)
            System.err.println("Positive Name Registration Response: '" + name.getName() + "' Name Type: 0x" + SmbUtils.padHexString(name.getType(), 2));
          else
            System.err.println("Negative Name Registration Response: '" + name.getName() + "' Name Type: 0x" + SmbUtils.padHexString(name.getType(), 2) + " Rcode: 0x" + SmbUtils.padHexString(rCode, 1));
        }
      }
      else
        System.err.println("Query Type "+qType+" Name: '" + name.getName() + "' Name Type: " + "0x" + SmbUtils.padHexString(name.getType(), 2));

      // Registrations and responses are only logged. Only a type-32 query for hostName with name
      // type 0x20 or 0x00 gets a reply.
      if( hostName != null && myIpAddress != null)
      {
        // answer name queries of type NB (32)
        if (opCode == 0 && qType == 32)
        {
          // the name type must be 0x20 or 0x00 and the name must be ours
          if((name.getType() == 32 || name.getType() == 0)
              && name.getName().equalsIgnoreCase( hostName))
          {

            // send the name resolution reply with our Ip address (allocate space for the reply packet)
            NetbiosNamePacket namePacket = new NetbiosNamePacket( nameTrnId, true, opCode, 0x0040, 0);

            // set the answer count - and set the response record
            namePacket.setAnCount(1);

            // set the records
            namePacket.setResourceRecord(new NetbiosName( hostName, 32));

            // add our IP address to the response
            namePacket.addAddress(0, myIpAddress);

            // get the buffered packet and create the reply
            byte[] replyBuf = namePacket.toByteArray();
            // The reply goes to the sender's address and port and echoes its transaction id.
            DatagramPacket reply = new DatagramPacket(replyBuf, replyBuf.length);
            reply.setAddress( srcAddr);
            reply.setPort( packet.getPort());

            // return the reply packet
            return reply;
          }
        }

        // dont know
        return null;
      }
    } // namequery or registration

    // dropped
    return null;
  }


  /**
   * Get a big endian 16bit integer from a byte array
   */
  static int getBEShort(byte ba[], int offset)
  {
    // The masks stop signed bytes going negative, e.g. 0x81 0x00 gives 33024.
    return ((ba[offset] & 0xFF) << 8) + (ba[offset + 1] & 0xFF);
  }

  /**
   * Add a 16 bit short to the byte array in big endian order
   */
  static int putBEShort(byte ba[], int offset, int value)
  {
    // Returns the byte count written so callers can add it to their offset.
    ba[offset++] = (byte) ((value >> 8) & 0xFF);
    ba[offset++] = (byte) (value & 0xFF);
    return 2;
  }

  /**
   * Add a 32 bit int to the byte array in big endian order
   */
  static int putBEInt(byte ba[], int offset, int value)
  {
    ba[offset++] = (byte) ((value >> 24) & 0xff);
    ba[offset++] = (byte) ((value >> 16) & 0xff);
    ba[offset++] = (byte) ((value >> 8) & 0xff);
    ba[offset++] = (byte) (value & 0xff);
    return 4;
  }

  /**
   * For debugging, takes a 4 byte IP and convert it to dotted form
   */
  public static String ipToString(byte[] ip)
  {
    return (ip[0] & 0xFF) + "." +
        (ip[1] & 0xFF) + "." +
        (ip[2] & 0xFF) + "." +
        (ip[3] & 0xFF);
  }

  public static DatagramSocket getNameServerSocket() {
    return nameServerSocket;
  }

  protected final static int nextTransactionId()
  {
    // Post-increment, so the first id is 0x1100. The int never wraps itself; putBEShort keeps only
    // its low 16 bits.
    return nextTransactionId++;
  }
}
