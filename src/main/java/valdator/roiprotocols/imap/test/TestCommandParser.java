/*
 * Splits an IMAP-style command line into a Vector of string tokens, with round or square brackets
 * becoming nested Vectors. The recursive readSubCommands calls share one byte cursor. A nested
 * call returns with the cursor past its closing bracket, and the caller resumes from there.
 */
package valdator.roiprotocols.imap.test;

import java.util.Vector;

public class TestCommandParser {
    /**
     * Cursor shared by every recursion level; it is never reset, so a second parse on the same
     * instance starts where the last one stopped.
     */
    private int bPos = 0;

    public void test() {
        String testStr = "m04h LOGIN \"testuser\" \"test()u\\\"ser\"";
        byte bytes[] = testStr.getBytes();
        // 'x' marks the top level, where only the end of the bytes stops the loop; this line
        // yields m04h, LOGIN, testuser and test()u"ser.
        Vector commands = this.readSubCommands(bytes, 'x');
        System.out.println("Orginal: " + testStr + "\n");
        if (commands != null) {
            int len = commands.size();
            for (int i = 0; i < len; i++)
                System.out.println("#" + i + ": " + commands.get(i));
        }
    }

    private Vector readSubCommands(byte[] bytes, char endSign) {
        Vector commands = new Vector();
        int len = bytes.length;

        boolean ignoreBlanks = false;
        boolean writeEmptyString = false;
        boolean inQuotes = false;
        StringBuffer token = new StringBuffer();

        while (bPos < len) {

            // A token ends at an unquoted blank, or at the last byte unless that byte closes a
            // nested call.
            if (((bPos == (len - 1)) && ((endSign == 'x') || (bytes[bPos] != endSign)))
                    || ((bytes[bPos] == ' ') && (!ignoreBlanks))) {

                // A closing quote on the last byte is dropped instead of appended.
                if (bPos == (len - 1) && bytes[bPos] != '\"') {
                    token.append((char) bytes[bPos]);
                }
                // writeEmptyString keeps a quoted empty string as an empty token.
                if ((token.toString().length() > 0) || (writeEmptyString)) {
                    commands.addElement(token.toString());
                    writeEmptyString = false;
                }
                token = new StringBuffer();
                bPos++;
            } else if ((bytes[bPos] == '(') && (!inQuotes)) {
                if (token.toString().length() > 0) {
                    commands.addElement(token.toString());
                }
                token = new StringBuffer();
                bPos++;
                Vector subCommands = this.readSubCommands(bytes, ')');
                commands.addElement(subCommands);
            } else if ((bytes[bPos] == '[') && (!inQuotes)) {
                if (token.toString().length() > 0) {
                    commands.addElement(token.toString());
                }
                token = new StringBuffer();
                bPos++;
                Vector subCommands = this.readSubCommands(bytes, ']');
                commands.addElement(subCommands);
            } else if (bytes[bPos] == '\"') {
                ignoreBlanks = !ignoreBlanks;
                inQuotes = !inQuotes;
                bPos++;
                writeEmptyString = true;
            } else if (bytes[bPos] == '\\' && (inQuotes)) {
                // Inside quotes the byte after a backslash is copied literally, so an escaped
                // quote does not end the string.
                token.append((char) bytes[++bPos]);
                bPos++;
            } else if ((endSign != 'x') && (bytes[bPos] == endSign) && (!inQuotes)) {
                if (token.toString().length() > 0) {
                    commands.addElement(token.toString());
                }
                token = new StringBuffer();
                bPos++;
                break;
            } else {
                token.append((char) bytes[bPos]);
                bPos++;
            }
        }
        return commands;
    }

    public static void main(String[] args) {
        TestCommandParser tcp = new TestCommandParser();
        tcp.test();
    }
}
