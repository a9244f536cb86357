package valdator.roiprotocols.smb.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

// NetbiosMessage
//
// reads incomming Netbios Messages
// and sends out Netbios Messages

public class NetbiosMessage
{
  private int messageType = 0;
  private int messageFlags = 0;
  private int messageLength = 0;

  private byte[] messageData = null;

  /**
   * Constructor
   */
  public NetbiosMessage()
  {
  }

  /**
   * Constructor with the header fields
   */
  public NetbiosMessage(int type, int flags, int length)
  {
    messageType = type;
    messageFlags = flags;
    messageLength = length;
  }

  // Reads a whole message
  public static NetbiosMessage readMessage( InputStream inputStream, UserConnection userConnection)
      throws IOException, SocketTimeoutException
      {
    // The session header is always 4 bytes. A shorter read returns null.
    byte[] header = new byte[4];

    // get a whole message from the inputStream
    long time = System.currentTimeMillis();
    int read = SmbUtils.read( inputStream, header);
    if (read < 4)
    {
      return null;
    }

    // generate the response
    int type = header[0] & 0xFF;
    int flags = 0;
    int len = 0;
    // Type 0 uses bytes 1-3 as a 24-bit length with no flags, e.g. 00 01 00 10 gives 65552. Other
    // types use byte 1 as flags and bytes 2-3 as a 16-bit length.
    if (type == 0x00)
    {
      len = ((header[1] & 0xFF) << 16) +
      ((header[2] & 0xFF) << 8) +
      (header[3] & 0xFF);

    }
    else
    {
      flags = header[1]&0xFF;
      len = ((header[2] & 0xFF) << 8) +
      (header[3] & 0xFF);
    }

    NetbiosMessage netbiosMessage = new NetbiosMessage(type, flags, len);
    // The payload is read here only for non-zero types. For type 0 it stays in the stream for the
    // caller.
    if( type != 0 && len > 0)
    {

      // in case everything went ok, read all the data ....
      time = System.currentTimeMillis();

      netbiosMessage.readData( inputStream, len);
    }

    // return the response
    return netbiosMessage;
      }

  // read sizeof(bytes)
  private void readData(InputStream inputStream, int length)
      throws IOException
      {
    messageData = new byte[length];

    // messageLength becomes the number of bytes read, which is less than length only if the stream
    // ends, or -1 if it ends before any byte. messageData keeps its full allocated size.
    int total = 0;
    while (total < length)
    {
      int n = inputStream.read(messageData, total, length - total);
      if (n < 0)
      {
        if (total == 0)
          total = -1;
        break;
      }
      total += n;
    }
    messageLength = total;
      }

  public int sendMessage( OutputStream outputStream)
      throws IOException
      {
    // sending a 4 byte Netbios header + following data


    byte[] header = new byte[4];
    int len = 0;

    // Type 0 is rejected because this header only has room for flags and a 16-bit length.
    if (messageType==0x00)
      throw new IOException("Packet type invalid"+messageType);

    header[0] = (byte) (messageType & 0xff);
    header[1] = (byte) (messageFlags & 0xff);
    // Only the low 16 bits of messageLength are sent. The value is not taken from
    // messageData.length.
    header[2] = (byte) ((messageLength >> 8) & 0xff);
    header[3] = (byte) (messageLength & 0xff);
    outputStream.write(header);
    len += 4;
    if (messageData != null)
    {
      outputStream.write(messageData);
      len += messageData.length;
    }
    return len;
      }

  public int getMessageType()
  {
    return messageType;
  }

  public int getMessageFlags()
  {
    return messageFlags;
  }

  public int getMessageLength()
  {
    return messageLength;
  }

  public byte[] getMessageData()
  {
    return messageData;
  }
}
