/*
 * Times a fixed sequence of create, list and delete operations on the content store and grades
 * each one against its own millisecond limits. performCheck opens an admin session, creates a
 * fresh folder under BASE_PATH named with the current time, and runs test1 to test6 in order
 * against it, adding each returned detail. The order matters: test2 lists the 1000 folders test1
 * made and test3 deletes them. test4 and test5 then add files to the emptied folder, and test6
 * deletes those. The check's status is then folded from all detail statuses, and the test folder
 * is deleted in a finally block.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemCheckException;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.io.ByteArrayInputStream;

/**
 * This check creates, reads and deletes many folders and files<br>
 * one SystemCheck, which can contain multiple SystemCheckDetails<br>
 * The performance status will be the lowest of all detail status
 *
 */
public class ValdatorCoreBenchCheck extends SystemCheck {

    /**
     * Single shared instance, created at class initialization with CoreStatistic's singleton as
     * its parent.
     */
    private static final ValdatorCoreBenchCheck instance = new ValdatorCoreBenchCheck("CoreSystem.ValdatorCoreBenchCheck",
            CoreStatistic.class, CoreStatistic.getInstance());

    /**
     * Parent path for the per-run test folders; each run adds its own timestamped subfolder.
     */
    private static final String BASE_PATH = "/valdator/roi/performancetest";

    protected ValdatorCoreBenchCheck(String name, Class<?> logClazz, SystemStatistic parent) {
        super(name, logClazz, parent);
    }

    public static ValdatorCoreBenchCheck getInstance() {
        return instance;
    }

