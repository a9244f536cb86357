/*
 * Walks a directory tree for .jsp files and replaces the header comment at the top of each one
 * with a fixed license comment, keeping any descriptive lines of the old header inside it. start
 * collects the files through the recursive getFiles and hands each one to replaceComment, then
 * writes the shared logBuffer to a log file. replaceComment passes the lines it kept to
 * logOldComment, which fills logBuffer and logCounter. The static doWrite flag decides whether
 * files are overwritten or the result is only printed to standard output.
 */
package valdator.tools.codeformater;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class JspCodeFormater
{

    /**
     * Root directory that start searches.
     */
    private String startPath = null;

    /**
     * Holds one framed block for each file whose old header kept at least one line; it is written
     * out at the end of start.
     */
    private StringBuffer logBuffer = new StringBuffer();

    /**
     * Counts the files that added a block to logBuffer, so it can be smaller than the file count
     * printed to the console.
     */
    private long logCounter = 0;

    /**
     * Static, so the last constructed instance sets it for every instance; false means a dry run
     * that prints the new content instead of writing it.
     */
    private static boolean doWrite = false;

    /**
     * License header that opens every rewritten file; it opens a JSP comment that endComment
     * closes later, so the kept old-comment lines can sit between the two.
     */
    private String newComment = "<%--\r\n" +
                                "/*\r\n" +
                                " * Copyright (C) 2008  Acme Widgets Inc.\r\n" +
                                " *\r\n" +
                                " * This file is part of Acme Suite\r\n" +
                                " *\r\n" +
                                " * This program is free software; you can redistribute it and/or\r\n" +
                                " * modify it under the terms of the GNU General Public License\r\n" +
                                " * as published by the Free Software Foundation; version 2\r\n" +
                                " *\r\n" +
                                " * This program is distributed in the hope that it will be useful,\r\n" +
                                " * but WITHOUT ANY WARRANTY; without even the implied warranty of\r\n" +
                                " * MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the\r\n" +
                                " * GNU General Public License for more details.\r\n" +
                                " *\r\n" +
                                " * You should have received a copy of the GNU General Public License\r\n" +
                                " * along with this program; if not, write to the Free Software\r\n" +
                                " * Foundation, Inc., 51 Franklin Street, Fifth Floor, Boston, MA 02110-1301, USA.\r\n" +
                                " */\r\n";

    /**
     * Wrapper placed around the kept old header lines, used only when at least one line was kept.
     */
    private String startOldComment = "\r\n/**\r\n";

    private String endOldComment = " */\r\n";

    /**
     * Closes the JSP comment opened by newComment and leaves one blank line before the first
     * original content line.
     */
    private String endComment = "--%>\r\n\r\n";

    public JspCodeFormater(String startPath, boolean doWrite)
    {

        this.startPath = startPath;
        JspCodeFormater.doWrite = doWrite;
    }

    /**
     * An exception from any one file ends the loop, so later files are not processed and no log is
     * written.
     */
    public void start() throws Exception
    {

        File startDir = new File(this.startPath);

        // String.matches needs the whole name to match, so only names ending in lowercase .jsp are
        // taken and a name ending in .JSP is skipped.
        ArrayList files = this.getFiles(startDir, ".*\\.jsp");

        if (files != null)
        {
            int fLen = files.size();

            for (int i = 0; i < fLen; i++)
            {
                this.replaceComment((File)files.get(i));
            }

            // fLen counts every processed file, while the count written to the log is logCounter,
            // which counts only files with kept comment lines.
            System.out.println("Number of files: " + fLen + "\n\n");

            // FileWriter truncates this file, so each run replaces the previous log.
            File logFile = new File("c:\\JspCodeFormater.log");

            BufferedWriter logWriter = null;

            try
            {
                logWriter = new BufferedWriter(new FileWriter(logFile));
                logWriter.write(this.logBuffer.toString());
                logWriter.write("\r\n\r\n");
                logWriter.write("==================================================================\r\n");
                logWriter.write("Number of files: " + this.logCounter + "\r\n");
                logWriter.write("==================================================================");
            }
            finally
            {
                if (logWriter != null)
                {
                    logWriter.close();
                }
            }
        }
    }

    /**
     * Depth-first search that adds each subdirectory's results in place of that entry, in the
     * order listFiles returns them. It throws if the given path is not a directory, and a
     * directory that cannot be listed contributes nothing.
     */
    private ArrayList getFiles(File startDir, String regExp) throws Exception
    {

        ArrayList allFiles = new ArrayList();

        if (startDir.isDirectory())
        {
            File files[] = startDir.listFiles();

            if (files != null)
            {
                int fLen = files.length;

                for (int i = 0; i < fLen; i++)
                {
                    if (files[i].isDirectory())
                    {
                        allFiles.addAll(this.getFiles(files[i], regExp));
                    }
                    else
                    {
                        String fileName = files[i].getName();

                        if (fileName.matches(regExp))
                        {
                            allFiles.add(files[i]);
                        }
                    }
                }
            }

            return allFiles;
        }
        else
        {
            throw new Exception("Is not a directory: " + this.startPath);
        }
    }

    private void replaceComment(File file) throws Exception
    {

        StringBuffer newFileContent = new StringBuffer();

        String oldComment = "";

        BufferedReader reader = null;

        try
        {
            String fileName = file.getName();

            reader = new BufferedReader(new FileReader(file));

            // Becomes true at the first content line and is never reset, so later lines are copied
            // unchanged even if they look like header lines.
            boolean append = false;

            boolean commentAppended = false;

            String fileLine = null;

            while ((fileLine = reader.readLine()) != null)
            {
                // A content line is a taglib, page import or page contentType directive, a bare
                // <html> in any case, a jsp:root element, or any other line starting with <%,
                // except a JSP comment opener or a lone <%.
                if (!append && (fileLine.trim().indexOf("<%@ taglib uri=") != -1
                                || fileLine.trim().indexOf("<%@ page import=") != -1
                                || fileLine.trim().indexOf("<%@ page contentType=") != -1
                                || fileLine.trim().equalsIgnoreCase("<html>") || fileLine.trim().indexOf("<jsp:root") != -1
                                || (fileLine.trim().startsWith("<%") && !fileLine.trim().startsWith("<%--")
                                    && !fileLine.trim().equals("<%"))))
                {
                    append = true;
                }
                else if (!append && fileLine.trim().indexOf("<%@ taglib uri=") == -1
                         && fileLine.trim().indexOf("<%@ page import=") == -1
                         && fileLine.trim().indexOf("<%@ page contentType=") == -1
                         && !fileLine.trim().equalsIgnoreCase("<html>")
                         && fileLine.trim().indexOf("<jsp:root") == -1)
                {

                    // Reached only for lines before the first content line; the trimmed copy is
                    // used only for matching, while the untrimmed line is the one that is kept.
                    String line = fileLine.trim();

                    if (line.length() > 0
                        && !line.equals("/**")
                        && !line.equals("/*")
                        && !line.equals("*")
                        && !line.equals("*/")
                        && !line.equals("<%--")
                        && !line.equals("--%>")
                        && !line.equals("<%")
                        && !line.equals("%>")
                        && line.indexOf("* Created on ") == -1
                        && !line.equals("* " + fileName)
                        && !line.startsWith("* @(#)")
                        && !line.matches("\\* [a-zA-Z0-9_-]\\.java")
                        && !line.matches("\\* Copyright 1999-[0-9]{4} Acme Widgets Inc., All Rights Reserved."))
                    {

                        oldComment += fileLine + "\r\n";
                    }
                }

                if (append)
                {
                    // Runs once, just before the first content line is copied, so the new header
                    // always sits above it.
                    if (!commentAppended)
                    {
                        newFileContent.append(this.newComment);

                        if (oldComment.length() > 0)
                        {
                            newFileContent.append(this.startOldComment);
                            newFileContent.append(oldComment);
                            newFileContent.append(this.endOldComment);
                        }

                        newFileContent.append(this.endComment);

                        commentAppended = true;
                    }

                    // Every copied line ends in \r\n whatever endings the file had, and the old
                    // header lines never reach the output.
                    newFileContent.append(fileLine + "\r\n");
                }
            }

            // Without a content line nothing is written, and the exception stops start for all
            // remaining files.
            if (!append)
            {
                throw new Exception("No 'taglib' or 'page' marker found in file " + file.getAbsolutePath());
            }
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }

        System.out.println(file.getAbsolutePath() + "\n");

        // Reading has already finished and the whole new content is in memory, which is why
        // FileWriter can truncate the same file here.
        if (doWrite)
        {
            BufferedWriter writer = null;

            try
            {
                writer = new BufferedWriter(new FileWriter(file));

                writer.write(newFileContent.toString());
            }
            finally
            {
                if (writer != null)
                {
                    writer.close();
                }
            }
        }
        else
        {
            // Dry run: prints the rewritten content so it can be checked before running again with
            // writing turned on.
            System.out.println(newFileContent.toString());

            System.out.println("\n");
        }

        // Called in both modes, after the write, so a failed write leaves out the log entry for
        // this file.
        this.logOldComment(oldComment, file.getName(), file.getAbsolutePath());
    }

    /**
     * Runs the same line filter again on the kept comment; if any line remains, it adds a framed
     * block with the file path to logBuffer and counts the file.
     */
    private void logOldComment(String oldComment, String fileName, String path) throws Exception
    {

        if (oldComment != null && oldComment.length() > 0)
        {
            String logString = "";

            // split drops trailing empty strings, so the final \r\n of oldComment produces no
            // empty line.
            String lines[] = oldComment.split("\r\n");

            if (lines != null)
            {
                int lenLines = lines.length;

                for (int i = 0; i < lenLines; i++)
                {
                    String line = lines[i].trim();

                    if (line.length() > 0
                        && !line.equals("/**")
                        && !line.equals("/*")
                        && !line.equals("*")
                        && !line.equals("*/")
                        && !line.equals("<%--")
                        && !line.equals("--%>")
                        && !line.equals("<%")
                        && !line.equals("%>")
                        && line.indexOf("* Created on ") == -1
                        && !line.equals("* " + fileName)
                        && !line.startsWith("* @(#)")
                        && !line.matches("\\* [a-zA-Z0-9_-]\\.java")
                        && !line.matches("\\* Copyright 1999-[0-9]{4} Acme Widgets Inc., All Rights Reserved."))
                    {

                        logString += lines[i] + "\r\n";
                    }
                }
            }

            if (logString.length() > 0)
            {
                this.logCounter++;

                this.logBuffer.append("==================================================================");
                this.logBuffer.append("\r\n");
                this.logBuffer.append("File: " + path + "\r\n\r\n");
                this.logBuffer.append(logString);
                this.logBuffer.append("==================================================================");
                this.logBuffer.append("\r\n\r\n\r\n");
            }
        }
    }

    /**
     * Expects the start directory and a write flag; the flag is true only for the text true in any
     * letter case, and any other text gives a dry run. Missing arguments throw before the try
     * block and are not caught.
     */
    public static void main(String[] args)
    {

        String startPath = args[0];
        boolean doWrite = new Boolean(args[1]).booleanValue();

        try
        {
            JspCodeFormater codeFormater = new JspCodeFormater(startPath, doWrite);
            codeFormater.start();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
}
