/*
 * Passes every read through to a wrapped stream while adding the number of bytes asked for to a
 * running count, and pushes that count to the upload dialog as a whole percentage of the given
 * file size before each read; mark, reset, skip, available and close only delegate.
 */
package valdator.clientexecute.client.plugins.common;

import valdator.clientexecute.client.plugins.system.UploadFileDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrappes the input stream and refresh the progress bar
 */
public class FileInputStreamWrapper extends InputStream{

	private InputStream wrappedIS = null;
	private UploadFileDialog dialog = null;
	private long readCount = 0l;
	private long fileSize = 0l;
	
	public FileInputStreamWrapper(InputStream wrappedIS, UploadFileDialog dialog, long fileSize){
		this.wrappedIS = wrappedIS;
		this.dialog = dialog;
		this.fileSize = fileSize;
	}
	
	public int read() throws IOException {
		readCount++;
		refreshDialog();
		return wrappedIS.read();
	}
	
	public int read(byte[] buffer) throws IOException {
		readCount += buffer.length;
		refreshDialog();
		return wrappedIS.read(buffer);
	}
	
	public int read(byte[] buffer, int off, int len) throws IOException {
		readCount += len;
		refreshDialog();
		return wrappedIS.read(buffer, off, len);
	}
	
	/**
	 * Percent is (100 / fileSize) * readCount, truncated by the int cast: fileSize 2000 and
	 * readCount 500 give 25. A fileSize of 0 makes the double Infinity or NaN, which the cast
	 * turns into Integer.MAX_VALUE or 0.
	 */
	private void refreshDialog() {
		double dReadCount = this.readCount;
		double dFileSize = this.fileSize;
		double dProz = (100d / dFileSize) * dReadCount;
		dialog.setProgressBar((int)dProz);
	}
	
	public void reset() throws IOException {
		wrappedIS.reset();
	}
	
	public int available() throws IOException {
		return wrappedIS.available();
	}
	
	public void close() throws IOException {
		wrappedIS.close();
	}
	
	public void mark(int readlimit) {
		wrappedIS.mark(readlimit);
	}
	
	public boolean markSupported() {
		return wrappedIS.markSupported();
	}
	
	public long skip(long n) throws IOException {
		return wrappedIS.skip(n);
	}
}
