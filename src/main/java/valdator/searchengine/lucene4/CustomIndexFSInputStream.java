package valdator.searchengine.lucene4;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.lucene.store.BufferedIndexInput;

/**
 * buffered IndexInput reading a file of a CustomIndexFSDirectory
 * 
 */
public class CustomIndexFSInputStream extends BufferedIndexInput {

	/**
	 * file
	 */
	private RandomAccessFile file;

	/**
	 * length
	 */
	private long length;

	/**
	 * isClone
	 */
	boolean isClone;

	/**
	 * CustomIndexFSInputStream-Constructor
	 * 
	 * @param name
	 * @param path
	 * @throws IOException
	 */
	public CustomIndexFSInputStream(String name, File path) throws IOException {
		super(name);
		file = new RandomAccessFile(path, "r");
		length = file.length();
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.BufferedIndexInput#readInternal(byte[], int, int)
	 */
	@Override
	protected void readInternal(byte[] b, int offset, int len) throws IOException {
		// Clones share the file, so the seek and the read must not be separated by another clone.
		synchronized (file) {
			long position = getFilePointer();
			if (position + len > length)
				throw new IOException("read past EOF: " + this);
			file.seek(position);
			file.readFully(b, offset, len);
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
		return length;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.store.BufferedIndexInput#clone()
	 */
	@Override
	public CustomIndexFSInputStream clone() {
		CustomIndexFSInputStream clone = (CustomIndexFSInputStream) super.clone();
		clone.isClone = true;
		return clone;
	}
}
