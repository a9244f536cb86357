package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.util.zip.CRC32;

import org.apache.lucene.store.IndexOutput;

/**
 * buffered IndexOutput writing to an IndexDBOutputStream
 * 
 */
public class FastIndexDBOutputStream extends IndexOutput {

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
	IndexDBOutputStream file;

	/**
	 * isOpen
	 */
	private boolean isOpen;

	/**
	 * FastIndexDBOutputStream-Constructor
	 * 
	 * @param sessionController
	 * @param filesize
	 * @param id
	 * @param fileName
	 * @param contentTransferBufferSize
	 * @throws IOException
	 * @throws Exception
	 */
	public FastIndexDBOutputStream(SessionController sessionController, long filesize, long id, String fileName,
			long contentTransferBufferSize) throws IOException, Exception {
		file = new IndexDBOutputStream(sessionController, filesize, id, fileName, contentTransferBufferSize);
		this.isOpen = true;
	}

	/**
	 * flushBuffer
	 * 
	 * @param b
	 * @param offset
	 * @param size
	 * @throws IOException
	 */
	public void flushBuffer(byte[] b, int offset, int size) throws IOException {
		// The checksum covers every byte in the order handed to the file, including large writes
		// that bypass the buffer.
		crc.update(b, offset, size);
		file.writeBytes(b, offset, size);
	}

	/**
	 * close
	 */
	@Override
	public void close() throws IOException {
		// isOpen makes a second close a no-op.
		if (this.isOpen) {
			flush();
			file.close();
			this.isOpen = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#seek(long)
	 */
    @Override
	public void seek(long pos) throws IOException {
		// Buffered bytes are written at the old position before the file moves to pos.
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
     * @see org.apache.lucene.store.IndexOutput#writeByte(byte)
     */
    @Override
	public void writeByte(byte b) throws IOException {
		// A full buffer is flushed only when the next byte arrives.
		if (bufferPosition >= BUFFER_SIZE)
			flush();
		buffer[bufferPosition++] = b;
	}

    /*
     * (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#writeBytes(byte[], int, int)
     */
    @Override
	public void writeBytes(byte[] b, int offset, int length) throws IOException {
		// Three cases: the data fits in the buffer, the data is larger than the whole buffer and
		// is written directly, or the data is split across flushes. Example: at position 16000,
		// 1000 bytes copy 384, flush, then copy 616.
		int bytesLeft = BUFFER_SIZE - bufferPosition;
		if (bytesLeft >= length) {
			// we add the data to the end of the buffer
			System.arraycopy(b, offset, buffer, bufferPosition, length);
			bufferPosition += length;
			// if the buffer is full, flush it
			if (BUFFER_SIZE - bufferPosition == 0)
				flush();
		} else if (length > BUFFER_SIZE) {
			// we flush the buffer
			if (bufferPosition > 0)
				flush();
			// and write data at once
			flushBuffer(b, offset, length);
			// Keeps getFilePointer correct after a direct write that leaves bufferPosition at 0.
			bufferStart += length;
		} else {
			// we fill/flush the buffer (until the input is written)
			int pos = 0; // position in the input data
			int pieceLength;
			while (pos < length) {
				pieceLength = (length - pos < bytesLeft) ? length - pos
						: bytesLeft;
				System.arraycopy(b, pos + offset, buffer, bufferPosition,
						pieceLength);
				pos += pieceLength;
				bufferPosition += pieceLength;
				// if the buffer is full, flush it
				bytesLeft = BUFFER_SIZE - bufferPosition;
				if (bytesLeft == 0) {
					flush();
					bytesLeft = BUFFER_SIZE;
				}
			}
		}
	}
	
    /*
     * (non-Javadoc)
     * @see org.apache.lucene.store.IndexOutput#writeBytes(byte[], int)
     */
	@Override
	public void writeBytes(byte[] b, int length) throws IOException {
		writeBytes(b, 0, length);
	}

	/**
	 * flush
	 */
	@Override
	public void flush() throws IOException {
		// An empty buffer still results in a zero-length write to the file.
		flushBuffer(buffer, bufferPosition);
		bufferStart += bufferPosition;
		bufferPosition = 0;
	}

	/**
	 * flushBuffer
	 * 
	 * @param b
	 * @param len
	 * @throws IOException
	 */
	private void flushBuffer(byte[] b, int len) throws IOException {
		flushBuffer(b, 0, len);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexOutput#getFilePointer()
	 */
    @Override
	public long getFilePointer() {
		// The logical position is the bytes already handed to the file plus the bytes still
		// buffered.
		return bufferStart + bufferPosition;
	}
	
	/**
	 * crc
	 */
	private final CRC32 crc = new CRC32();

	/**
	 * getChecksum
	 */
	public long getChecksum() throws IOException {
		// flush so the checksum covers all buffered bytes
		flush();
		return crc.getValue();
	}
}
