package valdator.roiprotocols.smb.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builds one DCE/RPC packet for the srvsvc pipe. Only RESPONSE and BIND_ACK get a body; any other
 * packetType yields just the 16-byte common header.
 */
public class DceMessage {
  /** DCE/RPC packet types */
  public static final byte PACKET_TYPE_RESPONSE = 2;
  public static final byte PACKET_TYPE_BIND_ACK = 12;

  /** DCE/RPC operation codes */
  public static final byte OPERATION_NETSHAREENUMALL = 15;
  public static final byte OPERATION_NETSHAREGETINFO = 16;

  /** DCE/RPC packet flags */
  public static final byte PACKET_FLAG_LAST_FRAG = 0x02;
  public static final byte PACKET_FLAG_FIRST_FRAG = 0x01;

  private byte majorVersion = 5;
  private byte minorVersion = 0;
  /**
   * Both FIRST_FRAG and LAST_FRAG are set (0x01 | 0x02) because writeBuffer only ever emits a
   * packet as a single fragment.
   */
  private byte packetFlags =  0x03;
  private byte[] dataRepresentation = new byte[] { 0x10, 0, 0, 0 };
  /**
   * Packed as zero here; getBytes overwrites offsets 8-9 with the real packet length once it is
   * known.
   */
  private byte[] fragLength = new byte[] { 0, 0 };
  private byte[] authLength = new byte[] { 0, 0 };

  /** Request & Response Message. */
  private byte[] allocHint = new byte[] { 0, 0, 0, 0 };

  private byte cancelCount = 0;


  /** Binding request & Response */
  private byte[] maxXmitFrag = new byte[] { (byte)0xb8, 0x10 };
  private byte[] maxRecvFrag = new byte[] { (byte)0xb8, 0x10 };
  private byte[] assocGroup = new byte[] { (byte)0x9f, (byte)0xd6, 0, 0 };
  private String scndryAddr = "\\PIPE\\srvsvc";
  private byte numResults = 1;

  private byte[] ackResult = new byte[] { 0, 0 };
  private byte[] transferSyntax = new byte[] {0x04, 0x5d, (byte)0x88, (byte)0x8a,
      (byte)0xeb, 0x1c, (byte) 0xc9, 0x11, (byte)0x9f, (byte)0xe8, 0x08, 0x00,
      0x2b, 0x10, 0x48, 0x60};
  private byte[] syntaxVer = new byte[] { 2, 0, 0, 0 };


  /**
   * Class constructor.
   */
  public DceMessage(int packetType, int operation, int callId, int contextId)
  {
    this.packetType = packetType;
    this.opNum = operation;
    this.callId = callId;
    this.contextId = contextId;
  }

  public void setShareInfo(ShareInfo shareInfo)
  {
    this.shareInfo = shareInfo;
  }

  public void setShareInfoList(List<ShareInfo> shareInfoList)
  {
    this.shareInfoList = shareInfoList;
  }

  private int callId;
  private int contextId;

  private int packetType;
  private int opNum;

  private ShareInfo shareInfo;
  private List<ShareInfo> shareInfoList;


  /**
   * Write the transaction message to the specified buffer starting at
   * the specified position. The data buffer will be extended if necessary.
   *
   * @param dataBuffer DataBuffer        Buffer to write the message to
   * @param maxLen int          Maximum length of this fragment
   *
   * @return Length of the fragment
   *
   * @exception IOException Write error
   */
  public int writeBuffer(DataBuffer dataBuffer, int maxLen)
      throws IOException
  {

    // Extend the buffer


    dataBuffer.extend( maxLen);

    // Get a pointer to the data buffer bytes

    int ptr = dataBuffer.getDataPointer();
    byte[] ba = dataBuffer.getMessageDataBuffer();

    // Pack the various fields

    byte[] writeBytes = getBytes();
    int len = writeBytes.length;

    // If the packet doesn't fit after the data pointer, nothing is copied, the data count is left
    // unchanged and 0 is returned. Callers must treat 0 as "nothing written".
    if ( ptr + len > ba.length) {
      len = 0;

      // Fragmentation is not handled, only reported
      System.err.println("DceRpcMessage: Fragmentation not supported!");
    }
    else {
      for ( int i = 0; i < len; i++)
        ba[ ptr + i] = writeBytes[ i];

      // Update the message data count

      dataBuffer.setMessageDataCount( ptr + len);
    }

    // Return the main message length

    return len;
  }

