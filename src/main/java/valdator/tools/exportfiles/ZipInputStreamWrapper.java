/*
 * Wraps a ZipInputStream so one open archive can be handed out as a plain InputStream for each
 * entry in turn. Reads stop at the current entry's end, and close() does nothing, so a consumer
 * that closes the stream after one entry leaves the archive open for the next getNextEntry();
 * closeForced() really closes it.
 */
package valdator.tools.exportfiles;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInputStreamWrapper extends InputStream {

  private ZipInputStream wrappedIS = null;

  /**
   * Any stream that is not a ZipInputStream fails here with a ClassCastException.
   */
  public ZipInputStreamWrapper(InputStream is) {
    wrappedIS = (ZipInputStream) is;
  }

  /**
   * Moves to the next entry; reads then return that entry's bytes, or null is returned at the end
   * of the archive.
   */
  public ZipEntry getNextEntry() throws IOException {
    return wrappedIS.getNextEntry();
  }

  public boolean markSupported() {
    return wrappedIS.markSupported();
  }

  public void mark(int i) {
    wrappedIS.mark(i);
  }

  public long skip(long i) throws IOException {
    return wrappedIS.skip(i);
  }

  public Object clone() {
    return null;
  }

  public int read() throws IOException {
    return wrappedIS.read();
  }

  public int read(byte[] buffer) throws IOException {
    return wrappedIS.read(buffer);
  }

  public int read(byte[] buffer, int pos, int len) throws IOException {
    return wrappedIS.read(buffer, pos, len);
  }

  public void reset() throws IOException {
    wrappedIS.reset();
  }

  public void close() throws IOException {
    // keeps the zip stream open, use closeForced() to close it
  }

  public void closeForced() throws IOException {
    wrappedIS.close();
  }

  public int available() throws IOException {
    return wrappedIS.available();
  }

  public void skip(int len) throws IOException {
    wrappedIS.skip(len);
  }
}
