package valdator.roiprotocols.smb.service;

/**
 * A NetBIOS packet (name service, RFC 1002) as sent: its bytes.
 */
public abstract class NetbiosPacket {

  public abstract byte[] toByteArray();
}