  /**
   * The body layout depends on packetType and opNum. NETSHAREENUMALL needs shareInfoList and
   * NETSHAREGETINFO needs shareInfo set beforehand, otherwise a NullPointerException is thrown.
   */
  private byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream objStream = new ByteArrayOutputStream();
    ByteArrayOutputStream strStream = new ByteArrayOutputStream();

    // Pack the Request fields

    // Pack rpc required header fields
    objStream.write( majorVersion);
    objStream.write( minorVersion);
    objStream.write( packetType);
    objStream.write( packetFlags);
    objStream.write(  dataRepresentation);

    objStream.write( fragLength);
    objStream.write( authLength);

    // callId comes from the request (see DceProtocol), so the reply carries the same id.
    packInt(objStream, callId);


    switch (packetType)
    {
      case DceMessage.PACKET_TYPE_RESPONSE:
        objStream.write( allocHint);
        // contextId is packed as 16 bits. cancelCount plus one zero byte complete the 8-byte
        // response header part: allocHint 4 + context 2 + cancel 1 + reserved 1.
        packShort(objStream, contextId);
        objStream.write( cancelCount);
        objStream.write( 0);

        // Each embedded pointer takes the next referent id: 0x00020000, 0x00020004, 0x00020008 and
        // so on.
        int refId = 0x00020000;
        switch( opNum)
        {
          case DceMessage.OPERATION_NETSHAREENUMALL:
            packInt( objStream, (long) 1);              //    info_ctr -> level
            packInt( objStream, (long) 1);              //    info_ctr -> switch_value
            packInt( objStream, refId);                 //    info_ctr -> ptr
            refId += 4;

            // pack Array
            packInt( objStream, shareInfoList.size());     // Array size
            packInt( objStream, refId);                 //    shares -> ptr
            refId += 4;
            packInt( objStream, shareInfoList.size());     //    shares -> size

            // The fixed fields of every entry go to objStream first. Their strings collect in
            // strStream and are appended after the whole array, so all strings follow all entries.
            for( ShareInfo shareInfo : shareInfoList)
            {
              refId = packNetShareInfo( objStream, strStream, shareInfo, refId);
            }

            objStream.write( strStream.toByteArray());
            strStream.close();

            packInt( objStream, shareInfoList.size());     // total number of shares
            packInt( objStream, 0);                     // resume_handle
            packInt( objStream, 0);                     // return value
            break;

          // There is a single entry and no array header here. The entry's strings still follow its
          // fixed fields.
          case DceMessage.OPERATION_NETSHAREGETINFO:
            packInt( objStream, (long) 1);              //         info_ctr -> level
            packInt( objStream, refId);                 //    info_ctr -> switch_value
            refId += 4;

            // pack NetShareInfo
            refId = packNetShareInfo( objStream, strStream, shareInfo, refId);

            objStream.write( strStream.toByteArray());
            strStream.close();

            packInt( objStream, 0);                 // return value
            break;
        }
        break;

      case DceMessage.PACKET_TYPE_BIND_ACK:
        objStream.write( maxXmitFrag);
        objStream.write( maxRecvFrag);
        objStream.write( assocGroup);

        // The length field is the character count plus one. "\PIPE\srvsvc" has 12 characters, so
        // 13 is written.
        packShort( objStream, scndryAddr.length() + 1);

        byte[] scndryAddrBuffer = SmbUtils.stringToByte( scndryAddr);
        objStream.write( scndryAddrBuffer);
        // Brings the address bytes to an even length, adding 0 or 1 zero byte.
        objStream.write( getPadding( scndryAddrBuffer, 2));

        // numResults is followed by three zero bytes of padding.
        objStream.write( numResults);
        objStream.write( 0);
        objStream.write( 0);
        objStream.write( 0);

        objStream.write( ackResult);

        // reason
        objStream.write( 0);
        objStream.write( 0);

        objStream.write( transferSyntax);
        objStream.write( syntaxVer);

      default:
        break;
    }

