/*
 * Benchmarks disk speed in a configured directory for one identifier. It writes a 5 GiB file of
 * random data, reads it back sequentially, then does 20,000 random 4 KiB writes and 20,000 random
 * 4 KiB reads within it, grading each result OK, WARN or CRITICAL. performCheck fixes the order: a
 * free-space check runs first and ends the run when CRITICAL, then the four tests run in turn on
 * the one file named by filePath. Each test appends one SystemCheckDetail to the inherited details
 * list, and the file is deleted in a finally block. getInstance hands out one cached check per
 * identifier.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class IOBenchCheck extends SystemCheck {

    /**
     * Directory under test; checkFreeSpace creates it when it is missing.
     */
    private String path;
    /**
     * Test file location, set by performCheck to path + "/iotest" before any test runs; every test
     * method relies on it being set.
     */
    private String filePath;
    /**
     * Test file size: 5 × 1024³ = 5,368,709,120 bytes; it is also the upper bound for random
     * offsets.
     */
    private long   size      = 5l * 1024l * 1024l * 1024l;
    private int    blockSize = 4096;
    /**
     * Operations per random test, each one block long.
     */
    private int    loops     = 20000;
    /**
     * Blocks in the sequential tests: 5,368,709,120 / 4096 = 1,310,720, so the written file is
     * exactly size bytes and every clamped random offset falls inside it.
     */
    private int    blocks    = (int) (size / blockSize);

    /**
     * One check per identifier, shared by getInstance and removeInstance.
     */
    private static Map<String, IOBenchCheck> instances = new HashMap<String, IOBenchCheck>();

    private String  ident;

    protected IOBenchCheck(String name, Class<?> logClazz, SystemStatistic parent, String ident,
            String path) {
        super(name, (Class) logClazz, parent);
        this.ident = ident;
        this.path  = path;
    }

    /**
     * Returns the cached check for ident, or creates and caches one on first use. A later call
     * with a different path returns the existing check with its old path, so the path changes only
     * after removeInstance.
     */
    public static IOBenchCheck getInstance(String ident, String path) {

        IOBenchCheck instance = instances.get(ident);
        if (instance == null) {
            instance = new IOBenchCheck("CoreSystem.IOBenchCheck_" + ident, CoreSystemStatistic.class,
                    CoreSystemStatistic.getInstance(), ident, path);
            instances.put(ident, instance);
        }

        return instance;

    }

    /**
     * Drops this check from the cache and from its parent, so the next getInstance for the same
     * ident builds a fresh one.
     */
    public void removeInstance() {

        instances.remove(ident);
        this.parent.unregisterCheck(this);

    }

    /**
     * Records free space in MB against a reference of 10240 MB (10 GiB): below 8 GiB is CRITICAL,
     * below 10 GiB is WARN, otherwise OK. For example, 9 GiB free shows 9216 MB and gives WARN.
     */
    private PerformanceStatus checkFreeSpace() {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);

        File f = new File(path);

        addToLog("IO Test", "Checking free space", null, false);

        // Creating the directory first lets getFreeSpace report on a path that did not exist yet.
        if (!f.exists()) {
            f.mkdirs();
        }

        detail.unit  = "MB";
        detail.performanceValue = f.getFreeSpace() / 1024d / 1024d;
        detail.performanceReferenceValue = 10240;
        detail.title = "Info";
        detail.detail = "Free disk space in " + this.path;

        if (f.getFreeSpace() < (8l * 1024l * 1024l * 1024l)) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            addToLog("Not enough space on device", "Disk space is too low", null, true);
            return PerformanceStatus.CRITICAL;
        } else if (f.getFreeSpace() < (10l * 1024l * 1024l * 1024l)) {
            detail.performanceStatus = PerformanceStatus.WARN;
            return PerformanceStatus.WARN;
        }
        
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    /**
     * Writes blocks random blocks of blockSize bytes, replacing any earlier test file, and rates
     * MB/sec against 150: below 80 is CRITICAL, below 150 is WARN. For example, 5 GiB (5120 MB) in
     * 40,000 ms gives 128 MB/sec, which is WARN.
     */
    private PerformanceStatus streamWrite() throws Exception {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);

        File testFile = new File(filePath);
        if (testFile.exists()) {
            testFile.delete();
        }

        Random rand = new Random(System.currentTimeMillis());

        long amount;

        addToLog("Sequentiel write test", "Creating 5 GB test file", null, false);

        amount = 0l;
        long timeC = System.currentTimeMillis();

        // The file created here is the one the other three tests read and overwrite.
        try (FileOutputStream fos = new FileOutputStream(testFile)) {
            byte[] buffer = new byte[blockSize];

            for (int i = 0; i < blocks; i++) {
                rand.nextBytes(buffer);

                fos.write(buffer, 0, blockSize);
                amount += blockSize;
            }
        }

        detail.unit = "MB/sec";
        long durationC = System.currentTimeMillis() - timeC;
        double perSecC = ((double) amount / ((double) durationC / 1000d)) / 1024d / 1024d;
        detail.performanceValue = perSecC;
        detail.performanceReferenceValue = 150;
        detail.detail = "Sequential write test with 5 GB";
        detail.title = "Result: Sequential write";
        
        if (perSecC < 80) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            return PerformanceStatus.CRITICAL;
        } else if (perSecC < 150) {
            detail.performanceStatus = PerformanceStatus.WARN;
            return PerformanceStatus.WARN;
        }
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    /**
     * Reads the file left by streamWrite block by block and rates MB/sec against 200: below 150 is
     * CRITICAL, below 200 is WARN. It depends on streamWrite having run first.
     */
    private PerformanceStatus streamRead() throws Exception {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);

        File testFile = new File(filePath);

        long amount;

        addToLog("Sequentiel read test", "Reading 5 GB test file", null, false);
        amount = 0l;

        long timeSR = System.currentTimeMillis();
        try (FileInputStream fis = new FileInputStream(testFile)) {
            byte[] buffer = new byte[blockSize];
            for (int i = 0; i < blocks; i++) {
                fis.read(buffer, 0, blockSize);
                amount += blockSize;
            }
        }
        detail.unit = "MB/sec";
        long durationSR = System.currentTimeMillis() - timeSR;
        double perSecSR = ((double) amount / ((double) durationSR / 1000d)) / 1024d / 1024d;
        detail.performanceValue = perSecSR;
        detail.performanceReferenceValue = 200;
        detail.detail = "Sequential read test with 5 GB";
        detail.title = "Result: Sequential read";
        
        if (perSecSR < 150) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            return PerformanceStatus.CRITICAL;
        } else if (perSecSR < 200) {
            detail.performanceStatus = PerformanceStatus.WARN;
            return PerformanceStatus.WARN;
        }
        
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    /**
     * Overwrites loops blocks at random offsets in the existing test file. SYNC makes each write
     * reach storage before the next one starts. The result is writes per second (IOPS) against
     * 4000: below 2500 is CRITICAL, below 4000 is WARN. For example, 20,000 writes in 4,000 ms
     * give 5000 IOPS, which is OK.
     */
    private PerformanceStatus randomWrite() throws Exception {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);

        File testFile = new File(filePath);

        Random rand = new Random(System.currentTimeMillis());

        addToLog("Random write test", "Writing randomly to test file", null, false);
        long timeW = System.currentTimeMillis();
        long countW = 0;

        try (SeekableByteChannel channel = Files.newByteChannel(Paths.get(testFile.getAbsolutePath()), StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.SYNC)) {

            byte[] buffer = new byte[blockSize];
            // The same random block content is written at every offset.
            rand.nextBytes(buffer);
            for (int i = 0; i < loops; i++) {

                // The offset lies in [0, size). One that lands inside the last block is pulled
                // back, so size - 100 becomes size - 4096 and each write stays within the 5 GiB
                // file.
                long pos = Math.abs(rand.nextLong()) % size;
                if ((pos + blockSize) > size) {
                    pos = size - blockSize;
                }

                // A fresh blockSize buffer holding the whole block is full after put, so the check
                // below always passes and each loop writes one block.
                ByteBuffer bBuffer = ByteBuffer.allocate(blockSize);
                bBuffer.put(buffer);

                channel.position(pos);

                // write only once the buffer has been filled completely
                if (!bBuffer.hasRemaining()) {
                    bBuffer.flip();
                    channel.write(bBuffer);
                    bBuffer.clear();
                }

                countW++;
            }
        }
        long durationW = System.currentTimeMillis() - timeW;
        double perSecW = ((double) countW) / ((double) durationW / 1000d);
        detail.unit  = "IOPS";
        detail.performanceValue = perSecW;
        detail.performanceReferenceValue = 4000;
        detail.detail = "Random write test with 4kb blocks within 5 GB";
        detail.title = "Result: random write";
        
        if (perSecW < 2500) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            return PerformanceStatus.CRITICAL;
        } else if (perSecW < 4000) {
            detail.performanceStatus = PerformanceStatus.WARN;
            return PerformanceStatus.WARN;
        }
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    /**
     * Reads loops blocks from random offsets, clamped as in randomWrite, and rates IOPS against
     * 15000: below 9000 is CRITICAL, below 15000 is WARN. For example, 20,000 reads in 4,000 ms
     * give 5000 IOPS, which is CRITICAL.
     */
    private PerformanceStatus randomRead() throws Exception {
        SystemCheckDetail detail = new SystemCheckDetail();
        this.details.add(detail);
        
        File testFile = new File(filePath);

        Random rand = new Random(System.currentTimeMillis());

        addToLog("Random read test", "Reading randomly to test file", null, false);
        long timeR = System.currentTimeMillis();
        long countR = 0;

        Path path = Paths.get(testFile.getAbsolutePath());
        try (SeekableByteChannel channel = Files.newByteChannel(path, StandardOpenOption.READ)) {

            for (int i = 0; i < loops; i++) {
                byte[] buffer = new byte[blockSize];

                long pos = Math.abs(rand.nextLong()) % size;
                if ((pos + blockSize) > size) {
                    pos = size - blockSize;
                }

                ByteBuffer bBuffer = ByteBuffer.wrap(buffer);
                channel.position(pos);
                channel.read(bBuffer);

                countR++;
            }
        }
        long durationR = System.currentTimeMillis() - timeR;
        double perSecR = ((double) countR) / ((double) durationR / 1000d);
        detail.unit  = "IOPS";
        detail.performanceValue = perSecR;
        detail.performanceReferenceValue = 15000;
        detail.detail = "Random read test with 4kb blocks within 5 GB";
        detail.title = "Result: random read";
        
        if (perSecR < 9000) {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
            return PerformanceStatus.CRITICAL;
        } else if (perSecR < 15000) {
            detail.performanceStatus = PerformanceStatus.WARN;
            return PerformanceStatus.WARN;
        }
        detail.performanceStatus = PerformanceStatus.OK;
        return PerformanceStatus.OK;
    }

    /**
     * Sets filePath, then runs the free-space check; on CRITICAL it stores that status and ends
     * before any file is written. Otherwise each test result is folded into performanceStatus
     * through setLowerState in the order sequential write, sequential read, random write, random
     * read, because every later test needs the file that streamWrite creates. Any exception is
     * wrapped in SystemCheckException.
     */
    @Override
    public void performCheck() throws SystemCheckException {

        try {

            addToLog("Starting benchmark", "Doing some operations, please standby...", null, false);

            try {

                this.filePath = path + "/iotest";
                PerformanceStatus tmpStatus = this.checkFreeSpace();

                if (tmpStatus == PerformanceStatus.CRITICAL) {
                    performanceStatus = tmpStatus;
                    return;
                } else {
                    performanceStatus = tmpStatus;
                }

                performanceStatus = setLowerState(streamWrite(), performanceStatus);
                performanceStatus = setLowerState(streamRead(), performanceStatus);
                performanceStatus = setLowerState(randomWrite(), performanceStatus);
                performanceStatus = setLowerState(randomRead(), performanceStatus);
                
                
            } finally {
                // Runs even after the early return or a failed test, removing the 5 GiB file
                // whenever it exists.
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
            }

        } catch (Exception e) {
            throw new SystemCheckException("Error performing IO benchmark", e);
        }

    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Checking IO performance of the valdator core server (" + this.ident + ")";
    }

    @Override
    public String getShortDescription() {
        return "IO benchmark (" + this.ident + ")";
    }

}
