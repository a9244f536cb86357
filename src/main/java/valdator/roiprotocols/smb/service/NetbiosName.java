package valdator.roiprotocols.smb.service;

/**
 * A NetBIOS name (RFC 1001/1002): up to 15 characters and a type byte (0x20 server, 0x00
 * workstation), sent first-level encoded: a length byte 32, each of the 16 bytes as two letters
 * 'A' + nibble, the scope labels, a zero byte.
 */
public class NetbiosName {

  private String name = null;

  private int type = 0;

  private String scope = null;

  private int dataLen = 0;

  public NetbiosName(String name, int type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Decodes the name at offset. A compressed name (pointer 0xC0xx) is followed to its place;
   * getDataLen is then 2, the bytes it takes at offset.
   */
  public NetbiosName(byte[] buffer, int offset) {
    int pos = offset;
    if ((buffer[pos] & 0xC0) == 0xC0) {
      int pointer = ((buffer[pos] & 0x3F) << 8) | (buffer[pos + 1] & 0xFF);
      NetbiosName target = new NetbiosName(buffer, pointer);
      this.name = target.getName();
      this.type = target.getType();
      this.scope = target.scope;
      this.dataLen = 2;
      return;
    }
    int len = buffer[pos++] & 0xFF;
    byte[] raw = new byte[len / 2];
    for (int i = 0; i < raw.length; i++) {
      int high = (buffer[pos + 2 * i] - 'A') & 0x0F;
      int low = (buffer[pos + 2 * i + 1] - 'A') & 0x0F;
      raw[i] = (byte) ((high << 4) | low);
    }
    pos += len;
    if (raw.length == 16) {
      this.name = new String(raw, 0, 15).trim();
      this.type = raw[15] & 0xFF;
    } else {
      this.name = new String(raw).trim();
    }
    // scope labels up to the terminating zero
    StringBuffer scopeBuf = null;
    while (pos < buffer.length && buffer[pos] != 0) {
      int labelLen = buffer[pos++] & 0xFF;
      if (scopeBuf == null) {
        scopeBuf = new StringBuffer();
      } else {
        scopeBuf.append('.');
      }
      scopeBuf.append(new String(buffer, pos, labelLen));
      pos += labelLen;
    }
    if (scopeBuf != null) {
      this.scope = scopeBuf.toString();
    }
    pos++;
    this.dataLen = pos - offset;
  }

  /**
   * Writes the encoded name at offset; returns the number of bytes written.
   */
  public int encode(byte[] buffer, int offset) {
    int pos = offset;
    byte[] raw = new byte[16];
    byte[] nameBytes = name.toUpperCase().getBytes();
    for (int i = 0; i < 15; i++) {
      raw[i] = i < nameBytes.length ? nameBytes[i] : (byte) ' ';
    }
    raw[15] = (byte) type;
    buffer[pos++] = 32;
    for (int i = 0; i < 16; i++) {
      buffer[pos++] = (byte) ('A' + ((raw[i] >> 4) & 0x0F));
      buffer[pos++] = (byte) ('A' + (raw[i] & 0x0F));
    }
    if (scope != null && scope.length() > 0) {
      String[] labels = scope.split("\\.");
      for (int i = 0; i < labels.length; i++) {
        byte[] label = labels[i].getBytes();
        buffer[pos++] = (byte) label.length;
        System.arraycopy(label, 0, buffer, pos, label.length);
        pos += label.length;
      }
    }
    buffer[pos++] = 0;
    return pos - offset;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  /**
   * The bytes the name took where it was read.
   */
  public int getDataLen() {
    return dataLen;
  }
}
