/*
 * Measures random-access write speed on a file opened in "rwd" mode. It takes the block size, the
 * block count and the file path, and fills one in-memory buffer per block with random bytes tagged
 * with the block number. It pre-writes the file to its full size, then writes each buffer once to
 * a distinct, randomly chosen block slot. Throughput is logged every 1000 blocks and once at the
 * end.
 */
package valdator.tools.test;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DiskPerformanceTest {

	public static void main(String[] args) {

		long blockSize = Long.parseLong(args[0]);
		long count = Long.parseLong(args[1]);
		String file = args[2];

		Random rand = new Random(System.currentTimeMillis());

		try {

			// Removes any existing file so that each run starts from an empty file.
			if (new File(file).exists()) {
				new File(file).delete();
			}

			System.out.println("Preparing buffers...");
			List<byte[]> buffers = new ArrayList<byte[]>();
			for (int i = 0; i < count; i++) {
				byte[] buffer = new byte[(int) blockSize];
				rand.nextBytes(buffer);
				// The text "Block_" plus the index overwrites the start of the random data, so
				// blocks can be told apart in the file. The block size must be at least the length
				// of this text, or arraycopy throws.
				byte[] text = ("Block_" + i).getBytes();
				System.arraycopy(text, 0, buffer, 0, text.length);
				buffers.add(buffer);
			}
			byte[] bufferInit = new byte[(int) blockSize];
			rand.nextBytes(bufferInit);
			
			DecimalFormat df = new DecimalFormat("0.00");

			// In "rwd" mode each write of file content goes to the storage device synchronously,
			// so the measured times include that synchronous write.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");

			long bytesWritten = count * blockSize;

			System.out.println("Preparing file...");
			// Writing every slot first makes the file count*blockSize bytes long, so the later
			// random writes land inside an existing file.
			for (int i = 0; i < count; i++) {
				raf.seek(i * blockSize);
				raf.write(bufferInit);
			}
			raf.close();
			
			raf = new RandomAccessFile(file, "rwd");
			
			long written = 0;

			long logCount = 1000;

			System.out.println("Preparing positions...");
			long[] positions = new long[(int) count];
			Set<Long> randSet = new HashSet<Long>();
			for (int i = 0; i < count; i++) {
				// bytesWritten / blockSize equals count, so slots are drawn from 0 to count-1. A
				// duplicate is redrawn by repeating the same index, so positions ends up as a
				// random permutation of all slots.
				long randValue = rand.nextInt((int) (bytesWritten / blockSize));
				if (randSet.contains(randValue)) {
					i--;
					continue;
				}
				positions[i] = randValue;
				randSet.add(randValue);
			}

			System.out.println("Writing: " + df.format(bytesWritten / 1024D / 1024D) + "...");
			long time = System.currentTimeMillis();
			for (int i = 0; i < count; i++) {
				
				long position = positions[i] * blockSize;
				raf.seek(position);
				raf.write(buffers.get(i), 0, (int) blockSize);

				written += blockSize;

				if ((i % logCount) == 0) {
					long diffTime = System.currentTimeMillis() - time;
					// At i == 0, diffTime may be 0. The double division then yields Infinity for
					// that first log line.
					double mbPerSec = written / (diffTime / 1000d) / 1024d / 1024d;
					System.out.println("Wrote " + df.format(written / 1024d / 1024d) + " MB in " + diffTime + " ms (" + df.format(mbPerSec) + " MB/sec), block: " + i + ", position: " + df.format(position / 1024d / 1024d));
				}
			}

			raf.close();

			long diffTime = System.currentTimeMillis() - time;
			double mbPerSec = written / (diffTime / 1000d) / 1024d / 1024d;

			System.out.println("Wrote " + df.format(written / 1024d / 1024d) + " MB in " + diffTime + " ms (" + df.format(mbPerSec) + " MB/sec)");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
