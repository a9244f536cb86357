package valdator.searchengine.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.statistic.searchengine.SearchEngineStatistic;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Several descriptors may share one RandomAccessFile per absolute path through a per-mode cache.
 * Each descriptor keeps its own position and reseeks before every access, so descriptors on the
 * same file do not move each other's pointer.
 */
public class FSDescriptor
{
	private File file;
	private String mode;
	private boolean isOpen;
	public long position;

	// object used for synchronisation instead of the instance
	public Object syncObj = new Object();

	/**
	 * Counts live descriptors per "mode_path" key, guarded by its own monitor. The shared file is
	 * closed only when a key's count drops to zero.
	 */
	static Map<String, Long> openCounter = new HashMap<String, Long>();

	public FSDescriptor(File file, String mode) throws IOException
	{
		this.mode = mode;
		this.file = file;
		this.position = 0;
		this.isOpen = true;

		// increase the counter for mode and pathname
		// the openCounter map is needed to see if the descriptor can
		// really be closed

		synchronized (this.syncObj)
		{
			// The mode is part of the key, so "r" and "rw" descriptors on one path are counted
			// separately.
			String path = this.mode + "_" + file.getAbsolutePath();

			synchronized (openCounter)
			{
				Long counter = 0l;

				// get the old value and increase it
				if (openCounter.containsKey(path))
				{
					counter = openCounter.get(path);
					counter++;
					openCounter.put(path, counter);
				}

				// or put it in the map
				else
				{
					counter = 1l;
					openCounter.put(path, counter);
				}
			}
		}
	}

	/**
	 * closes and removes the file from the cache if needed
	 * 
	 * @return boolean - true if the descriptor was closed
	 * @throws IOException
	 */
	public boolean close() throws IOException
	{
		boolean closed = false;

		if (isOpen)
		{
			synchronized (this.syncObj)
			{
				// get the pathnames
				String path = this.mode + "_" + file.getAbsolutePath();
				// Without an entry the count starts at 1, so this close drops it to 0 and really
				// closes. Two opens give 2; the first close returns false, the second closes.
				Long counter = 1L;

				synchronized (openCounter)
				{
					// get the counter
					if (openCounter.containsKey(path))
						counter = openCounter.get(path);

					// adjust the openCounter
					counter--;
					openCounter.put(path, counter);

					// close the descriptor
					if (counter <= 0)
					{
						// remove the information
						openCounter.remove(path);

						// set the flag
						this.isOpen = false;

						// close the file
						RandomAccessFile raf = this.getRAF();
						raf.close();

						// remove from the cache
						removeFromCache();

						closed = true;
					}
				}
			}
		}

		return closed;
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			close();
		}

		finally
		{
			super.finalize();
		}
	}

	/**
	 * gets the cache for the file descriptors of the used mode
	 */
	public GenericCache getCache()
	{
		GenericCache gc = null;

		synchronized (this.syncObj)
		{
			// a separate cache per mode
			gc = GenericCache.getInstance("CustomIndexInputStreamFS" + mode, 1000, Integer.MAX_VALUE, Integer.MAX_VALUE);

			// set the removecallback
			if (gc.getCacheRemoveCallback() instanceof IndexFSCacheRemoveCallback == false)
			{
				IndexFSCacheRemoveCallback cb = new IndexFSCacheRemoveCallback();
				gc.setCacheRemoveCallback(cb);
			}
		}

		return gc;
	}

	/**
	 * seek to the position
	 * 
	 * @param pos - long contains the absolute position
	 * @throws IOException
	 */
	public void seek(long pos) throws IOException
	{
		synchronized (this.syncObj)
		{
			// get the descriptor and seek to the position
			RandomAccessFile raf = this.getRAF();
			synchronized (raf)
			{
				raf.seek(pos);

				// Kept so the next getRAF can restore this descriptor's offset on a shared or reopened
				// file.
				this.position = raf.getFilePointer();
			}
		}
	}

	/**
	 * read data from the index
	 * 
	 * @param b - byte[]
	 * @param offset - int
	 * @param len - int
	 * @return int the number of read bytes
	 * @throws IOException
	 */
	public int read(byte[] b, int offset, int len) throws IOException
	{
		int result = 0;

		synchronized (this.syncObj)
		{
			RandomAccessFile raf = this.getRAF();
			synchronized (raf)
			{
				if (this.position != -1)
					raf.seek(this.position);
				result = raf.read(b, offset, len);
				this.position = raf.getFilePointer();
			}
		}

		return result;
	}

	public void write(byte[] b, int offset, int len) throws IOException
	{
		synchronized (this.syncObj)
		{
			RandomAccessFile raf = this.getRAF();
			synchronized (raf)
			{
				if (this.position != -1)
					raf.seek(this.position);
				raf.write(b, offset, len);
				this.position = raf.getFilePointer();
			}
		}
	}

	public boolean getFDValid() throws IOException
	{
		boolean result = false;

		synchronized (this.syncObj)
		{
			RandomAccessFile raf = this.getRAF();
			result = raf.getFD().valid();
		}

		return result;
	}

	/**
	 * removes the Object from the cache
	 */
	private void removeFromCache()
	{
		synchronized (this.syncObj)
		{
			// get the cache
			GenericCache gc = this.getCache();
			String path = this.file.getAbsolutePath();

			if (gc.contains(path))
				gc.remove(path);
		}
	}

	private RandomAccessFile getRAF() throws IOException
	{
		RandomAccessFile result = null;

		synchronized (this.syncObj)
		{
			// get the cache
			GenericCache gc = this.getCache();
			String path = this.file.getAbsolutePath();
			RandomAccessFile raf = null;

			// get the object from the cache
			if (gc.contains(path))
			{
				raf = (RandomAccessFile) gc.get(path);

				// Another descriptor on the same path may have moved the shared pointer. A
				// position of -1 skips the reseek.
				synchronized (raf)
				{
					if (this.position != -1 && raf.getFilePointer() != this.position)
						raf.seek(this.position);
				}
			}

			// open it and place it in the cache
			else
			{
				// A freshly opened file starts at 0, so the saved position is restored after an
				// eviction.
				raf = new RandomAccessFile(this.file, this.mode);

				if (this.position != -1 && raf.getFilePointer() != this.position)
					raf.seek(this.position);

				gc.put(path, raf);
			}

			result = raf;
		}

		return result;
	}

	/**
	 * get the length of the index file
	 * 
	 * @return long - the length, -1 on error
	 */
	public long length()
	{
		try
		{
			RandomAccessFile raf = this.getRAF();
			return raf.length();
		}

		catch (Exception e)
		{
			SearchEngineStatistic.getInstance().error("error in length", null, e);
		}

		return -1;
	}

	public File getFile()
	{
		return this.file;
	}
}
