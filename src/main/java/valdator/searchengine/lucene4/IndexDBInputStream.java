/*
 * Reads a database-stored index file for Lucene through an IndexDbRandomAccessFile. Seeking only
 * records a logical position in filePos. Each read then locks the shared file, moves it to that
 * position if needed, and loops until all requested bytes arrive. Clones share the same file
 * object, so only the instance that is not a clone closes it.
 */
package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

import org.apache.lucene.store.IndexInput;

public class IndexDBInputStream extends IndexInput {

	private IndexDbRandomAccessFile file;
	private long length = -1;
	boolean isClone;
	private long filePos;

	public IndexDBInputStream(SessionController sessionController, long fileLength, long id, String fileName, long contentTransferBufferSize) throws IOException {
		super(fileName);
		length = fileLength;
		filePos = 0;
		file = new IndexDbRandomAccessFile(sessionController, fileLength, id, fileName, contentTransferBufferSize);

	}

	/**
	 * The loop is needed because one read may return fewer bytes than asked: len 10 may arrive as
	 * 6, then 4. If the data ends before len bytes are read, this throws.
	 */
	public final int readInternal(byte[] b, int offset, int len) throws IOException {
		int total = 0;

		// Clones share this file object, so the seek and the read must happen under one monitor.
		synchronized (file) {
			long position = getFilePointer();
			if (position != file.getPosition()) {
				file.seek(position);
			}
			do {
				int n = file.read(b, offset + total, len - total);
				if (n == -1) // EOF
					throw new IOException("read past EOF");
				total += n;
				filePos += n;
			} while (total < len);
		}

		return total;
	}

	@Override
	public void close() throws IOException {
		if (!isClone) {
			file.close();
		}
	}

	public final void seekInternal(long pos) throws IOException {
		filePos = pos;
	}

	@Override
	public IndexDBInputStream clone() {
		IndexDBInputStream clone = (IndexDBInputStream) super.clone();
		clone.isClone = true;

		return clone;
	}

	@Override
	public long getFilePointer() {
		return filePos;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public byte readByte() throws IOException {
		byte[] buf = new byte[1];
		readInternal(buf, 0, 1);

		return buf[0];

	}

	@Override
	public void readBytes(byte[] b, int offset, int len) throws IOException {
		readInternal(b, offset, len);

	}

	@Override
	public void seek(long pos) throws IOException {
		seekInternal(pos);
	}

}
