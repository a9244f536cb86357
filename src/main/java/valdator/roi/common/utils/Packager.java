/*
 * Imports a zip package into the repository and into the directory above the server home. Each
 * entry name is split into an optional segment starting with "trans", a type segment (fs, ac, xml,
 * js) and the rest of the path. The type decides whether the entry is written to disk, stored as a
 * file object under the root folder, parsed as XML into objects, or run as a script. Consecutive
 * entries with the same transaction segment share one Transaction, which restarts when the segment
 * changes and commits after the last entry. A .zip entry without a type is unpacked recursively
 * from the same stream, so the stream's close is deferred to the end.
 */
package valdator.roi.common.utils;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.scripting.EngineContext;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Packager {

    /**
     * Receives one progress line per event (COMMIT, SKIP, SUB, PROC); unpack accepts null here,
     * and then nothing is logged.
     */
    public interface Logger {
            void println(String msg) throws IOException;
        }

    /**
     * Recognised type segments of an entry path; fromString compares case-insensitively and
     * returns null for any other segment.
     */
    private enum Type {
        FS("fs"),
        AC("ac"),
        XML("xml"),
        JS("js");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        /**
         * Null is a normal result: unpack keeps scanning segments while the type is still null, so
         * unknown leading segments are ignored.
         */
        public static Type fromString(String value) {
            value = value.toLowerCase();

            for (Type type : values()) {
                if (value.equals(type.value))
                    return type;
            } //end for

            return null;
        }

    } //end enum

    /**
     * Same import with no progress output.
     */
    public static void unpack(SessionController sessionController, InputStream is, String charset) throws Exception {
        unpack(null, sessionController, is, charset);
    }

    /**
     * @param is: zip stream with entries of type "[trans...]/(fs/ac/xml/js)/.../filename"
     */
    public static void unpack(Logger out, SessionController sessionController, InputStream is, String charset)
            throws Exception {

        // Target for ac, xml and js entries; fs entries go to the file system instead.
        final FolderObjectClientBean root = sessionController.getRootFolder();

        // fs entries resolve against the parent of the jboss.home.dir system property, and
        // isInside keeps them below it.
        File fsRoot = new File(new File(System.getProperty("jboss.home.dir")), "..");
        PackageInputStream pis = new PackageInputStream(is, Charset.forName(charset));
        // Starts as "default" so entries with no transaction segment do not trigger a restart.
        String currentTransaction = "default";
        try {
            try (Transaction t = new Transaction(0)) {
                ZipEntry entry;

                while ((entry = pis.getNextEntry()) != null) {

                    // Example: "trans1/ac/docs/a.txt" gives transaction "trans1", type AC and
                    // pathBuilder "/docs/a.txt"; "foo/ac/x" gives type AC because "foo" is not a
                    // type and is skipped.
                    String[] parts = entry.getName().split("\\/");
                    String transaction = "default";
                    Type type = null;
                    StringBuilder pathBuilder = new StringBuilder();

                    for (String part : parts) {

                        // Before the type is found, a later "trans" segment overrides an earlier
                        // one; after it, every segment, including one starting with "trans",
                        // becomes part of the path.
                        if (type == null) {
                            if (part.startsWith("trans"))
                                transaction = part;
                            else
                                type = Type.fromString(part);

                        } else {
                            pathBuilder.append("/");
                            pathBuilder.append(part);
                        } //if
                    } //end for

                    // Runs before any skip check, so even a skipped entry with a new transaction
                    // segment closes out the previous group.
                    if (!transaction.equals(currentTransaction)) {
                        log(out, "# COMMIT: " + currentTransaction + " -> " + transaction);
                        currentTransaction = transaction;
                        t.restart();
                    } //end if

                    // An entry with no recognised type segment is only processed if it is a nested
                    // .zip archive; directories and other files are logged and ignored.
                    if (type == null) {
                        if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".zip")) {
                            log(out, "  SKIP: " + entry.getName());
                            continue;
                        } //if

                        log(out, ">> SUB: " + entry.getName());
                        // The nested unpack reads the nested archive from the current entry's
                        // bytes, opens its own Transaction, and its final close reaches this
                        // stream's no-op close, so the outer loop continues.
                        unpack(out, sessionController, pis, charset);
                        log(out, "<< SUB: " + entry.getName());

                        continue;

                    } //end if

                    String path = pathBuilder.toString();

                    // An empty path comes from entries such as "ac/" that name only a type
                    // segment.
                    if (path.length() <= 0) {
                        log(out, "  SKIP: " + entry.getName());
                        continue;
                    } //if

                    String name = null;

                    // Since the path starts with "/", "/docs/a.txt" splits into name "a.txt" and
                    // path "/docs", and "/a.txt" into name "a.txt" and path "".
                    if (!entry.isDirectory()) {
                        int separatorIndex = path.lastIndexOf("/");

                        if (separatorIndex < 0) {
                            log(out, "  SKIP: " + entry.getName());
                            continue;
                        } //if

                        name = path.substring(separatorIndex + 1);
                        path = path.substring(0, separatorIndex);

                    } //end if

                    log(out, "+ PROC: " + entry.getName());

                    sessionController.reconnectIfNeeded();

                    switch (type) {
                        case FS:
                            if (entry.isDirectory()) {
                                File directory = new File(fsRoot, path);
                                // Canonical paths resolve "..", so an entry such as "fs/../../x"
                                // that would land outside fsRoot is skipped instead of created.
                                if (!isInside(fsRoot, directory)) {
                                    log(out, "  SKIP: " + entry.getName());
                                    continue;
                                } //end if
                                directory.mkdirs();
                            } else {
                                File folder = new File(fsRoot, path);
                                if (!isInside(fsRoot, new File(folder, name))) {
                                    log(out, "  SKIP: " + entry.getName());
                                    continue;
                                } //end if
                                folder.mkdirs();
                                // download reads pis only up to the end of the current zip entry,
                                // because ZipInputStream signals end of stream at each entry
                                // boundary.
                                download(folder, name, pis);
                            } //end if
                            break;

                        case AC:
                            if (entry.isDirectory()) {
                                // createPath makes any missing folders of the repository path; for
                                // files its result is the folder the file object is stored in.
                                root.createPath(path);
                            } else {
                                upload(sessionController, root.createPath(path), name, pis);
                            } //end if
                            break;

                        case XML:
                            // XML files create objects under the root folder itself; their own
                            // path segments are not used as a target.
                            if (!entry.isDirectory())
                                xml(sessionController, root, pis);
                            break;

                        case JS:
                            // Script entries run with the root folder bound, whatever their path,
                            // and directory entries are not filtered out here.
                            js(sessionController, root, pis);
                            break;

                    } //end switch

                } //end while (package entries)

                // Commits the last transaction group; an exception leaves the loop before this
                // point.
                t.commit();

            } //end branch (commit transaction)

        } finally {
            // Closes the underlying stream even when an entry fails, since the wrapper's ordinary
            // close does nothing.
            pis.closePackage();
        } //end (transaction)

    } //end (extract)

    /**
     * Adding the separator to the prefix stops a sibling such as "/srv2" from counting as inside
     * "/srv"; the base itself also counts as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private static void log(Logger out, String msg) throws IOException {
        if (out == null)
            return;
        out.println(msg);
    }

    /**
     * A file already present in the folder has its content replaced; otherwise a new file object
     * is created through the session facade in its own transaction.
     */
    private static FileObjectClientBean upload(SessionController sessionController, FolderObjectClientBean folder,
                                               String name, InputStream is) throws Exception {

        final FileObjectClientBean existing = (FileObjectClientBean) folder.getItem(name);

        if (existing != null) {
            existing.setContent(is);
            return existing;
        } //end if

        final FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
        fosf.setWithTransaction(true);
        fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
        fosf.setDestinationFolder(folder);
        fosf.setContentStream(is);

        return (FileObjectClientBean) fosf.create();

    } //end upload

    /**
     * Overwrites any existing file of that name, copying in 1024-byte chunks until the current
     * entry's data ends.
     */
    private static void download(File folder, String name, InputStream is) throws FileNotFoundException, IOException {
        try (FileOutputStream os = new FileOutputStream(new File(folder, name))) {
            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) > 0)
                os.write(buffer, 0, len);

        } //end try (close writer)
    } //end download

    /**
     * Returns whatever objects CreateRoiObjectsFromParseObject creates from the parsed document in
     * the given folder.
     */
    private static Vector xml(SessionController sessionController, FolderObjectClientBean folder,
                              InputStream is) throws Exception {
        final RoiXMLParser roiXMLParser = new RoiXMLParser(sessionController);
        roiXMLParser.setDocument(is);

        return new CreateRoiObjectsFromParseObject(sessionController, folder).create(roiXMLParser.parse());
    } //end xml

    private static Object js(SessionController sessionController, FolderObjectClientBean folder,
                             InputStream is) throws Exception {

        // Scripts are always decoded as UTF-8, regardless of the charset given to unpack, which
        // applies to entry names.
        String js = StringConverterUtils.toString(is, "UTF-8");

        EngineContext context = new EngineContext(false, sessionController);

        try {
            context.put("folder", folder);
            context.put("sessionController", sessionController);
            context.put("sc", sessionController);
            // The same session controller is bound under four names, so scripts can use any of
            // them.
            context.put("sessionControllerAdmin", sessionController);
            context.put("sca", sessionController);

            return context.eval(js);

        } finally {
            // Released in finally so the engine is freed even when the script throws.
            context.release();
        } //end (context)

    } //end js

    /**
     * Close is a no-op so a consumer of an entry, such as a nested unpack that closes its own
     * stream, cannot end the outer archive; closePackage does the real close.
     */
    private static class PackageInputStream extends ZipInputStream {
        public PackageInputStream(InputStream in, Charset charset) {
            super(in, charset);
        }

        @Override
        public void close() throws IOException {
            // do not close, it will be done manually at the end of execution
        }

        public void closePackage() throws IOException {
            super.close();
        }
    }

} //end class
