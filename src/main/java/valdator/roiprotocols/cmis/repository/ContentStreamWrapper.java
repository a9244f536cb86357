package valdator.roiprotocols.cmis.repository;

import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.InputStream;

/**
 * A range of a content (getContentStream with offset and length): reads length bytes from offset
 * of the object's content through a DbRandomAccessFile, closed with the stream.
 */
public class ContentStreamWrapper extends InputStream {

	private SessionController sessionController;
	private DbRandomAccessFile raf;
	private long remaining;

	public ContentStreamWrapper(SessionController sessionController, DbRandomAccessFile raf, long offset, long length) throws IOException {
		this.sessionController = sessionController;
		this.raf = raf;
		this.remaining = length;
		raf.seek(offset);
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int read = read(one, 0, 1);
		return read <= 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		if (len > remaining) {
			len = (int) remaining;
		}
		int read = raf.read(buffer, offset, len);
		if (read <= 0) {
			remaining = 0;
			return -1;
		}
		remaining -= read;
		return read;
	}

	@Override
	public void close() throws IOException {
		raf.close();
	}
}
