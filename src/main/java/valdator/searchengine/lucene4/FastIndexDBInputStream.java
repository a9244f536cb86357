package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.SessionController;

import java.io.IOException;

import org.apache.lucene.store.BufferedIndexInput;

/**
 * buffered IndexInput reading from an IndexDBInputStream
 * 
 */
public class FastIndexDBInputStream extends BufferedIndexInput {

	/**
	 * file
	 */
	IndexDBInputStream file;

	/**
	 * isClone
	 */
	boolean isClone;

	/**
	 * FastIndexDBInputStream-Constructor
	 * 
	 * @param sessionController
	 * @param filesize
	 * @param id
	 * @param fileName
	 * @param contentTransferBufferSize
	 * @throws IOException
	 */
	public FastIndexDBInputStream(SessionController sessionController, long filesize, long id, String fileName,
			long contentTransferBufferSize) throws IOException {
		super(fileName);
		file = new IndexDBInputStream(sessionController, filesize, id, fileName, contentTransferBufferSize);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.BufferedIndexInput#readInternal(byte[], int, int)
	 */
	@Override
	protected void readInternal(byte[] b, int offset, int length) throws IOException {
		// Clones share the file, so the seek and the read must not be separated by another clone.
		synchronized (file) {
			file.seek(getFilePointer());
			file.readBytes(b, offset, length);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.BufferedIndexInput#seekInternal(long)
	 */
	@Override
	protected void seekInternal(long pos) throws IOException {
		// the position is handed to the file on the next readInternal
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexInput#close()
	 */
	@Override
	public void close() throws IOException {
		// only the original closes the shared file
		if (!isClone) {
			file.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.IndexInput#length()
	 */
	@Override
	public long length() {
		return file.length();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.BufferedIndexInput#clone()
	 */
	@Override
	public FastIndexDBInputStream clone() {
		FastIndexDBInputStream clone = (FastIndexDBInputStream) super.clone();
		clone.isClone = true;
		return clone;
	}
}
