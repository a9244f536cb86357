/*
 * Holds a flags value and an IP address and writes them as six bytes: the flags through
 * putBEShort, then the first four address bytes.
 */
package valdator.roiprotocols.smb.service;

public class AddressEntry
{
	private int    flags;
	private byte[] ipAddr;

	public AddressEntry(int flags, byte[] ipAddr)
	{
		this.flags = flags;
		this.ipAddr = new byte[ipAddr.length];
		System.arraycopy(ipAddr, 0, this.ipAddr, 0, ipAddr.length);
	}

	public String toString()
	{
		return flags + " " + NetbiosProtocol.ipToString(ipAddr);
	}

	public int write(byte[] buf, int offset)
	{
		offset += NetbiosProtocol.putBEShort(buf, offset, flags);
		buf[offset++] = ipAddr[0];
		buf[offset++] = ipAddr[1];
		buf[offset++] = ipAddr[2];
		buf[offset++] = ipAddr[3];
		// The fixed count of six assumes putBEShort advanced by two.
		return 6;
	}

}