    /**
     * Creates 1000 folders, named test_0 to test_999, inside testFolder in one transaction, giving
     * each the test folder's ACL. The timing includes the commit. Under 15,000 ms is OK, under
     * 28,000 ms is WARN, and anything else is CRITICAL, so 20,000 ms gives WARN.
     */
    private SystemCheckDetail test1(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 1", "creating many folders", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);

        long time = System.currentTimeMillis();

        // try-with-resources closes the transaction whether or not commit is reached. An exception
        // in the loop skips commit and propagates to performCheck.
        try (Transaction t = new Transaction()) {

            long i = 0;
            for (; i < 1000; i++) {
                rfs.createFullpath("test_" + i, testFolder, testFolder.getAcl());
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 15000;
        long referenceValueMid = 28000;

        detail.title = "Test 1";
        detail.unit = "ms";
        detail.detail = "creating many folders";
        // The reported reference is the OK limit; the WARN limit only decides the status.
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    /**
     * Lists testFolder's items 100 times in one transaction and discards the results. Because it
     * runs after test1, the listing covers the folders test1 created. Under 1,500 ms is OK, under
     * 3,500 ms is WARN.
     */
    private SystemCheckDetail test2(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 2", "getting items from folder", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        long time = System.currentTimeMillis();

        try (Transaction t = new Transaction()) {

            long i = 0;
            for (; i < 100; i++) {
                testFolder.getItems();
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 1500;
        long referenceValueMid = 3500;

        detail.title = "Test 2";
        detail.unit = "ms";
        detail.detail = "getting items from folder";
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    /**
     * Fetches testFolder's items once and deletes each one within a single transaction; run after
     * test2, this removes the folders from test1. Under 10,000 ms is OK, under 16,000 ms is WARN.
     */
    private SystemCheckDetail test3(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 3", "deleting items", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        long time = System.currentTimeMillis();

        try (Transaction t = new Transaction()) {

            GlobalObjectClientBean[] items = testFolder.getItems();

            for (GlobalObjectClientBean item : items) {
                item.delete();
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 10000;
        long referenceValueMid = 16000;

        detail.title = "Test 3";
        detail.unit = "ms";
        detail.detail = "deleting items from folder";
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    /**
     * Stores 300 documents of 100 bytes each, named testfile_0 to testfile_299, in one
     * transaction. Under 8,000 ms is OK, under 14,000 ms is WARN.
     */
    private SystemCheckDetail test4(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 4", "creating small files", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);

        long time = System.currentTimeMillis();

        try (Transaction t = new Transaction()) {

            // The zero-filled buffer is shared, but a new stream is made for each file because
            // reading consumes a ByteArrayInputStream.
            byte[] buffer = new byte[100];

            long i = 0;
            for (; i < 300; i++) {

                ByteArrayInputStream content = new ByteArrayInputStream(buffer);

                rfs.putDocument("testfile_" + i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
                content = null;
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 8000;
        long referenceValueMid = 14000;

        detail.title = "Test 4";
        detail.unit = "ms";
        detail.detail = "creating small files";
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    /**
     * Stores 30 documents of 10 MiB each, 300 MiB in total, named testfilebig_0 to testfilebig_29.
     * Under 7,000 ms is OK, under 12,000 ms is WARN.
     */
    private SystemCheckDetail test5(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 5", "creating large files", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);

        long time = System.currentTimeMillis();

        try (Transaction t = new Transaction()) {

            byte[] buffer = new byte[1024 * 1024 * 10];

            long i = 0;
            for (; i < 30; i++) {

                ByteArrayInputStream content = new ByteArrayInputStream(buffer);

                rfs.putDocument("testfilebig_" + i, content, testFolder.getAnyFolderPath(), testFolder.getAcl(), false);
                content = null;
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 7000;
        long referenceValueMid = 12000;

        detail.title = "Test 5";
        detail.unit = "ms";
        detail.detail = "creating large files";
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    /**
     * Same deletion loop as test3, now removing the files created by test4 and test5 (330 when
     * both completed). Under 3,500 ms is OK, under 7,000 ms is WARN.
     */
    private SystemCheckDetail test6(SessionController sessionController, FolderObjectClientBean testFolder)
            throws Exception {

        addToLog("Running test 6", "deleting files", null, false);

        SystemCheckDetail detail = new SystemCheckDetail();

        long time = System.currentTimeMillis();

        try (Transaction t = new Transaction()) {

            GlobalObjectClientBean[] items = testFolder.getItems();

            for (GlobalObjectClientBean item : items) {
                item.delete();
            }

            t.commit();
        }

        time = System.currentTimeMillis() - time;

        long referenceValueGood = 3500;
        long referenceValueMid = 7000;

        detail.title = "Test 6";
        detail.unit = "ms";
        detail.detail = "deleting files";
        detail.performanceReferenceValue = new Double(referenceValueGood);
        detail.performanceValue = new Double(time);
        if (time < referenceValueGood) {
            detail.performanceStatus = PerformanceStatus.OK;
        } else if (time < referenceValueMid) {
            detail.performanceStatus = PerformanceStatus.WARN;
        } else {
            detail.performanceStatus = PerformanceStatus.CRITICAL;
        }
        return detail;
    }

    @Override
    public void performCheck() throws SystemCheckException {

        // The session is fetched outside the try, so an unchecked failure here propagates without
        // being wrapped in SystemCheckException.
        SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic");

        try {

            RoiFileSystem rfs = new RoiFileSystem(sessionController);

            // The millisecond suffix gives each run its own folder, so two runs started in
            // different milliseconds do not share test items.
            FolderObjectClientBean testFolder =
                    rfs.createFullpath(BASE_PATH + "/test_" + System.currentTimeMillis());

            // A failing test ends the sequence at that point: details already added stay, later
            // tests are skipped, and performanceStatus is not recomputed.
            try {

                SystemCheckDetail detail;

                detail = test1(sessionController, testFolder);
                details.add(detail);

                detail = test2(sessionController, testFolder);
                details.add(detail);

                detail = test3(sessionController, testFolder);
                details.add(detail);

                detail = test4(sessionController, testFolder);
                details.add(detail);

                detail = test5(sessionController, testFolder);
                details.add(detail);

                detail = test6(sessionController, testFolder);
                details.add(detail);

                // build performance status out of test details (which is the
                // lowest of all details)
                performanceStatus = PerformanceStatus.OK;
                // Starting from OK means a run whose details are all OK stays OK, while a single
                // CRITICAL detail makes the whole check CRITICAL.
                for (SystemCheckDetail d : details) {
                    performanceStatus = setLowerState(d.performanceStatus, performanceStatus);
                }

            } finally {

                // clean up test folders
                try (Transaction t = new Transaction()) {
                    addToLog("Clean up", "cleaning up test folder", null, false);
                    // Cleanup runs in its own transaction after the tests, even when one of them
                    // threw. If this delete throws, that exception replaces any exception from the
                    // tests.
                    testFolder.delete();
                    t.commit();
                }
            }

        } catch (Exception e) {
            // Failures from folder creation, any test or the cleanup are all reported under this
            // one message.
            throw new SystemCheckException("Error performing valdator core performance benchmark", e);
        }
    }

    @Override
    public String getDescription() {
        return "valdator core benchmark";
    }

    @Override
    public String getShortDescription() {
        return "valdator core benchmark";
    }

    @Override
    public boolean offersPerformanceStatus() {
        return true;
    }
}
