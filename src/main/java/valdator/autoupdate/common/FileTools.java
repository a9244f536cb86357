package valdator.autoupdate.common;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Helpers that edit property files line by line. Each method reads the whole file into memory,
 * closes it, and then rewrites it from the start with "\n" after every kept line.
 */
public class FileTools {
    /**
	 * Diese Methode ändert den angegebenen Eintrag und wandelt diesen 
	 * in den neuen um. Es werden alle Einträge geändert, die dem SuchString 
	 * entsprechen!<br>
	 * Mehrzeilige Einträge werden entfernt!<br>
	 * @param propertyFile Die Datei in der geändert werden soll
	 * @param entry Der Eintrag der geändert werden soll
	 * @param entryValue Der neue Wert
	 */
    public void changePropertyEntry(String propertyFile, String entry,
            String entryValue) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(propertyFile, "rw");
        String line = null;
        StringBuffer lines = new StringBuffer();
        // Appending "=" limits the match to the exact key. "a.b" then matches "a.b=1" but not
        // "a.bc=1" or "a.b = 1". Every matching line is replaced.
        entry += entry.endsWith("=") ? "" : "=";
        while ((line = raf.readLine()) != null) {
            if (line.startsWith(entry)) {
                // A newline is added only if the value lacks one, so a single-line value replaces
                // the entry with exactly one line.
                lines.append(entry + entryValue +
                        (entryValue.endsWith("\n") ? "" : "\n"));
                // A trailing backslash marks a continuation line. All following lines up to the
                // first one without a backslash are skipped, so the old multi-line value is
                // dropped. Hitting end of file during a continuation ends the loop.
                while (line.endsWith("\\")) {
                    line = raf.readLine();
                    if (line == null) {
                        break;
                    }
                }
            } else {
                lines.append(line + "\n");
            }
        }
        raf.close();
        // The reader is closed before the output stream truncates the file. All surviving content
        // is already held in lines.
        FileOutputStream fos = new FileOutputStream(propertyFile);
        fos.write(lines.toString().getBytes("ISO-8859-1"));
        fos.close();
    }

    /**
         * Diese Methode ändert den angegebenen Eintrag und wandelt diesen
         * komplett um. Es werden alle Einträge ersetzt, die mit dem SuchString
         * beginnen!<br>
         * Mehrzeilige Einträge werden entfernt!<br>
         * @param propertyFile Die Datei in der geändert werden soll
         * @param entry Der Eintrag der geändert werden soll
         * @param entryValue Der neue Wert
         */
    public void changePropertyEntryComplete(String propertyFile, String entry,
            String entryValue) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(propertyFile, "rw");
        String line = null;
        StringBuffer lines = new StringBuffer();

        while ((line = raf.readLine()) != null) {
            // There is no "=" suffix here, so this is a pure prefix match: "a.b" also replaces
            // "a.bc=1". The replacement is entryValue alone, so it must carry the key itself.
            if (line.startsWith(entry)) {
                lines.append(entryValue +
                        (entryValue.endsWith("\n") ? "" : "\n"));
                while (line.endsWith("\\")) {
                    line = raf.readLine();
                    if (line == null) {
                        break;
                    }
                }
            } else {
                lines.append(line + "\n");
            }
        }
        raf.close();
        FileOutputStream fos = new FileOutputStream(propertyFile);
        fos.write(lines.toString().getBytes("ISO-8859-1"));
        fos.close();
    }

    /**
	 * Fügt am Ende der Propertydatei einen neuen Eintrag ein
	 * @param propertyFile Die Datei in der geändert werden soll
	 * @param newEntry Der neue Eintrag
	 */
    public void insertPropertyEntry(String propertyFile, String newEntry)
            throws Exception {
        RandomAccessFile raf = new RandomAccessFile(propertyFile, "rw");
        String line = null;
        StringBuffer lines = new StringBuffer();
        while ((line = raf.readLine()) != null) {
            lines.append(line + "\n");
        }
        // No newline is added after newEntry. It still starts on its own line because every copied
        // line ends with "\n".
        lines.append(newEntry);
        raf.close();
        FileOutputStream fos = new FileOutputStream(propertyFile);
        fos.write(lines.toString().getBytes("ISO-8859-1"));
        fos.close();
    }

    /**
	 * Diese Methode entfernt the angegebenen Eintrag. Es werden alle 
	 * Einträge entfernt, die dem SuchString entsprechen!<br>
	 * Mehrzeilige Einträge werden entfernt!<br>
	 * @param propertyFile Die Datei in der geändert werden soll
	 * @param entry Der Eintrag der entfernt werden soll
	 */
    public void removePropertyEntry(String propertyFile, String entry)
            throws Exception {
        RandomAccessFile raf = new RandomAccessFile(propertyFile, "rw");
        String line = null;
        StringBuffer lines = new StringBuffer();
        entry += entry.endsWith("=") ? "" : "=";
        while ((line = raf.readLine()) != null) {
            // Matching lines and their continuation lines are dropped without writing anything in
            // their place.
            if (line.startsWith(entry)) {
                while (line.endsWith("\\")) {
                    line = raf.readLine();
                    if (line == null) {
                        break;
                    }
                }
            } else {
                lines.append(line + "\n");
            }
        }
        raf.close();
        FileOutputStream fos = new FileOutputStream(propertyFile);
        fos.write(lines.toString().getBytes("ISO-8859-1"));
        fos.close();
    }

    /**
     * Rewrites one fixed local file. Errors are only printed, and "Fertig" is printed either way.
     */
    public static void main(String[] args) {
        FileTools fileTools;
        try {
            fileTools = new FileTools();
            fileTools.changePropertyEntry("c:\\temp\\RoiTest.properties", "valdator.roi.database.objectaccess.Select", "select count(*) from GLOBALOBJECT go ,ACLUSERTABLE au , ACLOBJECTTABLE aot where (aot.ACLID=au.ACLID and aot.OBJECTID = go.ID and ((go.OWNER=? and au.USERID=0) or (go.OWNER != ? and au.USERID=999 and aot.ACLID not in (select ACLID from acluserrevoke where ACLID=aot.ACLID and USERID=?)) or (go.OWNER != ? and au.USERID=?)) and au.ACLID = ? and go.ID = ?)");
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        System.err.println("Fertig");
    }
}
