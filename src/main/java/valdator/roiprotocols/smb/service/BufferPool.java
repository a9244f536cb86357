/*
 * Keeps a static stack of reusable byte arrays for SMB message data. getBuffer pops one or
 * allocates a new one, and releaseBuffer pushes arrays back while the pool is under its target
 * size. Hit and miss counters adjust that target.
 */
package valdator.roiprotocols.smb.service;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This class handles the buffering for the smb request and responces
 */
public class BufferPool
{
	private static Stack s_bufPool       = new Stack();
	private static int   s_minTargetSize;
	private static int   s_targetSize;

	private static int   s_hits          = 0;
	private static int   s_misses        = 0;
	private static int   s_hitFactor     = 50;
	private static long  s_bytesAllocated = 0;
	private static final int  MIN_BUF_LENGTH = 8192;
	private static final int  MAX_HITS       = 1000;

	static byte[] getBuffer(int length)
	{
		byte buf[] = null;

		if (s_bufPool == null)
		{
			init();
		}
		if (!s_bufPool.empty())
		{
			try
			{
				buf = (byte[]) s_bufPool.pop();
				s_hits += 1;
				// A popped buffer that is too short still counts as a hit but is dropped, and a
				// new one is allocated.
				if (buf.length < length)
				{
					buf = null;
				}
			}
			catch (EmptyStackException ex)
			{
			}
		}
		else
		{
			s_misses += 1;
		}
		if (buf == null)
		{
			if (length < MIN_BUF_LENGTH && s_bufPool.size() < s_minTargetSize)
				length = MIN_BUF_LENGTH;
			buf = new byte[length];
		}
		return buf;
	}

	private static void init()
	{
		s_targetSize = 10;
		s_minTargetSize = 10;
	}

	static void releaseBuffer(byte[] buf)
	{
		if (s_bufPool.size() < s_targetSize)
		{
			s_bufPool.push(buf);
			// With no misses and many hits the target shrinks by one; counters above MAX_HITS are
			// halved so older traffic weighs less.
			if (s_misses == 0 && s_hits > MAX_HITS && s_bufPool.size() > s_minTargetSize)
			{
				s_hits = MAX_HITS / 2;
				s_targetSize -= 1;
			}
			if (s_hits > MAX_HITS)
			{
				s_hits /= 2;
				s_misses /= 2;
			}
		}
		else
		{
			// A full pool raises its target when misses exceed one fiftieth of the hits and hits
			// reach 250; for example, 300 hits and 7 misses qualify.
			if (s_misses > (s_hits / s_hitFactor) && s_hits >= (MAX_HITS / 4))
			{
				s_targetSize += 1;
			}
		}
	}

}
