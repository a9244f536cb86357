package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.sql.SQLException;
import java.util.List;

/**
 * Handles all backends.
 */
public interface BackendHandlerInterface{

  /**
   * reuse existing content of a given backend configuration setting.
   * 
   * @param sessionController
   * @param backendInformation
   * @param contentIdSrc
   * @param contentIdTarget
   * @throws SQLException
   */
  void reUseContent(SessionController sessionController, BackendInformationBean backendInformation, Long contentIdSrc, Long contentIdTarget) throws SQLException;

  /**
   * store content to a given backend configuration setting
   * 
   * @param sessionController
   * @param backendInformation
   * @param contentId
   * @param position position of stream in content
   * @param userId
   * @param transfer
   * @throws Exception
   */
  void transferContent(SessionController sessionController, BackendInformationBean backendInformation, long contentId, long position, Long userId, ContentTransferBean transfer) throws Exception;

  /**
   * get content from a given backend configuration setting
   * 
   * @param sessionController
   * @param backendInformation
   * @param contentId
   * @param position position of stream in content
   * @param size
   * @throws Exception
   */
  ContentTransferBean getContent(SessionController sessionController, BackendInformationBean backendInformation, long contentId, long position, Long size) throws Exception;

  /**
   * delete tail of content.
   * 
   * @param sessionController
   * @param backendInformation
   * @param contentId
   * @param position
   * @throws Exception
   */
  void deleteContentTail(SessionController sessionController, BackendInformationBean backendInformation, long contentId, long position) throws Exception;
  
  /**
   * delete content.
   * 
   * @param sessionController
   * @param backendInformation
   * @param contentId
   * @throws Exception
   */
  void deleteContentAll(SessionController sessionController, BackendInformationBean backendInformation, long contentId) throws Exception;
  
  /**
   * preCommit all current contentbackend actions of the handler 
   * @throws Exception
   */
  void preCommit() throws Exception;

  /**
   * commit all current contentbackend actions of the handler 
   * @throws Exception
   */
  void commit() throws Exception;
  
  /**
   * stop all current contentbackend actions of the handler and rollback if necessary
   * @throws Exception
   */
  void rollback() throws Exception;
  
  /**
   * returns content backend information
   * @param globalObject
   * @param parentGlobalObject
   * @throws Exception
   */
  BackendInformationBean getBackendInformation(GlobalObjectClientBean globalObject, GlobalObjectClientBean parentGlobalObject) throws Exception;

  /**
   * returns content backend information
   * @param globalObject
   * @param parentGlobalObject
   * @param dontCheckFilter
   * @throws Exception
   */
  BackendInformationBean getBackendInformation(GlobalObjectClientBean globalObject, GlobalObjectClientBean parentGlobalObject, boolean dontCheckFilter) throws Exception;

  /**
   * returns globalObject content backend information that are direct attached
   * @param fo
   * @param globalObject
   * @param direktOnly
   * @throws Exception
   */
  BackendInformationBean getBackendInformationDirectAttached(GlobalObjectClientBean fo, GlobalObjectClientBean globalObject, boolean direktOnly) throws Exception;
  
  /**
   * Handles moving a filingobject into a new filingcabinet
   * @param fc
   * @param fo
   * @throws Exception
   */
  void handleSettingsAddToFolder(GlobalObjectClientBean fc, GlobalObjectClientBean fo) throws Exception;
  
  /**
   * Handles removing a filingobject out of a filingcabinet
   * @param fc
   * @param fo
   * @throws Exception
   */
  void handleSettingsRemoveFromFolder(GlobalObjectClientBean fc, GlobalObjectClientBean fo) throws Exception;
  
  /**
   * handles a change of the main object settings for the given object
   * 
   * @param go
   */
  void handleSettingsChangeMainobject(GlobalObjectClientBean go) throws Exception; 
  
  /**
   * get the Globalobject where config name was configured
   * @param sessionController
   * @param configName
   * @throws Exception
   */
  GlobalObjectClientBean getBackendSettingsAsObject(SessionController sessionController, String configName) throws Exception;

  /**
   * store this backend settings to cache so that they are available in future to read fast
   * 
   * @param go
   * @throws Exception
   */
  void cacheBackendSettings(GlobalObjectClientBean go) throws Exception;
  
  /**
   * removes the queue row
   * 
   * @param queueId
   */
  void removeFromQueue(Long queueId) throws Exception;

  /**
   * return true if the implemented backend is installed
   * 
   * @param sessionController 
   */
  boolean isBackendInstalled(SessionController sessionController);

  /**
   * returns detailed backend information containing also the configuration of globalobject settings
   * @param sessionController
   * @param go
   * @throws Exception
   */
  DetailedBackendInformationBean getDetailedBackendInformation(SessionController sessionController, GlobalObjectClientBean go) throws Exception;

  /**
   * internal call for trusted attaching of data to backend
   * 
   * @param sessionController
   * @param contentId
   * @param configName
   * @param pipeNames
   * @param pipeFilterData
   * 
   * @throws Exception
   */
  void attachToBackend(ContentInterface sessionController, long contentId, String configName, List<String> pipeNames, List<byte[]> pipeFilterData) throws Exception;
}
