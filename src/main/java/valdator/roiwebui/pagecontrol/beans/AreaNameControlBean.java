package valdator.roiwebui.pagecontrol.beans;

import java.util.ArrayList;

/**
 * Holds the configuration of one named area; every field keeps its default until a setter is
 * called, so unset strings and lists are null.
 */
public class AreaNameControlBean {
  private String name = null;

  private String startFolderPath = null;

  private String folderPath = null;

  private String textKey = null;

  /**
   * Folder ids and folder paths are kept as separate plain strings, and nothing here keeps an id
   * and its path in step.
   */
  private String startFolderId = null;

  private String folderId = null;

  private String parameterAccessIdentifier = null;

  /**
   * Defaults to false, like every flag here except checkClipboardPAIAccess.
   */
  private boolean lowPriority = false;
  
  /**
   * The only flag in this bean that starts true, so the check applies unless configuration turns
   * it off.
   */
  private boolean checkClipboardPAIAccess = true; 
  
  private boolean supportsPreviewThumbNails = false; 
    
  private boolean supportsExtendedAttributesInList = false;

  /**
   * The four clipboard name lists start as null rather than empty, and readers must handle null
   * for a list that was never set.
   */
  private ArrayList copyClipBoardNames = null;

  private ArrayList cutClipBoardNames = null;

  private ArrayList pasteClipBoardNames = null;

  private ArrayList pasteAsLinkClipBoardNames = null;

  /**
   * Width and height are kept as unparsed strings, so whatever text the configuration gives passes
   * through unchanged.
   */
  private String windowWidth = null;

  private String windowHeight = null;

  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }

  /**
   * @param name
   *          The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return Returns the startFolderPath.
   */
  public String getStartFolderPath() {
    return startFolderPath;
  }

  /**
   * @param startFolderPath
   *          The startFolderPath to set.
   */
  public void setStartFolderPath(String startFolderPath) {
    this.startFolderPath = startFolderPath;
  }

  /**
   * @return Returns the folderPath.
   */
  public String getFolderPath() {
    return folderPath;
  }

  /**
   * @param folderPath
   *          The folderPath to set.
   */
  public void setFolderPath(String folderPath) {
    this.folderPath = folderPath;
  }

  /**
   * @return Returns the textKey.
   */
  public String getTextKey() {
    return textKey;
  }

  /**
   * @param textKey
   *          The textKey to set.
   */
  public void setTextKey(String textKey) {
    this.textKey = textKey;
  }

  /**
   * @return Returns the startFolderId.
   */
  public String getStartFolderId() {
    return startFolderId;
  }

  /**
   * @param startFolder
   *          The startFolderId to set.
   */
  public void setStartFolderId(String startFolder) {
    this.startFolderId = startFolder;
  }

  /**
   * @return Returns the folderId.
   */
  public String getFolderId() {
    return folderId;
  }

  /**
   * @param folderId
   *          The folderId to set.
   */
  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  /**
   * @return Returns the parameterAccessIdentifier.
   */
  public String getParameterAccessIdentifier() {
    return parameterAccessIdentifier;
  }

  /**
   * @param parameterAccessIdentifier
   *          The parameterAccessIdentifier to set.
   */
  public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
    this.parameterAccessIdentifier = parameterAccessIdentifier;
  }

  /**
   * @return Returns the lowPriority.
   */
  public boolean isLowPriority() {
    return lowPriority;
  }

  /**
   * @param lowPriority
   *          The lowPriority to set.
   */
  public void setLowPriority(boolean lowPriority) {
    this.lowPriority = lowPriority;
  }

  /**
   * @return Returns the copyClipBoardNames.
   */
  public ArrayList getCopyClipBoardNames() {
    // Returns the stored list itself rather than a copy, so changes made by the caller are seen by
    // every later reader.
    return copyClipBoardNames;
  }

  /**
   * @param copyClipBoardNames
   *          The copyClipBoardNames to set.
   */
  public void setCopyClipBoardNames(ArrayList copyClipBoardNames) {
    this.copyClipBoardNames = copyClipBoardNames;
  }

  /**
   * @return Returns the cutClipBoardNames.
   */
  public ArrayList getCutClipBoardNames() {
    return cutClipBoardNames;
  }

  /**
   * @param cutClipBoardNames
   *          The cutClipBoardNames to set.
   */
  public void setCutClipBoardNames(ArrayList cutClipBoardNames) {
    this.cutClipBoardNames = cutClipBoardNames;
  }

  /**
   * @return Returns the pasteClipBoardNames.
   */
  public ArrayList getPasteClipBoardNames() {
    return pasteClipBoardNames;
  }

  /**
   * @param pasteClipBoardNames
   *          The pasteClipBoardNames to set.
   */
  public void setPasteClipBoardNames(ArrayList pasteClipBoardNames) {
    this.pasteClipBoardNames = pasteClipBoardNames;
  }

  /**
   * @return Returns the pasteAsLinkClipBoardNames.
   */
  public ArrayList getPasteAsLinkClipBoardNames() {
    return pasteAsLinkClipBoardNames;
  }

  /**
   * @param pasteAsLinkClipBoardNames
   *          The pasteAsLinkClipBoardNames to set.
   */
  public void setPasteAsLinkClipBoardNames(ArrayList pasteAsLinkClipBoardNames) {
    this.pasteAsLinkClipBoardNames = pasteAsLinkClipBoardNames;
  }

  /**
   * @return Returns the windowWidth.
   */
  public String getWindowWidth() {
    return windowWidth;
  }

  /**
   * @param windowWidth
   *          The windowWidth to set.
   */
  public void setWindowWidth(String windowWidth) {
    this.windowWidth = windowWidth;
  }

  /**
   * @return Returns the windowHeight.
   */
  public String getWindowHeight() {
    return windowHeight;
  }

  /**
   * @param windowHeight
   *          The windowHeight to set.
   */
  public void setWindowHeight(String windowHeight) {
    this.windowHeight = windowHeight;
  }

  /**
   * Uses the get prefix where the other boolean accessors use is; for a boolean, JavaBeans accepts
   * both and the property is still checkClipboardPAIAccess.
   */
  public boolean getCheckClipboardPAIAccess() {
    return checkClipboardPAIAccess;
  }

  public void setCheckClipboardPAIAccess(boolean checkClipboardPAIAccess) {
    this.checkClipboardPAIAccess = checkClipboardPAIAccess;
  }
  
  /**
   * @return Returns the supportsPreviewThumbNails.
   */
  public boolean isSupportsPreviewThumbNails() {
    return supportsPreviewThumbNails;
  }

  /**
   * @param supportsPreviewThumbNails The supportsPreviewThumbNails to set.
   */
  public void setSupportsPreviewThumbNails(boolean supportsPreviewThumbNails) {
    this.supportsPreviewThumbNails = supportsPreviewThumbNails;
  }
  
  
  /**
   * @return Returns the supportsExtendedAttributesInList.
   */
  public boolean isSupportsExtendedAttributesInList() {
    return supportsExtendedAttributesInList;
  }

  /**
   * @param supportsExtendedAttributesInList The supportsExtendedAttributesInList to set.
   */
  public void setSupportsExtendedAttributesInList(boolean supportsExtendedAttributesInList) {
    this.supportsExtendedAttributesInList = supportsExtendedAttributesInList;
  }
}
