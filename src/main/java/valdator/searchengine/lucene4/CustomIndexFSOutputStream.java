package valdator.searchengine.lucene4;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

import org.apache.lucene.store.IndexOutput;

/**
 * buffered IndexOutput writing a file of a CustomIndexFSDirectory
 * 
 */
public class CustomIndexFSOutputStream extends IndexOutput {

	/**
	 * 16 KB buffer size
	 */
	static final int BUFFER_SIZE = 1024 * 16;

	/**
	 * buffer
	 */
	private final byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * bufferStart
	 */
	private long bufferStart;

	/**
	 * bufferPosition
	 */
	private int bufferPosition;

	/**
	 * file
	 */
	private RandomAccessFile file;

	/**
	 * isOpen
	 */
	private boolean isOpen;

	/**
	 * crc
	 */
	private final CRC32 crc = new CRC32();

	/**
	 * CustomIndexFSOutputStream-Constructor
	 * 
	 * @param path
	 * @throws IOException
	 */
	public CustomIndexFSOutputStream(File path) throws IOException {
		file = new RandomAccessFile(path, "rw");
		// a file written anew starts empty
		file.setLength(0);
		isOpen = true;
	}

	/**
	 * flushBuffer
	 * 
	 * @param b
	 * @param offset
	 * @param size
	 * @throws IOException
	 */
	private void flushBuffer(byte[] b, int offset, int size) throws IOException {
		crc.update(b, offset, size);
		file.write(b, offset, size);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#close()
	 */
	@Override
	public void close() throws IOException {
		// isOpen makes a second close a no-op.
		if (isOpen) {
			try {
				flush();
			} finally {
				file.close();
				isOpen = false;
			}
		}
	}

	/**
	 * seek
	 * 
	 * @param pos
	 * @throws IOException
	 */
	public void seek(long pos) throws IOException {
		flush();
		bufferStart = pos;
		file.seek(pos);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#length()
	 */
	@Override
	public long length() throws IOException {
		return file.length();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.DataOutput#writeByte(byte)
	 */
	@Override
	public void writeByte(byte b) throws IOException {
		if (bufferPosition >= BUFFER_SIZE)
			flush();
		buffer[bufferPosition++] = b;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.DataOutput#writeBytes(byte[], int, int)
	 */
	@Override
	public void writeBytes(byte[] b, int offset, int length) throws IOException {
		if (BUFFER_SIZE - bufferPosition >= length) {
			// the data fits into the buffer
			System.arraycopy(b, offset, buffer, bufferPosition, length);
			bufferPosition += length;
		} else {
			// flush the buffer and write the data at once
			flush();
			flushBuffer(b, offset, length);
			bufferStart += length;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#flush()
	 */
	@Override
	public void flush() throws IOException {
		flushBuffer(buffer, 0, bufferPosition);
		bufferStart += bufferPosition;
		bufferPosition = 0;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#getFilePointer()
	 */
	@Override
	public long getFilePointer() {
		return bufferStart + bufferPosition;
	}

	/**
	 * getChecksum
	 */
	public long getChecksum() throws IOException {
		// flush so the checksum covers all buffered bytes
		flush();
		return crc.getValue();
	}
}
