package valdator.roiprotocols.smb.service;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NetBIOS name service packet
 */

public class NetbiosNamePacket extends NetbiosPacket {

  // transaction id here
  private int nameTrnId = 0;

  // flags as decimal here
  private boolean response = false;
  private int opCode = 0;
  private int flag = 0;
  private int rCode = 0;

  // datagram address information
  private Vector address = null;

  // question name here
  private NetbiosName qName = null;
  private int qType = 0;
  private int qClass = 0;

  // response record name here
  private NetbiosName rrName = null;
  private int rrType = 0;
  private int rrClass = 0;
  private int rrTtl = 0;

  private int anCount = 0;
  private int qdCount = 0;
  private int nsCount = 0;
  private int arCount = 0;
  private NetbiosName resourceRecord = null;

  /**
   * Constructor
   */
  public NetbiosNamePacket(int nameTrnId, boolean response, int opCode, int flag, int rCode)
  {
    // nameTrnId is written as given. A reply has to pass the request's id, as
    // NetbiosProtocol.handlePacket does.
    this.nameTrnId = nameTrnId;
    this.response = response;
    this.opCode = opCode;
    this.flag = flag;
    this.rCode = rCode;

    // list of addresses to answer with
    address = new Vector();
  }

  /**
   * If transaction ID is omitted, supplies it from NetbiosProtocol
   */
  public NetbiosNamePacket(boolean response, int opCode, int flag, int rCode)
  {
    // call the main constructor
    this(NetbiosProtocol.nextTransactionId(), response, opCode, flag, rCode);
  }

  /**
   * Adds a datagram address to the message
   */
  public void addAddress(int flags, byte[] ipAddr)
  {
    address.addElement(new AddressEntry(flags, ipAddr));
  }

  /**
   * Computes the flag field
   */
  public int getFlagField()
  {
    // Bits 11-15 hold the opcode plus the response bit (0x10 << 11 = 0x8000), bits 4-10 hold flag
    // and bits 0-3 hold rCode. A query response with flag 0x40 gives 0x8000 | 0x0400 = 0x8400.
    int opcodeVal = opCode;

    // check for response
    if (response == true)
    {
      // set response flag in opcode
      opcodeVal |= 0x0010;
    }

    // generate first head word
    return (opcodeVal << 11) | flag << 4 | rCode;
  }

  /**
   * Sets the question name (type NB, class IN)
   */
  public void setQuestion( NetbiosName name)
  {
    setQuestion( name, 32, 1);
  }

  /**
   * Sets the question name/type/class
   */
  public void setQuestion(NetbiosName name, int type, int nclass)
  {
    qName = name;
    qType = type;
    qClass = nclass;
    qdCount = (name != null) ? 1 : 0;
  }

  /**
   * Sets the response record name (type NB, class IN)
   */
  public void setResourceRecord(NetbiosName name)
  {
    setResourceRecord( name, 32, 1, 3600);
  }

  /**
   * Sets the response record name/type/class
   */
  void setResourceRecord(NetbiosName name, int type, int nclass, int ttl)
  {
    rrName = name;
    rrType = type;
    rrClass = nclass;
    rrTtl = ttl;
  }

  /**
   * Generate the packet header and trailer as a byte array
   */
  public byte[] toByteArray()
  {
    // generate the header
    byte[] buf = new byte[256];
    // The scratch buffer is fixed at 256 bytes. Content past that throws
    // ArrayIndexOutOfBoundsException.
    int offset = 12;
    int len = offset;
    int qptr = 0;

    // Fill in the header. All ints are in network byte order.
    int ndx = 0;

    // Name transaction id is set by the calling application if required. Default is 0.
    ndx += NetbiosProtocol.putBEShort(buf, ndx, nameTrnId);

    // Get and set the bits for the flag field.
    ndx += NetbiosProtocol.putBEShort(buf, ndx, getFlagField());

    // Set the counts
    ndx += NetbiosProtocol.putBEShort(buf, ndx, qdCount);

    // qdCount follows the question name set by setQuestion. nsCount and arCount have no
    // setter and stay 0. Only anCount can be changed.
    ndx += NetbiosProtocol.putBEShort(buf, ndx, anCount);
    ndx += NetbiosProtocol.putBEShort(buf, ndx, nsCount);
    ndx += NetbiosProtocol.putBEShort(buf, ndx, arCount);

    // Do we have a name
    if (qName != null)
    {
      // remember where we put the question name
      qptr = len;
      len+= qName.encode(buf, len);

      // put qtype and qclass
      len+= NetbiosProtocol.putBEShort(buf, len, qType);
      len+= NetbiosProtocol.putBEShort(buf, len, qClass);
    }

    // Add a response record, if there is one
    if (rrName != null)
    {
      // if this is the queried name we can reduce
      if (rrName == qName)
      {
        // pack with pointer to the first name we encoded
        int cmp = 0xC000 | qptr;
        len += NetbiosProtocol.putBEShort(buf, len, cmp);
      }

      // response name, type and class
      else
        len+= rrName.encode(buf, len);

      // put rrtype and rrclass
      len+= NetbiosProtocol.putBEShort(buf, len, rrType);
      len+= NetbiosProtocol.putBEShort(buf, len, rrClass);
      len+= NetbiosProtocol.putBEInt(buf, len, rrTtl);
    }

    // and 6 bytes of address per address entry
    int rdLength = address.size() * 6;

    // attach the addresses if there are any
    if (rdLength > 0)
    {
      // append the address length and send down the addresses
      len+= NetbiosProtocol.putBEShort(buf, len, rdLength);
      Enumeration addrs = address.elements();
      while (addrs.hasMoreElements())
      {
        // write each address to the end of the send buffer
        AddressEntry addr = (AddressEntry) addrs.nextElement();
        len+= addr.write(buf, len);
      }
    }

    // fill in the whole array
    byte[] finalBuf = new byte[len];
    // Copies out only the bytes actually used.
    System.arraycopy(buf, 0, finalBuf, 0, len);
    return finalBuf;
  }

  /**
   * @return the anCount
   */
  public int getAnCount()
  {
    return anCount;
  }

  /**
   * @param anCount the anCount to set
   */
  public void setAnCount(final int anCount)
  {
    this.anCount = anCount;
  }

  public NetbiosName getResourceRecord()
  {
    return rrName;
  }
}
