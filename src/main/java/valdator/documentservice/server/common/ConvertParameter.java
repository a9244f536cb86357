package valdator.documentservice.server.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 *
 *    Die Klasse hält Eingabe Parameter für die Methode, <i>convertObject</i>
 *    zur Konvertierung eines Objektes in ein anderes Format.
 *
 */
public class ConvertParameter {

  /**
   * Only one group of fields is filled per request: either object with convertTo or converter, or
   * content with contentSize and converter. The constructors below set exactly one of these
   * groups.
   */
  private SessionController sessionController;
  private GlobalObjectClientBean object = null;
  private String converter = null;
  private String convertTo = null;
  private InputStream content = null;
  private long contentSize = 0;


  /**
   *    Der Konstruktor. Hier wird der Zugang zum ROI gesetzt.
   *
   *    @param sessionController   Zugang zum ROI
   */
  public ConvertParameter(SessionController sessionController) {
    this.sessionController = sessionController;
  }




  /**
   * This is an object request. converter stays null, so convertObject derives the converter from
   * convertTo.
   */
  public ConvertParameter(SessionController sessionController, GlobalObjectClientBean object, String convertTo) {
    this.sessionController = sessionController;
    this.object = object;
    this.convertTo = convertTo;
  }




  /**
   * This is a stream request. contentSize is passed on to the converter together with the stream,
   * so it should match the number of bytes the stream delivers.
   */
  public ConvertParameter(SessionController sessionController, InputStream content, long contentSize, String converter) {
    this.sessionController = sessionController;
    this.content = content;
    this.contentSize = contentSize;
    this.converter = converter;
  }




  /**
   * The stream is opened here and never closed by this class. If the file does not exist, only a
   * stack trace is printed, and content stays null and contentSize stays 0. convertObject then
   * returns null for such a parameter.
   */
  public ConvertParameter(SessionController sessionController, File file, String converter) {
    this.sessionController = sessionController;
    try {
      FileInputStream fis = new FileInputStream(file);
      content = fis;
      contentSize = file.length();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    this.converter = converter;
  }




  /**
   *    Stellt den SessionController zur Verfügung
   *
   *    @return   SessionController
   */
  public SessionController getSessionController() {
    return sessionController;
  }  //  getSessionController




  /**
   *    Setzt den SessionController für die aktuelle Konvertierung
   *
   *    @param sessionController
   */
  public void setSessionController(SessionController sessionController) {
    this.sessionController = sessionController;
  }  //  setSessionController




  /**
   *    Liefert das ZielObject der aktuellen Konvertierung zurück
   *
   *    @return    GlobalObjectClientBean
   */
  public GlobalObjectClientBean getObject() {
    return object;
  }  //  getObject




  /**
   *    Setzt das ZielObject für die aktuelle Konvertierung
   *
   *    @param object
   */
  public void setObject(GlobalObjectClientBean object) {
    this.object = object;
  }  //  setObject




  /**
   *    Liefert den Konverter zurück
   *
   *    @return   String
   */
  public String getConverter() {
    return converter;
  }  //  getConverter




  /**
   *    Setzt den Konverter für die aktuelle Abfrage
   *
   *    @param converter
   */
  public void setConverter(String converter) {
    this.converter = converter;
  }  //  setConverter




  /**
   *    Liefert das AusgabeFormat (extension) der aktuellen Abfrage zurück
   *
   *    @return   String
   */
  public String getConvertTo() {
    return convertTo;
  }  //  getConvertTo




  /**
   *    Setzt das AusgabeFormat für die aktuelle Abfrage
   *
   *    @param convertTo
   */
  public void setConvertTo(String convertTo) {
    this.convertTo = convertTo;
  }  //  setConvertTo




  /**
   *    Liefert die InputStream zurück
   *
   *    @return   InputStream
   */
  public InputStream getContent() {
    return content;
  }  //  getContent




  /**
   *    Setzt die InputStream für die aktuelle Abfrage
   *
   *    @param content
   */
  public void setContent(InputStream content) {
    this.content = content;
  }  //  setContent




  /**
   *    Liefert die Größe des Inhalts zurück
   *
   *    @return   long
   */
  public long getContentSize() {
    return contentSize;
  }  //  getContentSize




  /**
   *    Setzt die Größe des Inhalts
   *
   *    @param contentSize
   */
  public void setContentSize(long contentSize) {
    this.contentSize = contentSize;
  }  //  setContentSize


}  //  ConvertParameter
