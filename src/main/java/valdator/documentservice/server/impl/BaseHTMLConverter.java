package valdator.documentservice.server.impl;

import valdator.commons.utils.ZIPUtil;

import java.io.File;

/**
 * Basisklasse der HTML Converter (OfficeHTMLConverter, OOfficeHTMLConverter): das Office schreibt
 * das HTML und seine Bilder in ein eigenes Verzeichnis, das als zip in die Ausgabedatei gepackt wird.
 */
public abstract class BaseHTMLConverter extends BaseOfficeConverter {

  /**
   * Packt das Verzeichnis mit allem darin (Pfade relativ zum Verzeichnis) in die zip Datei und
   * loescht das Verzeichnis danach.
   *
   * @param sourceDir
   * @param zipFile
   * @throws Exception
   */
  protected void compressFiles(File sourceDir, File zipFile) throws Exception {
    try {
      new ZIPUtil().zipStructure(sourceDir, zipFile);
    } finally {
      deleteDirRec(sourceDir);
    }
  }

  private void deleteDirRec(File f) {
    File[] files = f.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        deleteDirRec(files[i]);
      }
    }
    f.delete();
  }
}
