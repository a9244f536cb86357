/*
 * Sends a reprocessing command through the document service's ActiveOCR conversion and writes the
 * parsed reply into the matching ActiveRegion objects. The command goes in through one temporary
 * file and the reply is read from another. The reply is scanned for a status line, its result
 * lines are collected, and each region: block is split into triples. The returned boolean decides
 * whether ReprocessRegion caches the results or rebuilds the file.
 */
package valdator.ocr.activecommunication;

import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Reprocessor {
    private Reprocessor() {
        // should never be called
    }

    public static boolean reprocess(List<ActiveRegion> activeRegions, String stdin, SessionController sessionController)
            throws Exception {
        boolean success;

        // An empty command needs no service call and counts as success.
        if (stdin.isEmpty()) {
            return true;
        }

        // The output file starts with one zero byte and is read back as the reply below.
        File tempFile = TempFile.createTempFile(1000L * 60 * 60);
        try (FileOutputStream stream = new FileOutputStream(tempFile)) {
            stream.write(new byte[]{0});
        }

        File tempFileStdIn = TempFile.createTempFile(1000L * 60 * 60);
        try (FileOutputStream stream = new FileOutputStream(tempFileStdIn)) {
            stream.write(stdin.getBytes("UTF-8"));
        }

        DocumentServiceWSUtils documentService = new DocumentServiceWSUtils();
        try {
            documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(),
                    "ActiveOCR", tempFileStdIn, tempFile);
        } catch (MetaDbException e2) {
            // A MetaDbException is rethrown with only its cause. Any other error becomes a plain
            // Exception that carries just its message.
            throw new MetaDbException(e2.getCause());
        } catch (Throwable e2) {
            throw new Exception(e2.getMessage());
        }

        List<String> data = new ArrayList<String>();
        String line = "";
        success = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile), "UTF-8"))) {
            while ((line = reader.readLine()) != null) {
                // Stops reading with success false, which makes ReprocessRegion rebuild the file
                // and retry.
                if ("File is not cached!!".equals(line)) {
                    break;
                } else if ("Reprocessing finished.".equals(line)) {
                    success = true;
                    while ((line = reader.readLine()) != null) {
                        if (line.equals("output finished")) {
                            break;
                        }
                        data.add(line);
                    }
                    continue;
                } else if (line.startsWith("Error")) {
                    success = false;
                    throw new Exception("error in ocr: " + reader.readLine());
                }
            }
        }

        tempFileStdIn.delete();
        tempFile.delete();

        ActiveRegion currentRegion = null;

        if (success) {
            for (int i = 0; i < data.size(); i++) {
                // 7 is the length of "region:", and the rest must equal some region's getDimension
                // text.
                if (data.get(i).startsWith("region:")) {
                    currentRegion = findRegion(activeRegions, data.get(i).substring(7));
                    // The block is read as triples of item_value, item_confidence and item_region
                    // lines, so it must hold a multiple of three lines.
                    while ((i + 1 < data.size()) && !(data.get(i + 1).startsWith("region:"))) {
                        i++;
                        // Doubled backslashes are undone first, then the text a\nb becomes a, a
                        // line break and b.
                        currentRegion.getContent()
                                .add(data.get(i).substring("item_value:".length()).replace("\\\\", "\\")
                                        .replace("\\n", "\n").replace("\\r", "\r"));
                        i++;
                        currentRegion.setConfidence(
                                Double.parseDouble(data.get(i).substring("item_confidence:".length())));
                        i++;
                        currentRegion.setDataRegion(data.get(i).substring("item_region:".length()));
                    }
                } else if (data.get(i).startsWith("Error")) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Returns the first region in list order whose dimension text matches exactly, or null if none
     * does.
     */
    private static ActiveRegion findRegion(List<ActiveRegion> activeRegions, String dimension) {
        ActiveRegion activeRegion = null;

        for (int i = 0; i < activeRegions.size(); i++) {
            if (activeRegions.get(i).getDimension().equals(dimension)) {
                activeRegion = activeRegions.get(i);
                break;
            }
        }

        return activeRegion;
    }
}
