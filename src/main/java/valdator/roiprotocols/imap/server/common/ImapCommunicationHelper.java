/*
 * Handles one IMAP client connection. It reads command lines byte by byte, splits them into tokens
 * and nested lists, saves announced literals into temp files, and returns an
 * ImapCommandRequestBean holding the tag, command, UID flag and parameters. Responses go out
 * through send, as text through the writer or, for File entries, as raw bytes copied to the output
 * stream, after which the file is deleted. startTLS layers a server-mode SSL socket over the plain
 * one and replaces inputStream, outputStream and writer, so later reads and writes go through TLS.
 * The tokenizer's position, bPos, is instance state shared by its recursive calls and reset for
 * each line by readCommand, so one helper cannot parse two commands at the same time.
 */
package valdator.roiprotocols.imap.server.common;

import valdator.commons.utils.TempFile;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class ImapCommunicationHelper
{
    /**
     * The plain socket from the constructor; getClientIpAddress and close keep using it even after
     * startTLS.
     */
    private Socket socket = null;

    /**
     * Set only by startTLS; its streams then replace the plain ones below.
     */
    private SSLSocket sslSocket = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    /**
     * Encodes text with the platform default charset and is rebuilt whenever outputStream is
     * replaced, so text and raw file bytes reach the same stream.
     */
    private BufferedWriter writer = null;

    /**
     * Used only as the prefix of log lines.
     */
    private long connectionId = -1;

    /**
     * Byte cursor into the line being tokenized; a nested readSubCommands call advances it, and
     * the caller continues from where the inner list stopped.
     */
    private int bPos = 0;

    private static Logger logger = Logger.getLogger(ImapCommunicationHelper.class);

    public ImapCommunicationHelper(Socket socket, long connectionId) throws Exception
    {
        super();
        this.socket = socket;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        this.connectionId = connectionId;
        this.writer = new BufferedWriter(new OutputStreamWriter(this.outputStream));
    }

    /**
     * Builds the TLS layer over the existing connection with autoClose true, so closing the SSL
     * side also closes the plain socket. No handshake is started here; with JSSE it begins on the
     * first read or write. Because send flushes after every message, the writer being replaced
     * holds no pending text.
     */
    public void startTLS() throws Exception
    {
        // create the SSL factory
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        // create a Socket used for the connection using an existent socket
        this.sslSocket = (SSLSocket) factory.createSocket(this.socket, this.socket.getInetAddress().getHostName(), this.socket.getPort(), true);
        // Server mode makes this side answer the client's handshake, using the default SSL
        // context's keys.
        this.sslSocket.setUseClientMode(false);

        this.inputStream = this.sslSocket.getInputStream();
        this.outputStream = this.sslSocket.getOutputStream();

        // A new writer is needed because the old one still wraps the plain output stream.
        this.writer = new BufferedWriter(new OutputStreamWriter(this.outputStream));
    }

    /**
     * Flushes at once, so raw file bytes that the list variant writes afterwards to outputStream
     * follow this text in order.
     */
    public void send(String msg) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("IMAP #" + this.connectionId + " << " + msg);
        }
        this.writer.write(msg);
        this.writer.flush();
    }

    /**
     * Sends the parts in list order: StringBuffer entries as text and File entries as raw bytes;
     * entries of any other type are skipped silently.
     */
    public void send(ArrayList responseList) throws Exception
    {
        int len = responseList.size();
        for (int i = 0; i < len; i++)
        {
            Object responseObj = responseList.get(i);
            if (responseObj instanceof StringBuffer)
            {
                send(((StringBuffer) responseObj).toString());
            }
            else if (responseObj instanceof File)
            {
                File literalFile = null;
                FileInputStream fis = null;
                try
                {
                    literalFile = (File) responseObj;
                    fis = new FileInputStream(literalFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    // Copies in 1024-byte chunks until read reports end of file.
                    while ((read = fis.read(buffer)) > 0)
                    {
                        this.outputStream.write(buffer, 0, read);
                    }
                }
                finally
                {
                    try
                    {
                        fis.close();
                    }
                    catch (Exception e2)
                    {
                    }
                    // Deletion is attempted in the finally block whether or not copying succeeded,
                    // so a File entry can be sent only once.
                    try
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("IMAP #" + this.connectionId + " Deleting temp file: " + literalFile.getAbsolutePath());
                        }
                        literalFile.delete();
                    }
                    catch (Exception delExc)
                    {
                    }

                }
            }
        }
    }

    /**
     * Builds the tagged completion line from the tag, status, an optional [code], UID for UID
     * commands, the command, the message and, when time is positive, the elapsed time. Example:
     * tag a1, status OK, no code, UID FETCH, message done and time 12 give a1 OK UID FETCH done
     * (12 ms) followed by CRLF.
     */
    public void sendStatusResponse(ImapCommandRequestBean requestBean, ImapCommandResponseBean responseBean, long time) throws Exception
    {
        StringBuffer response = new StringBuffer();
        response.append(requestBean.getSequence());
        response.append(" ");
        response.append(responseBean.getStatus());
        response.append(" ");
        if (responseBean.getCode() != null)
        {
            response.append("[");
            response.append(responseBean.getCode());
            response.append("] ");
        }
        if (requestBean.getIsUidCommand())
        {
            response.append("UID ");
        }
        response.append(requestBean.getCommand());
        response.append(" ");
        response.append(responseBean.getMessage());
        // A time of zero or less leaves out the duration.
        if (time > 0)
        {
            response.append(" (");
            response.append(time);
            response.append(" ms)");
        }
        response.append("\r\n");

        send(response.toString());
    }

    /**
     * Reads from the plain socket and falls back to unknown when the address cannot be obtained.
     */
    public String getClientIpAddress()
    {
        String ip = "unknown";
        try
        {
            ip = this.socket.getInetAddress().getHostAddress();
        }
        catch (Exception e)
        {
        }
        return ip;
    }

    /**
     * Reads one byte at a time straight from inputStream instead of through a buffered reader, so
     * the literal bytes that follow a line are still in the stream for readLiteralToFile. Each
     * byte becomes the char with the same value, and readCommand's getBytes with ISO-8859-1 turns
     * these back into the original bytes.
     */
    public String readLine() throws IOException
    {
        int ob;
        char oneByte;
        boolean wasCR = false;
        String line = "";
        while (true)
        {
            ob = this.inputStream.read();
            // End of stream before any character signals that the client is gone; after some
            // characters the partial line is returned instead.
            if (ob == -1 && line.length() == 0)
            {
                throw new java.net.SocketException();
            }
            else if (ob == -1)
            {
                return line;
            }

            oneByte = (char) ob;

            // Only CR followed by LF ends the line. Every CR is dropped, and a lone LF is kept as
            // part of the line.
            if (oneByte == '\n' && wasCR)
            {
                break;
            }
            else if (oneByte == '\r')
            {
                wasCR = true;
            }
            else
            {
                wasCR = false;
                line += oneByte;
            }
        }

        return line;
    }

    /**
     * Reads one command, which spans several lines when it contains literals, and returns null
     * when the first line is blank.
     */
    public ImapCommandRequestBean readCommand() throws Exception
    {
        ArrayList logList = new ArrayList();
        ImapCommandRequestBean commandRespBean = null;
        try
        {
            ArrayList commands = new ArrayList();
            String line = readLine();
            // The loop goes on only after a literal; a line with no trailing announcement ends the
            // command, and so does a blank continuation line.
            while (line != null && line.trim().length() > 0)
            {
                if (logger.isDebugEnabled())
                {
                    logList.add(line);
                }

                // line ends with a literal announcement like {123} or {123+}
                Pattern p = Pattern.compile(".*( \\{(\\d+)(\\+?)\\})$");
                Matcher m = p.matcher(line);
                int literalLength = 0;
                boolean isLiteralPlus = false;
                boolean isLiteral = m.matches();
                if (isLiteral)
                {
                    literalLength = new Integer(m.group(2)).intValue();
                    // A trailing plus marks a literal that the client sends without waiting for a
                    // continuation response.
                    isLiteralPlus = m.group(3).equals("+");
                    // Group 1 holds the announcement with its leading space, so cutting its length
                    // leaves the text before it; for example a LOGIN {5} leaves a LOGIN, with
                    // length 5 and no plus.
                    line = line.substring(0, line.length() - m.group(1).length());
                }

                byte[] bytes = line.getBytes("ISO-8859-1");
                // Each line is tokenized from its first byte, and its tokens are appended after
                // the File of the preceding literal.
                this.bPos = 0;
                ArrayList newCommands = readSubCommands(bytes, 'x');

                commands.addAll(newCommands);

                if (isLiteral)
                {
                    // The literal becomes a File parameter at its place among the tokens; the next
                    // line carries the rest of the command after the literal bytes.
                    commands.add(readLiteralToFile(literalLength, isLiteralPlus));
                    line = readLine();
                }
                else
                {
                    line = null;
                }
            }

            // The first token is the tag. Example: a1 UID FETCH 1:5 (FLAGS BODY[HEADER]) gives tag
            // a1, UID true, command FETCH, and the parameters 1:5 and the list FLAGS, BODY,
            // [HEADER].
            if (commands.size() > 0)
            {
                String command = null;
                boolean uid = false;
                String commandSeq = (String) commands.get(0);
                if (commandSeq == null)
                {
                    commandSeq = "*";
                }
                else if (commandSeq.equalsIgnoreCase("DONE"))
                {
                    command = commandSeq;
                    commandSeq = "*";
                    commands.remove(0);
                }
                else
                {
                    commands.remove(0);
                    if (commands.size() > 0)
                    {
                        command = (String) commands.get(0);
                        commands.remove(0);
                        // After UID the next token is the real command; a UID with nothing after
                        // it leaves the command null.
                        if (command.equalsIgnoreCase("UID"))
                        {
                            uid = true;
                            if (commands.size() > 0)
                            {
                                command = (String) commands.get(0);
                                commands.remove(0);
                            }
                            else
                            {
                                command = null;
                            }
                        }
                    }
                }

                commandRespBean = new ImapCommandRequestBean();
                commandRespBean.setSequence(commandSeq);
                commandRespBean.setCommand(command);
                // The remaining tokens, which are Strings, nested lists and Files, become the
                // parameters in their original order.
                commandRespBean.setParameters(commands);
                commandRespBean.setIsUidCommand(uid);
            }
        }
        finally
        {
            if (logger.isDebugEnabled() && commandRespBean != null && commandRespBean.getCommand() != null)
            {
                // LOGIN and AUTHENTICATE lines are never logged verbatim, only their count, so
                // credentials do not reach the debug log.
                if (commandRespBean.getCommand().equalsIgnoreCase("AUTHENTICATE") || commandRespBean.getCommand().equalsIgnoreCase("LOGIN"))
                {
                    if (logList != null)
                    {
                        logger.debug("IMAP #" + this.connectionId + " >> This was a " + commandRespBean.getCommand() + " command with " + logList.size() + " line(s)");
                    }
                    else
                    {
                        logger.debug("IMAP #" + this.connectionId + " >> no command");
                    }
                }
                else
                {
                    int len = logList.size();
                    for (int i = 0; i < len; i++)
                    {
                        logger.debug("IMAP #" + this.connectionId + " >> " + logList.get(i));
                    }
                }
            }
        }
        return commandRespBean;
    }

    public String getStringFromParameter(ImapCommandRequestBean commandBean, int parameterPos) throws Exception
    {
        // Files are read as US-ASCII unless a charset is given.
        return getStringFromParameter(commandBean, parameterPos, "US-ASCII");
    }

    public String getStringFromParameter(ImapCommandRequestBean commandBean, int parameterPos, String charSetForFile) throws Exception
    {
        Object parameter = commandBean.getParameters().get(parameterPos);
        return getStringFromParameter(parameter, charSetForFile);
    }

    /**
     * A String comes back unchanged. A File literal is read in the given charset and its lines are
     * joined with nothing between them, so line breaks are lost. The file is then deleted, so it
     * can be read only once. Lists and null yield null.
     */
    public String getStringFromParameter(Object parameter, String charSetForFile) throws Exception
    {
        if (parameter instanceof String)
        {
            return (String) parameter;
        }
        else if (parameter instanceof File)
        {
            File f = (File) parameter;
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), charSetForFile));
                StringBuffer content = new StringBuffer();
                String line = null;
                while ((line = br.readLine()) != null)
                {
                    content.append(line);
                }
                return content.toString();
            }
            finally
            {
                try
                {
                    br.close();
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("IMAP #" + this.connectionId + " Deleting temp file: " + f.getAbsolutePath());
                    }
                    f.delete();
                }
                catch (Exception delExc)
                {
                    logger.error("IMAP #" + this.connectionId + " Error deleting temp file: " + f.getAbsolutePath(), delExc);
                }
            }
        }
        return null;
    }

    public void close()
    {
        // Each close is attempted on its own and its failure ignored, so the socket is still
        // closed when a stream close throws.
        try
        {
            this.inputStream.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            this.writer.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            this.outputStream.close();
        }
        catch (Exception e)
        {
        }
        try
        {
            this.socket.close();
        }
        catch (Exception e)
        {
        }
    }

    // private

    private ArrayList readSubCommands(byte[] bytes, char endSign)
    {
        // Tokenizes bytes from bPos onward. Blanks outside quotes separate tokens. ( and [ open a
        // nested list that is parsed recursively up to the matching ) or ]. An endSign of x marks
        // the top level, which runs to the end of the line. Example: inside a parenthesis, FLAGS
        // BODY[HEADER]) yields FLAGS, BODY and the list HEADER, and leaves bPos just after the ).
        ArrayList commands = new ArrayList();
        int len = bytes.length;
        boolean ignoreBlanks = false;
        boolean writeEmptyString = false;
        boolean inQuotes = false;

        StringBuffer token = new StringBuffer();
        while (this.bPos < len)
        {
            // The last byte ends the current token unless it is this level's closing sign, which
            // the endSign branch handles; outside quotes a blank also ends a token.
            if (((this.bPos == (len - 1) && (endSign == 'x' || bytes[this.bPos] != endSign)) || ((bytes[this.bPos] == 32) && !ignoreBlanks)))
            {
                // The last byte is kept as text unless it is a closing quote.
                if (this.bPos == (len - 1) && bytes[this.bPos] != 34)
                {
                    token.append((char) bytes[this.bPos]);
                }
                // writeEmptyString, set by a quote, lets a quoted empty string such as "" still
                // produce an empty token.
                if (token.toString().length() > 0 || writeEmptyString)
                {
                    commands.add(decodeToken(token));
                    writeEmptyString = false;
                }
                // skip blank character
                token = new StringBuffer();
                this.bPos++;
            }
            else if (bytes[this.bPos] == 40 && !inQuotes) // '('
            {
                if (token.toString().length() > 0)
                {
                    commands.add(decodeToken(token));
                }
                token = new StringBuffer();
                this.bPos++;
                ArrayList subCommands = readSubCommands(bytes, ')');
                commands.add(subCommands);
            }
            else if (bytes[this.bPos] == 91 && !inQuotes) // '['
            {
                if (token.toString().length() > 0)
                {
                    commands.add(decodeToken(token));
                }
                token = new StringBuffer();
                this.bPos++;
                ArrayList subCommands = readSubCommands(bytes, ']');
                commands.add(subCommands);
            }
            else if (bytes[this.bPos] == 34) // '"'
            {
                // Quote characters are not kept; they toggle quoted mode, in which blanks,
                // parentheses and brackets are ordinary text.
                ignoreBlanks = !ignoreBlanks;
                inQuotes = !inQuotes;
                this.bPos++;
                writeEmptyString = true;
            }
            else if (bytes[this.bPos] == 92 && inQuotes)
            // '\'
            {
                // Inside quotes a backslash takes the next byte literally, so \" puts a quote
                // character into the token.
                token.append((char) bytes[++this.bPos]);
                this.bPos++;
            }
            else if (endSign != 'x' && bytes[this.bPos] == endSign && !inQuotes)
            {
                if (token.toString().length() > 0)
                {
                    commands.add(decodeToken(token));
                }
                token = new StringBuffer();
                // skip end character
                this.bPos++;
                break;
            }
            else
            {
                token.append((char) bytes[this.bPos]);
                this.bPos++;
            }
        }

        return commands;
    }

    /**
     * Token chars hold raw byte values, so they are turned back into bytes and decoded as UTF-8;
     * for example the chars 0xC3 0xA4 become ä. Every Java platform supports UTF-8, so the
     * fallback is not expected to run.
     */
    private static String decodeToken(StringBuffer token)
    {
        byte[] raw = new byte[token.length()];
        for (int i = 0; i < raw.length; i++)
        {
            raw[i] = (byte) token.charAt(i);
        }
        try
        {
            return new String(raw, "UTF-8");
        }
        catch (IOException e)
        {
            return token.toString();
        }
    }

    private File readLiteralToFile(int literalLength, boolean isLiteralPlus) throws Exception
    {
        File tempFile = null;
        FileOutputStream fos = null;
        // For a synchronizing literal the client waits for the + continuation before sending, so
        // it is sent first; with the plus form the bytes are already on their way.
        if (!isLiteralPlus)
        {
            send("+ OK\r\n");
        }
        try
        {
            tempFile = TempFile.createTempFile(3600000L);
            if (logger.isDebugEnabled())
            {
                logger.debug("IMAP #" + this.connectionId + " New temp file: " + tempFile.getAbsolutePath());
            }
            fos = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int toRead = 0;
            int wholeRead = 0;
            // Reads exactly literalLength bytes at up to 1024 per call and adds short reads into
            // the total; for example 2500 bytes need at least three reads, of 1024, 1024 and 452.
            // A length of 0 reads nothing and returns an empty file.
            do
            {
                toRead = 1024;
                if (wholeRead + toRead > literalLength)
                {
                    toRead = literalLength - wholeRead;
                }
                int read = 0;
                if (toRead > 0)
                {
                    read = this.inputStream.read(buffer, 0, toRead);
                    fos.write(buffer, 0, read);
                }
                wholeRead += read;
            } while (wholeRead < literalLength);
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
        return tempFile;
    }
}
