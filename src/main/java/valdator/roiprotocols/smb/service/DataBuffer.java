package valdator.roiprotocols.smb.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles the data transfer in an SMB object <br>
 * Puffert Daten für Transmission
 */
public class DataBuffer
{
	private boolean isUniCode = false;

	private int     dataOffset = 0;
	private int     messageDataCount = 0;
	private int     dataPointer = 0; //Pointer for reading or writing data
	private byte[]  messageDataBuffer = new byte[0]; //Buffer holding the message data

	/**
	 * If true Unicode_strings were used else ASCII for strings transfered
	 */
	public DataBuffer(boolean isUniCode)
	{
		this.isUniCode = isUniCode;
	}

	int read(InputStream in, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid message length: " + length);
		messageDataCount = 0;
		messageDataBuffer = BufferPool.getBuffer(length);
		while (length > 0)
		{
			int br = in.read(messageDataBuffer, messageDataCount, length);
			//Depending on the InputStream <br>
			// Returns <br>
			// -1 if no data
			// The number of read Data

			//Bytes of the session must be read
			if (br < 0)
				break;
			length -= br;
			messageDataCount += br;
		}
		return messageDataCount;
	}

	int readMore(InputStream in, int length) throws IOException
	{
		if (length < 0)
			throw new IOException("Invalid message length: " + length);
		byte[] newBuffer = BufferPool.getBuffer(length);
		int amount = 0;
		while (length > 0)
		{
			int br = in.read(newBuffer, amount, length);

			//Depending on the InputStream <br>
			// Returns <br>
			// -1 if no data
			// The number of read Data

			//Bytes of the session must be read
			if (br < 0)
				break;
			amount += br;
			length -= br;
		}
		addBytes2(newBuffer, 0, amount);
		BufferPool.releaseBuffer(newBuffer);
		return amount;
	}

	public boolean getIsUniCode()
	{
		return isUniCode;
	}

	public void setIsUniCode(boolean isUniCode)
	{
		this.isUniCode = isUniCode;
	}

	/**
	 * Returns the offset of the data.
	 */
	public int getDataOffset()
	{
		return dataOffset;
	}

	/**
	 * Sets the offset of the data.
	 */
	public void setDataOffset(int dataOffset)
	{
		this.dataOffset = dataOffset;
	}

	/**
	 * Returns the length in bytes of the data that is left to read.
	 */
	public int available()
	{
		return messageDataCount - dataPointer;
	}

	/**
	 * Reads one byte data. Not for shorts or longs.
	 * 
	 * @return a byte value
	 */
	public int readByte()
	{
		return messageDataBuffer[dataPointer++] & 0xFF;
	}

	/**
	 * Reads 'len' bytes of data while len is limiting.
	 * <i>Returns the bytes read. </i> WATCH!!!
	 */
	public byte[] readBytes(int len)
	{
		// dont step over the input limited by messageDataCount
		int remaining = Math.max(0, Math.min(messageDataCount, messageDataBuffer.length) - dataPointer);
		if (len > remaining)
			len = remaining;
		if (len < 0)
			len = 0;

		byte[] ba = new byte[len];
		System.arraycopy(messageDataBuffer, dataPointer, ba, 0, len);
		dataPointer += len;
		return ba;
	}

	/**
	 * Increase the dataPointer by n.
	 * 
	 * @param n
	 */
	public void skip(int n)
	{
		dataPointer += n;
	}

	/**
	 * Reads \0 term String and Aligns the data pointer. 
	 */
	public String readString()
	{
		return readString(true);
	}

	/**
	 * Reads a \0 terminated String, optionally aligning the data pointer first.
	 * 
	 * @param align
	 */
	public String readString(boolean align)
	{
		if (isUniCode == false)
			return readAscii();
		if (align == true)
			dataPointer = SmbUtils.alignOnShort(dataOffset + dataPointer) - dataOffset;
		String str = SmbUtils.byteToUnicode(messageDataBuffer, dataPointer);
		dataPointer += 2 * (str.length() + 1);
		return str;
	}

	/**
	 * Skips a leading byte and reads a NULL terminated string.
	 */
	public String readStringZ()
	{
		readByte();
		return readString();
	}

	/**
	 * Reads a NULL terminated ascii string
	 */
	public String readAscii()
	{
		String s = SmbUtils.byteToString(messageDataBuffer, dataPointer);
		dataPointer += s.length() + 1;
		return s;
	}

	void addBytes(byte[] ba)
	{
		addBytes(ba, 0, ba.length);
	}

