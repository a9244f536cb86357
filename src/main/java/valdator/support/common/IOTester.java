/*
 * Measures disk throughput on one scratch file named by args[0]. It first writes and then reads a
 * 20 GiB file sequentially in 4 KiB blocks and reports MB/s. It then times 50000 random 4 KiB
 * writes with DSYNC and 50000 random 4 KiB reads and reports operations per second. The random
 * phases rely on the file built by the sequential write, and the file is deleted before and after
 * the run.
 */
package valdator.support.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.util.Random;

public class IOTester {

	public static void main (String[] args) throws Exception {
		// this path can be a file on hd or on ramdisk - open for change...
		final File testFile = new File(args[0]);
		try {
			if(testFile.exists()) {
				testFile.delete();
			}
	
			// length of the testfile
			DecimalFormat df = new DecimalFormat("0.00");
			
			// 20 GiB is 21474836480 bytes, which at 4096 bytes per block gives 5242880 blocks;
			// that fits the int cast.
			long size = ((long)1024)*1024*1024*20;
			int blockSize = 4096;
			int loops = 50000;
			int blocks = (int)(size / blockSize);
			System.out.println("Preparing test file, blocks: "+blocks);
			
			Random rand = new Random(System.currentTimeMillis());
			
			// measure the time spent and bytes written as reference: sequential write
			long timeC = System.currentTimeMillis();
			long amount = 0;
			try(FileOutputStream fos = new FileOutputStream(testFile)) {
				byte[] buffer = new byte[blockSize];
				for(int i=0; i<blocks; i++) {
					// Random contents are regenerated for every block, so the sequential-write
					// time includes the cost of nextBytes.
					rand.nextBytes(buffer);
					fos.write(buffer, 0, blockSize);
					amount += blockSize;
				}
			}

			long durationC = System.currentTimeMillis() - timeC;
			// Bytes per second, shown in MiB by dividing by 1024 twice.
			double perSecC = (amount) / (durationC/(double)1000);
			System.out.println("Seq Write: "+durationC+" ms, "+df.format(((perSecC/1024)/1024))+" mbytes/sec");
			
			// measure the time spent and block-reads as reference: sequential read
			long timeSR = System.currentTimeMillis();
			amount = 0;
			try(FileInputStream fis = new FileInputStream(testFile)) {
				byte[] buffer = new byte[blockSize];
				for(int i=0; i<blocks; i++) {
					fis.read(buffer, 0, blockSize);
					amount += blockSize;
				}
			}
			long durationSR = System.currentTimeMillis() - timeSR;
			double perSecSR = (amount) / (durationSR/(double)1000);
			System.out.println("Seq read: "+durationSR+" ms, "+df.format(((perSecSR/1024)/1024))+" mbytes/sec");
			
			System.out.println("Testfile created: "+(new File(testFile.getAbsolutePath()).length()/1024/1024));
			System.out.println("Begin write test");
			long timeW = System.currentTimeMillis();
			long countW = 0;
			amount = 0;
			// DSYNC requires each content write to reach the storage device synchronously, so
			// every random write waits on the device.
			try(SeekableByteChannel channel = Files.newByteChannel(Paths.get(testFile.getAbsolutePath()), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.DSYNC)) {
				byte[] buffer = new byte[blockSize];
				rand.nextBytes(buffer);
				for(int i=0; i<loops; i++) {
					// Random start offset within the file. If it falls in the last block it is
					// pulled back so all 4096 bytes fit, e.g. size - 100 becomes size - 4096.
					long pos = Math.abs(rand.nextLong()) % size;
					if(pos + blockSize > size) {
						pos = size - blockSize;
					}
					
					ByteBuffer bBuffer = ByteBuffer.allocate(blockSize);
					bBuffer.put(buffer);
						
					// set the position
					channel.position(pos);
					
					// put has filled all 4096 bytes, so this branch is taken every time; flip sets
					// position 0 and limit 4096 for the write.
					if(!bBuffer.hasRemaining()) {
						bBuffer.flip();
						amount += channel.write(bBuffer);
						bBuffer.clear();
					}
					countW++;
				}
			}
			
			long durationW = System.currentTimeMillis() - timeW;
			// Rates count loop iterations, one 4 KiB operation each, rather than bytes.
			double perSecW = countW / (durationW/(double)1000);
			System.out.println("Rand Write: "+durationW+" ms, "+df.format(perSecW)+" iop/sec");
			
			System.out.println("Begin read test");
			long timeR = System.currentTimeMillis();
			long countR = 0;
			Path path = Paths.get(testFile.getAbsolutePath());
			try (SeekableByteChannel channel = Files.newByteChannel(path, StandardOpenOption.READ)) {
				for(int i=0; i<loops; i++) {
					byte[] buffer = new byte[blockSize];
					long pos = Math.abs(rand.nextLong()) % size;
					if(pos + blockSize > size) {
						pos = size - blockSize;
					}
					
					ByteBuffer bBuffer = ByteBuffer.wrap(buffer);
						
					// set the position
					channel.position(pos);
					channel.read(bBuffer);
					countR++;
				}
			}
			long durationR = System.currentTimeMillis() - timeR;
			double perSecR = countR / (durationR/(double)1000);
			System.out.println("Rand Read: "+durationR+" ms, "+df.format(perSecR)+" iop/sec");
		} finally {
			if(testFile.exists()) {
				testFile.delete();
			}
		}
	}
}