    // Get the byte array for the packed packet and close the stream

    byte[] writeBytes = objStream.toByteArray();
    objStream.close();

    // set length
    int len = writeBytes.length;
    // The length is patched after packing because the body size is only known now. It is
    // little-endian at offsets 8-9, and only the low 16 bits of len are kept.
    writeBytes[8] = (byte)(len & 0x00FF);
    writeBytes[9] = (byte)((len & 0xFF00) >> 8);
    return writeBytes;
  }

  private final static byte[] emptyByteSequence = new byte[0];

  /**
   * Returns the zero bytes needed to bring payload.length to a multiple of alignment. For example,
   * length 10 with alignment 4 gives 2 bytes. An aligned length returns the shared empty array.
   */
  private static byte[] getPadding(byte[] payload, int alignment)
  {
    int mod = payload.length % alignment;
    if( mod <= 0)
      return emptyByteSequence;

    // else
    return new byte[ alignment - mod];
  }

  // Pack a 32bit int in little endian format
  private static void packInt( ByteArrayOutputStream baos, long toPack) throws IOException
  {
    // Takes a long so unsigned 32-bit values such as 0x80000003L can be passed. Only the low 32
    // bits are written.
    baos.write( new byte[]{ (byte) toPack,
        (byte)( toPack >> 8),
        (byte)(toPack >> 16),
        (byte)(toPack >> 24)});
  }

  // Pack a 16bit short in little endian format
  private static void packShort( ByteArrayOutputStream baos, int toPack) throws IOException
  {
    baos.write( new byte[]{ (byte) toPack,
        (byte)(toPack >> 8)});
  }

  /**
   * Writes max_count, offset 0 and actual_count, then two bytes per character padded to 4 bytes.
   * Both counts equal toPack.length(). For example, 3 characters give 12 + 6 + 2 bytes.
   */
  private static void packString( ByteArrayOutputStream baos, String toPack) throws IOException
  {
    packInt( baos, toPack.length());                    // max_count
    packInt( baos, 0);                                 // offset
    packInt( baos, toPack.length());                    // actual_count

    byte[] stringBuffer = new byte[ toPack.length() * 2];
    SmbUtils.unicodeToByte( stringBuffer, 0, toPack); // Pack a unicode string
    baos.write( stringBuffer);
    baos.write( getPadding( stringBuffer, 4));
  }

  /**
   * Writes the three fixed fields of one entry and queues its name and comment in strStream.
   * Returns refId + 8, the next free referent id.
   */
  private static int packNetShareInfo( ByteArrayOutputStream objStream, ByteArrayOutputStream strStream, ShareInfo shareInfo, int refId) throws IOException
  {
    packInt( objStream, refId);
    refId += 4;                      //    info0 -> name ptr
    packInt( objStream, getShareType( shareInfo));               //    info2 -> type
    packInt( objStream, refId);
    refId += 4;                      //    info2 -> remark

    packString( strStream, shareInfo.getName());
    packString( strStream, shareInfo.getComment());
    return refId;
  }

  private static long getShareType( ShareInfo shareInfo)
  {
    // Any name containing "IPC$" takes the first value whatever its visibility. Other non-visible
    // shares take 0x80000000, and visible ones take 0.
    if( shareInfo.getName().contains("IPC$"))
    {
      return 0x80000003L;
    }
    else if( !shareInfo.getIsVisible())
    {
      return 0x80000000L;
    }

    return 0;
  }
}