	void addBytes(byte[] ba, int offset, int length)
	{
		extend(length);
		System.arraycopy(ba, offset, messageDataBuffer, dataPointer, length);
		dataPointer += length;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	void addBytes2(byte[] ba, int offset, int length)
	{
		extend2(length);
		System.arraycopy(ba, offset, messageDataBuffer, messageDataCount, length);
		messageDataCount += length;
	}

	/**
	 * Extends the internal data buffer. This method takes the datapointer in
	 * account.
	 */
	void extend(int len)
	{
		if (messageDataBuffer == null)
		{
			messageDataBuffer = BufferPool.getBuffer(len + 128);
			return;
		}
		if (messageDataBuffer.length >= dataPointer + len)
			return;

		byte[] newBuffer = BufferPool.getBuffer(messageDataBuffer.length + dataPointer + len + 128);
		System.arraycopy(messageDataBuffer, 0, newBuffer, 0, messageDataBuffer.length);
		BufferPool.releaseBuffer(messageDataBuffer);
		messageDataBuffer = newBuffer;
	}

	/**
	 * Extends the internal data buffer. This method don't take the datapointer
	 * in account.
	 */
	void extend2(int len)
	{
		byte[] newBuffer = BufferPool.getBuffer(messageDataBuffer.length + len);
		System.arraycopy(messageDataBuffer, 0, newBuffer, 0, messageDataBuffer.length);
		BufferPool.releaseBuffer(messageDataBuffer);
		messageDataBuffer = newBuffer;
	}

	public int length()
	{
		return messageDataCount;
	}

	public void write(OutputStream out) throws IOException
	{
		if (messageDataCount > 0)
			out.write(messageDataBuffer, 0, messageDataCount);
	}

	public void release()
	{
		if (messageDataBuffer != null)
			BufferPool.releaseBuffer(messageDataBuffer);
		messageDataBuffer = null;
	}

	public int addString(String str)
	{
		if (isUniCode == false)
			return addAscii(str);
		extend(str.length() * 2);
		int len = SmbUtils.unicodeToByte(messageDataBuffer, dataPointer, str);
		dataPointer += len;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
		return len;
	}

	public int addAscii(String str)
	{
		extend(str.length() + 1);
		int len = SmbUtils.stringToByte(messageDataBuffer, dataPointer, str);
		dataPointer += len;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
		return len;
	}

	void setPointer(int offset)
	{
		dataPointer = offset;
	}

	public int readShort()
	{
		int val = SmbUtils.byteToShort(messageDataBuffer, dataPointer);
		dataPointer += 2;
		return val;
	}

	public int readInt()
	{
		int val = SmbUtils.byteToInt(messageDataBuffer, dataPointer);
		dataPointer += 4;
		return val;
	}

	void fill(int n)
	{
		extend(n);
		while (n-- > 0)
			messageDataBuffer[dataPointer++] = 0;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	int alignToShort()
	{
		dataPointer = SmbUtils.alignOnShort(dataOffset + dataPointer) - dataOffset;
		return dataPointer + dataOffset;
	}

	public int getDataPointer()
	{
		return dataPointer;
	}

	public void setDataPointer(int dataPointer)
	{
		this.dataPointer = dataPointer;
	}

	void addDataBuf(DataBuffer buf)
	{
		addBytes(buf.getMessageDataBuffer(), 0, buf.getMessageDataCount());
	}

	public int getMessageDataCount()
	{
		return messageDataCount;
	}

	public void setMessageDataCount(int messageDataCount)
	{
		this.messageDataCount = messageDataCount;
	}

	public byte[] getMessageDataBuffer()
	{
		return messageDataBuffer;
	}

	public void setMessageDataBuffer(byte[] messageDataBuffer)
	{
		this.messageDataBuffer = messageDataBuffer;
		messageDataCount = messageDataBuffer.length;
		dataPointer = messageDataBuffer.length;
	}

	int alignToInt()
	{
		dataPointer = SmbUtils.alignOnInt(dataOffset + dataPointer) - dataOffset;
		return dataPointer + dataOffset;
	}

	int alignToLong()
	{
		dataPointer = SmbUtils.alignOnLong(dataOffset + dataPointer) - dataOffset;
		return dataPointer + dataOffset;
	}

	public void addShort(int value)
	{
		extend(2);
		SmbUtils.shortToByte(messageDataBuffer, dataPointer, value);
		dataPointer += 2;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	public void addInt(int value)
	{
		extend(4);
		SmbUtils.intToByte(messageDataBuffer, dataPointer, value);
		dataPointer += 4;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	public void addByte(int value)
	{
		extend(1);
		messageDataBuffer[dataPointer++] = (byte) value;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	public void addLong(long value)
	{
		extend(16);
		int loVal = (int) (value & 0xFFFFFFFF);
		SmbUtils.intToByte(messageDataBuffer, dataPointer, loVal);
		int hiVal = (int) ((value >> 32) & 0xFFFFFFFF);
		SmbUtils.intToByte(messageDataBuffer, dataPointer + 4, hiVal);
		dataPointer += 8;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
	}

	public int addUnicode(String str)
	{
		extend((str.length() + 1) * 2 + 1);
		int len = SmbUtils.unicodeToByte(messageDataBuffer, dataPointer, str);
		dataPointer += len;
		if (dataPointer > messageDataCount)
			messageDataCount = dataPointer;
		return len;
	}

	public int fillToInt()
	{
		alignToInt();
		if (messageDataCount < dataPointer)
		{
			int end = dataPointer;
			dataPointer = messageDataCount;
			fill(end - messageDataCount);
		}
		return dataPointer + dataOffset;
	}

	public int fillToLong()
	{
		alignToLong();
		if (messageDataCount < dataPointer)
		{
			int end = dataPointer;
			dataPointer = messageDataCount;
			fill(end - messageDataCount);
		}
		return dataPointer + dataOffset;
	}

	public void addBoolean(boolean value)
	{
		addByte(value ? 1 : 0);
	}

	public String readString(int len)
	{
		if (isUniCode == false)
			return readAscii(len);
		dataPointer = SmbUtils.alignOnShort(dataOffset + dataPointer) - dataOffset;
		String str = SmbUtils.byteToUnicode(messageDataBuffer, dataPointer, len / 2);
		dataPointer += 2 * str.length();
		return str;
	}

	public String readAscii(int len)
	{
		if (dataPointer + len > messageDataCount)
			len = messageDataCount - dataPointer;
		if (len < 0)
			len = 0;
		String str = new String(messageDataBuffer, dataPointer, len);
		dataPointer += str.length();
		return str;
	}

	public long readLong()
	{
		long val = SmbUtils.byteToLong(messageDataBuffer, dataPointer);
		dataPointer += 8;
		return val;
	}

}
