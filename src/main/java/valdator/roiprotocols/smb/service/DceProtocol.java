package valdator.roiprotocols.smb.service;

/**
 * Parses incoming DCE/RPC packets on the pipe and builds the reply message. A null result means no
 * reply is built.
 */
public class DceProtocol {
  /**
   * Handle the transact pipe message
   *
   * @param userConnection UserConnection  User connection
   * @param smbMessage SmbMessage          Incoming message holding the DCE/RPC data
   */
  public static DceMessage handleMessage( UserConnection userConnection, SmbMessage smbMessage) throws Exception
  {
    DataBuffer inBuf = smbMessage.getMessageDataBuf();

    // Get the DCE/RPC packet type
    inBuf.readByte();
    inBuf.readByte();
    int packetType = inBuf.readByte();

    switch (packetType)
    {
      case 0: // request
        return handleRequest( userConnection, smbMessage);

      case 11: // bind
        return handleBind( userConnection, smbMessage);
    }
    // else error
    return null;
  }

  private static DceMessage handleRequest( UserConnection userConnection, SmbMessage smbMessage) throws Exception
  {
    DataBuffer inBuf = smbMessage.getMessageDataBuf();

    // Get the rest of the fields from the DCE/RPC request header
    inBuf.readByte();   // packet flags
    inBuf.readInt();    // data representation
    inBuf.readShort();  // frag length
    inBuf.readShort();  // auth length
    int callId = inBuf.readInt();
    inBuf.readInt();    // alloc hint
    int contextId = inBuf.readShort();
    int dceOpcode = inBuf.readShort();

    //Set user
    SharePointManager spm = SmbConstants.getNewSharePointManager();

    DceMessage dceMessage = new DceMessage( DceMessage.PACKET_TYPE_RESPONSE, dceOpcode, callId, contextId);

    // Process the operation
    switch (dceOpcode)
    {
      case DceMessage.OPERATION_NETSHAREENUMALL:
        // The name after these fields is only logged, and null is returned for this operation.
        inBuf.skip( 12);
        inBuf.readInt();
        //0 = NAME ONLY
        //1 = Building List of NetShareInfo
        System.err.println( "NetShareEnumAll for "+inBuf.readString( false));
        return null;

      case DceMessage.OPERATION_NETSHAREGETINFO:
        try
        {
          int referentId;
          int maxCount;
          int offset;
          int actualCount;
          //UNC
          referentId = inBuf.readInt();
          maxCount = inBuf.readInt();
          offset = inBuf.readInt();
          actualCount = inBuf.readInt();
          System.err.println( "UNC: "+referentId+" "+maxCount+" "+offset+" "+actualCount);
          // Bounds actualCount before it is used for skipping, so actualCount * 2 cannot be
          // negative or overflow.
          if( actualCount < 0 || actualCount > inBuf.getMessageDataBuffer().length / 2)
            return null;
          // The UNC string is two bytes per character, padded to 4. For example, 5 characters give
          // 10 bytes, so 12 are skipped.
          inBuf.skip( pad( actualCount*2, 4));

          //SHARE
          maxCount = inBuf.readInt();
          offset = inBuf.readInt();
          actualCount = inBuf.readInt();
          System.err.println( "SHARE: "+maxCount+" "+offset+" "+actualCount);
          String shareName =  inBuf.readString( false);

          System.err.println( "NetShareGetInfo for "+shareName);
          dceMessage.setShareInfo( spm.getShareInfoByPath( userConnection, shareName));

          return dceMessage;
        }
        catch( Exception e)
        {
          e.printStackTrace();
        }
        return null;

      default:
        return null;
    }
  }

  /**
   * Reads only up to callId and leaves the rest of the bind body unread. The ack reuses callId
   * with opNum -1 and context 0.
   */
  private static DceMessage handleBind( UserConnection userConnection, SmbMessage smbMessage)
  {
    DataBuffer inBuf = smbMessage.getMessageDataBuf();
    // Get the rest of the fields from the DCE/RPC bind header
    // Partial implemented
    inBuf.readByte();
    inBuf.readInt();
    inBuf.readShort();
    inBuf.readShort();
    int callId = inBuf.readInt();

    return new DceMessage( DceMessage.PACKET_TYPE_BIND_ACK, -1, callId, 0);
  }

  /**
   * Rounds length up to a multiple of alignment, e.g. pad(10, 4) = 12. Aligned lengths are
   * returned unchanged.
   */
  private static int pad( int length, int alignment)
  {
    int mod = length % alignment;
    if( mod <= 0)
      return length;

    // else
    return length + (alignment - mod);
  }
}
