package valdator.commons.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads CSV text into rows: each row a map of column name to value. With a header line the
 * columns are named by it, else Column_1, Column_2, ... Fields may be quoted (the quote doubled
 * inside); a quoted field may hold delimiters and line breaks.
 */
public class CSVParser
{
  private final char delimiter;
  private final char quote;

  /** ';' separated, '"' quoted */
  public CSVParser()
  {
    this(';', '"');
  }

  public CSVParser(char delimiter, char quote)
  {
    this.delimiter = delimiter;
    this.quote = quote;
  }

  /** reads UTF-8 text; the stream is closed */
  public ArrayList<Map<String, String>> parseCSV(InputStream is, boolean withHeader) throws IOException
  {
    return parseCSV(is, withHeader, "UTF-8");
  }

  /** the stream is closed */
  public ArrayList<Map<String, String>> parseCSV(InputStream is, boolean withHeader, String encoding) throws IOException
  {
    // buffered: the quotes and line ends look one character ahead (mark/reset)
    Reader reader = new BufferedReader(new InputStreamReader(is, encoding != null ? encoding : "UTF-8"));
    try
    {
      List<List<String>> lines = readLines(reader);
      ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
      List<String> header = null;
      int start = 0;
      if (withHeader && !lines.isEmpty())
      {
        header = lines.get(0);
        start = 1;
      }
      for (int i = start; i < lines.size(); i++)
      {
        List<String> fields = lines.get(i);
        Hashtable<String, String> row = new Hashtable<String, String>();
        for (int j = 0; j < fields.size(); j++)
        {
          String name = header != null && j < header.size() ? header.get(j) : "Column_" + (j + 1);
          row.put(name, fields.get(j));
        }
        rows.add(row);
      }
      return rows;
    }
    finally
    {
      reader.close();
    }
  }

  private List<List<String>> readLines(Reader reader) throws IOException
  {
    List<List<String>> lines = new ArrayList<List<String>>();
    List<String> fields = new ArrayList<String>();
    StringBuilder field = new StringBuilder();
    boolean inQuotes = false;
    boolean any = false;
    int c;
    while ((c = reader.read()) != -1)
    {
      char ch = (char) c;
      if (inQuotes)
      {
        if (ch == quote)
        {
          reader.mark(1);
          int next = reader.read();
          if (next == quote)
            field.append(quote);
          else
          {
            inQuotes = false;
            if (next == -1)
              break;
            ch = (char) next;
            // fall through to handle the character after the closing quote
            if (ch == delimiter)
            {
              fields.add(field.toString());
              field.setLength(0);
            }
            else if (ch == '\n' || ch == '\r')
            {
              fields.add(field.toString());
              field.setLength(0);
              lines.add(fields);
              fields = new ArrayList<String>();
              any = false;
              if (ch == '\r')
                skipLf(reader);
            }
            else
              field.append(ch);
          }
        }
        else
          field.append(ch);
        continue;
      }
      if (ch == quote && field.length() == 0)
      {
        inQuotes = true;
        any = true;
      }
      else if (ch == delimiter)
      {
        fields.add(field.toString());
        field.setLength(0);
        any = true;
      }
      else if (ch == '\n' || ch == '\r')
      {
        if (any || field.length() > 0)
        {
          fields.add(field.toString());
          lines.add(fields);
        }
        fields = new ArrayList<String>();
        field.setLength(0);
        any = false;
        if (ch == '\r')
          skipLf(reader);
      }
      else
      {
        field.append(ch);
        any = true;
      }
    }
    if (any || field.length() > 0 || !fields.isEmpty())
    {
      fields.add(field.toString());
      lines.add(fields);
    }
    return lines;
  }

  private static void skipLf(Reader reader) throws IOException
  {
    reader.mark(1);
    if (reader.read() != '\n')
      reader.reset();
  }
}
