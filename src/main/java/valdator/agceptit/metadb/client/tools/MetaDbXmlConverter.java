/*
 * Converts a pipe-indented definition text into an XML ObjectList of MetaDb create, update, link
 * and delete commands. Each meaningful line has leading '|' characters for depth, then a name
 * ("key=value" for entries), a space and a one-letter type in parentheses such as "(G)". A string,
 * a single file and every .def file in a directory all end in convertSingle(List). That method
 * resets the xml buffer, echoes the source into an XML comment and lets the recursive parseLine
 * walk the lines, calling makeXml to append each object. inFile, outFile and xml are instance
 * state shared by these calls.
 */
package valdator.agceptit.metadb.client.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class MetaDbXmlConverter {

  /**
   * Source path read by convertSingle(); set by the two-argument constructor or, for each file in
   * turn, by convert().
   */
  private String inFile = null;
  /**
   * Target path; when null, convertSingle(List) only returns the XML and writes no file.
   */
  private String outFile = null;
  private String inDir = null;
  /**
   * Output buffer appended to by makeXml; replaced at the start of every convertSingle(List), so
   * each result holds one conversion only.
   */
  private StringBuffer xml = null;

  /**
   * Root folder that prefixes top-level paths and absolute link targets.
   */
  private String startPath = "/valdator/ngos/MetaDb";

  public MetaDbXmlConverter(String inFile, String outFile) {
    this.inFile = inFile;
    this.outFile = outFile;
  }
  
  /**
   * Directory mode: only convert() reads inDir, and the file fields stay null until it fills them.
   */
  public MetaDbXmlConverter(String inDir) {
    this.inDir = inDir;
  }

  public MetaDbXmlConverter() {
  }

  
  
  /**
   * convert all .def files in the input directory 
   */
  public void convert() {
    // A non-directory inDir produces no output, and any exception outside a single file's
    // conversion, such as from a null inDir, is swallowed by the outer catch.
    try {
    File f = new File(inDir);
    if (f.isDirectory()) {
      System.out.println("This is a directory. Scanning for .def files...\n");
      // The filter matches the suffix case-insensitively, so "A.DEF" is picked too; listFiles
      // returns null on an I/O error, which the next check handles.
      File[] defFiles = f.listFiles(new Filter(".def"));
      if (defFiles != null && defFiles.length > 0) {
        int fileLen = defFiles.length;
        for (int i=0; i<fileLen; i++) {
          inFile = defFiles[i].getCanonicalPath();
          outFile = inFile.substring(0, inFile.lastIndexOf('.')) + ".xml";
          System.out.println("\n\nConverting " + inFile);
          // A failing file is reported and skipped so the remaining files are still converted.
          try {
            convertSingle();
          } catch (Exception ex) {
            System.err.println("Conversion of " + inFile + " failed: " + ex);
          }
          // Cleared so later calls do not reuse the last file's paths.
          inFile = null;
          outFile = null;
        }
      }  
    }
    } catch (Exception ex) {
      // errors are ignored
    }
  }
  
  
  /**
   * convert the given def 
   * @return xml string
   */  
  public String convert(String def) throws Exception {
    // The alternation tries "\n" and "\r" before the two-character forms, so a "\r\n" pair splits
    // twice and leaves an empty line, which parseLine skips as too short. Whether a file is
    // written still depends on the current outFile.
    return convertSingle(Arrays.asList(def.split("\n|\r|\n\r|\r\n")));
  }
  
  
  /**
   * convert the file set by inFile into xml output
   * @return xml string
   */
  public String convertSingle() throws Exception {
    
    List<String> lines = new ArrayList<>();
    // Read as UTF-8 whatever the platform default; readLine strips terminators, so these lines
    // match those from convert(String).
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), "UTF-8"))) {
       String line;
       while ((line = br.readLine()) != null) {
           lines.add(line);
       }
    }
    
    return convertSingle(lines);
  }

    /**
     * convert the given def lines into xml output
     *
     * @return xml string
     */
    private String convertSingle(List<String> lines) throws Exception {

        xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<ObjectList>\n\n");

        // The whole source is echoed inside an XML comment; "--" becomes ".." because a comment
        // may not contain a double hyphen, and the CDATA markers inside it are plain comment text.
        xml.append("<!--\n");
        xml.append("<![CDATA[\n");
        xml.append("Description\n\n");
        for (String line : lines) {
            xml.append(line.replace("--", "..") + "\n");
        }
        xml.append("\n");
        xml.append("]]>\n");
        xml.append("-->\n\n");

        // Top-level call at depth 0 with no "---" marker seen yet; its return value is not needed
        // because it consumes the whole list.
        parseLine(startPath, lines, 0, 0, false, false);

        xml.append("</ObjectList>\n");

        String xml = this.xml.toString();
        // Written as UTF-8 to match the declaration in the header.
        if (outFile != null) {
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(xml.getBytes("UTF-8"));
            fos.close();
        }

        System.out.println("Conversion finished");
        return xml;
    }
  
  
  /**
   * parses the def lines
   */
  private int parseLine(String fullPath, List<String> lines, int linePos, int colPos, boolean begin, boolean first) throws Exception {

    // Recursive descent from linePos: entries deeper than colPos are emitted and descended into,
    // while shallower or sibling entries end this frame and go back to the caller for
    // reprocessing. The return value is chosen so the caller's i++ lands on the first physical
    // line of the entry that ended this frame, or is len + 1 when input ran out, so every caller's
    // loop ends too.
    int len = lines.size();
    for (int i=linePos; i<len; i++) {
      String line = "";
      int count = 1;
      // A trailing backslash joins the next physical line and is replaced by a newline, so a value
      // keeps its line break; count records the physical lines used, e.g. 3 for two continuations.
      // A backslash on the very last line makes lines.get throw IndexOutOfBoundsException.
      while (true) {
        line += lines.get(i);
        if (line.endsWith("\\")) {
          line = line.substring(0, line.length()-1) + "\n";
          i++;
          count++;
        } else {
          break;
        }
      }
			
      System.err.println("Processing line: " + line );
      // Lines starting with '#' are comments.
      if (line.startsWith("#"))
        continue;
      
      // A "---" line sets begin and first for the rest of this frame: each later entry at this
      // level gets a delete first, and its children are parsed with begin set but first false, so
      // they get none.
      if (line.startsWith("---")) {
        begin = true;
        first = true;
        continue;
      }
      
      if (line.length() > 1) {
        // Leading '|' characters give the depth; a byte count serves as a char index because
        // counting stops at the first byte that is not '|', a one-byte character.
        byte[] bytes = line.getBytes();
        int pipeCount = 0;
        for (int j=0; j<bytes.length; j++) {
          char c = (char)bytes[j];
          if (c != '|')
            break;
          pipeCount++;
        }
        
        // Lines without ')' are ignored. For "||key=a b (E)": pipeCount 2, name "key=a b", cut at
        // the last space so values may contain spaces, and type "E", the character before the last
        // ')'. A line with no space makes substring throw.
        if (line.lastIndexOf(")") != -1) {
          String name = line.substring(pipeCount);
          name = name.substring(0, name.lastIndexOf(" "));
          String type = line.substring(line.lastIndexOf(")")-1, line.lastIndexOf(")"));
          if (pipeCount > colPos) {
            // Deeper entry: emit it under the current path, then parse its children one level
            // deeper under fullPath/name; the returned index resumes this loop at the line that
            // ended the children.
            makeXml(fullPath, name, type, begin, first);
            i = parseLine(fullPath + "/" + name, lines, i+1, colPos+1, begin, false);
            
          } else if (pipeCount < colPos) {
            // A shallower entry closes this frame; i - count plus the caller's i++ points back at
            // this entry's first physical line. Example: a two-line entry ending at i = 7 returns
            // 5, and the caller continues at 6.
            return i - count;
             
          } else if (pipeCount == colPos && pipeCount != 0) {
            // A sibling of the entry that opened this frame is handed back too; the caller, one
            // level up, sees it as deeper and emits it there.
            return i - count;
             
          } else if (pipeCount == 0) {
            // Only in the top frame can a pipe-less line get here (elsewhere 0 < colPos returns).
            // It creates no object but extends the base path, so "Root (G)" puts later entries
            // under startPath/Root.
            fullPath = fullPath + "/" + name;
          } else {
            makeXml(fullPath, name, type, begin, first);
          }
        }
      }
    }

    return len + 1;
  }
  
  
  
  /**
   * creates the xml representation
   */
  private void makeXml(String fullPath, String name, String type, boolean begin, boolean first) throws Exception {
    // Non-begin mode only adds objects. Begin mode below may first emit a delete and otherwise
    // emits the same elements, except that its link update lacks NoErrorIfExist.
    if (!begin) {
      if (type.equals("B")) {
        xml.append("<MetaDbPropertyBundleObject>\n");
        xml.append("  <Name>" + name + "</Name>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyBundleObject>\n\n");
        
      } else if (type.equals("G")) {
        xml.append("<MetaDbPropertyGroupObject>\n");
        xml.append("  <Name>" + name + "</Name>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyGroupObject>\n\n");
        
      } else if (type.equals("C")) {
        // C, E and X names need an '=': the text before the first '=' is the entry name and the
        // rest the value, so "a=b=c" gives "a" and "b=c"; without '=' substring throws.
        String entryName = name.substring(0, name.indexOf("="));
        String value = name.substring(name.indexOf("=") + 1);
        xml.append("<MetaDbPropertyEntryObject>\n");
        xml.append("  <Name>" + entryName + "</Name>\n");
        xml.append("  <EntryDataType>4096</EntryDataType>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("  <Content><![CDATA[" + escapeCDATA(value) + "]]></Content>\n");
        xml.append("</MetaDbPropertyEntryObject>\n\n");
        
      } else if (type.equals("E") || type.equals("X")) {
        String entryName = name.substring(0, name.indexOf("="));
        String value = name.substring(name.indexOf("=") + 1);
        
        // X is always 8192. E becomes 64, emitted as a string array, when the value contains "||",
        // and 1 otherwise.
        int dataType = 1;
        if (type.equals("X")) 
          dataType = 8192;
        else if (value.indexOf("||") != -1) 
          dataType = 64;
        
        xml.append("<MetaDbPropertyEntryObject>\n");
        xml.append("  <Name>" + entryName + "</Name>\n");
        xml.append("  <EntryDataType>" + dataType + "</EntryDataType>\n");
        
        if (dataType == 1 || dataType == 8192) {
          // "\|" in a value is an escaped pipe, so "a\|b" is stored as "a|b".
          value = value.replaceAll("\\\\\\|", "|");
          xml.append("  <StringValue><![CDATA[" + escapeCDATA(value) + "]]></StringValue>\n");
        }
        
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyEntryObject>\n\n");
       
        if (dataType == 64) {
          // The split on "||" happens before unescaping, so "x||y\|z" yields x and "y|z". The
          // first update removes each element and the second inserts the same elements at position
          // 0.
          String[] values = value.split("\\|\\|");
          xml.append("<MetaDbPropertyEntryObject>\n");
          xml.append("  <Update>" + fullPath + "/" + entryName + "</Update>\n");
          xml.append("  <StringArrayValue>\n");
          int valueCount = values.length;
          for (int k=0; k<valueCount; k++) {
            // Unescaping in place also serves the insert loop below, which reuses this array.
            values[k] = values[k].replaceAll("\\\\\\|", "|"); 
            xml.append("    <RemoveArrayElement><![CDATA[" + escapeCDATA(values[k]) + "]]></RemoveArrayElement>\n");
          }
          xml.append("  </StringArrayValue>\n");
          xml.append("</MetaDbPropertyEntryObject>\n\n");
          
          xml.append("<MetaDbPropertyEntryObject>\n");
          xml.append("  <Update>" + fullPath + "/" + entryName + "</Update>\n\n");
          xml.append("  <StringArrayValue Position=\"0\">\n");
          valueCount = values.length;
          for (int k=0; k<valueCount; k++) {
            xml.append("    <InsertArrayElementAt><![CDATA[" + escapeCDATA(values[k]) + "]]></InsertArrayElementAt>\n");
          }
          xml.append("  </StringArrayValue>\n");
          xml.append("</MetaDbPropertyEntryObject>\n\n");
        }
        
      } else if (type.equals("L")) {
        // The target is resolved from name relative to the current folder, and the current folder
        // is emitted as LinkToFolder.
        String corrPath = buildCorrectPath(name, fullPath);
        xml.append("<MetaDbPropertyGroupObject>\n");
        xml.append("  <Update>" + corrPath + "</Update>\n");
        xml.append("  <LinkToFolder>" + fullPath + "</LinkToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyGroupObject>\n\n");
      }
    } else if (begin) {
      if (first) {
        String s = name;
        // For entries the delete path drops "=value", so "k=v (E)" under /p deletes /p/k; bundle,
        // group and link names are used whole.
        if (s.indexOf("=") != -1 && (type.equals("E") || type.equals("C") || type.equals("X"))) {
          s = s.substring(0, s.indexOf("="));
        }
        xml.append("<GlobalObject>\n");
        xml.append("  <Delete>" + fullPath + "/" + s + "</Delete>\n");
        xml.append("  <ParentFolderOfDeleteObject>" + fullPath + "</ParentFolderOfDeleteObject>\n");
        xml.append("  <DeleteIfExist/>\n");
        xml.append("  <DeleteAllReferencesFromThisObject/>\n");
        xml.append("</GlobalObject>\n\n");
      }
      
      if (type.equals("B")) {
        xml.append("<MetaDbPropertyBundleObject>\n");
        xml.append("  <Name>" + name + "</Name>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyBundleObject>\n\n");
        
      } else if (type.equals("G")) {
        xml.append("<MetaDbPropertyGroupObject>\n");
        xml.append("  <Name>" + name + "</Name>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyGroupObject>\n\n");
        
      } else if (type.equals("C")) {
        String entryName = name.substring(0, name.indexOf("="));
        String value = name.substring(name.indexOf("=") + 1);
        xml.append("<MetaDbPropertyEntryObject>\n");
        xml.append("  <Name>" + entryName + "</Name>\n");
        xml.append("  <EntryDataType>4096</EntryDataType>\n");
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("  <Content><![CDATA[" + escapeCDATA(value) + "]]></Content>\n");
        xml.append("</MetaDbPropertyEntryObject>\n\n");
        
      } else if (type.equals("E") || type.equals("X")) {
        String entryName = name.substring(0, name.indexOf("="));
        String value = name.substring(name.indexOf("=") + 1);
        
        int dataType = 1;
        if (type.equals("X")) 
          dataType = 8192;
        else if (value.indexOf("||") != -1) 
          dataType = 64;
        
        xml.append("<MetaDbPropertyEntryObject>\n");
        xml.append("  <Name>" + entryName + "</Name>\n");
        xml.append("  <EntryDataType>" + dataType + "</EntryDataType>\n");
        
        if (dataType == 1 || dataType == 8192) {
         value = value.replaceAll("\\\\\\|", "|");
         xml.append("  <StringValue><![CDATA[" + escapeCDATA(value) + "]]></StringValue>\n");
        }
        
        xml.append("  <AddToFolder>" + fullPath + "</AddToFolder>\n");
        xml.append("  <NoErrorIfExist/>\n");
        xml.append("</MetaDbPropertyEntryObject>\n\n");
        
        if (dataType == 64) {
          String[] values = value.split("\\|\\|");
          xml.append("<MetaDbPropertyEntryObject>\n");
          xml.append("  <Update>" + fullPath + "/" + entryName + "</Update>\n");
          xml.append("  <StringArrayValue>\n");
          int valueCount = values.length;
          for (int k=0; k<valueCount; k++) {
            values[k] = values[k].replaceAll("\\\\\\|", "|"); 
            xml.append("    <RemoveArrayElement><![CDATA[" + escapeCDATA(values[k]) + "]]></RemoveArrayElement>\n");
          }
          xml.append("  </StringArrayValue>\n");
          xml.append("</MetaDbPropertyEntryObject>\n\n");
          
          xml.append("<MetaDbPropertyEntryObject>\n");
          xml.append("  <Update>" + fullPath + "/" + entryName + "</Update>\n\n");
          xml.append("  <StringArrayValue Position=\"0\">\n");
          valueCount = values.length;
          for (int k=0; k<valueCount; k++) { 
            xml.append("    <InsertArrayElementAt><![CDATA[" + escapeCDATA(values[k]) + "]]></InsertArrayElementAt>\n");
          }
          xml.append("  </StringArrayValue>\n");
          xml.append("</MetaDbPropertyEntryObject>\n\n");
        }
        
      } else if (type.equals("L")) {
        String corrPath = buildCorrectPath(name, fullPath);
        xml.append("<MetaDbPropertyGroupObject>\n");
        xml.append("  <Update>" + corrPath + "</Update>\n");
        xml.append("  <LinkToFolder>" + fullPath + "</LinkToFolder>\n");
        xml.append("</MetaDbPropertyGroupObject>\n\n");
      }
    }
  }
  
  
  /**
   * builds the correct path in the case of a link entry
   */
  private String buildCorrectPath(String name, String fullPath) throws Exception {
    // Absolute names hang off startPath. Relative ones are applied segment by segment: ".." drops
    // the last segment and "." is ignored, so fullPath startPath/Root/A with "../B/c" gives
    // startPath/Root/B/c. Enough ".." to empty the path makes lastIndexOf return -1 and substring
    // throw.
    String actPath = fullPath;
    if (name.startsWith("/")) {
      actPath = startPath + name;
    } else {
      StringTokenizer st = new StringTokenizer(name, "/");
      while (st.hasMoreElements()) {
        String pathPiece = (String)st.nextElement();
        if (pathPiece.equals("..")) 
          actPath = actPath.substring(0, actPath.lastIndexOf("/"));
        else if (!pathPiece.equals(".")) 
          actPath += "/" + pathPiece;
      }
    }
    
    return actPath;
  }
  
  
  /**
   * escapes cdata strings
   */
  private String escapeCDATA(String value) {
    // "]]>" cannot appear inside CDATA, so it is split across two sections: "]]" ends the first
    // and ">" begins a new one.
    return value.replace("]]>", "]]]]><![CDATA[>");
  }
  
  
  /**
   * Accepts names ending with the pattern, ignoring case; dir is not used.
   */
  private class Filter implements FilenameFilter {
    private String pattern = "";
    
    public Filter(String pattern) {
      this.pattern = pattern;
    }
    
    @Override
    public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(pattern.toLowerCase());
    }
  }
  
  
  /**
   * command line entry point
   */
  public static void main(String[] args) throws Exception {
    
    // One argument converts a directory's .def files and does nothing if it is not a directory;
    // two arguments convert one input file into the named output file.
    if (args.length == 1) {
      File f = new File(args[0]);
      if (f.isDirectory()) {    
        MetaDbXmlConverter mdbXmlConverter = new MetaDbXmlConverter(args[0]);
        mdbXmlConverter.convert();
      }
      
    } else if (args.length == 2) {
      MetaDbXmlConverter mdbXmlConverter = new MetaDbXmlConverter(args[0], args[1]);
      mdbXmlConverter.convertSingle();
      
    } else {
      System.out.println("Usage: MetaDbXmlConverter <inputfile> <outputfile>");
    }
  }
  
}
