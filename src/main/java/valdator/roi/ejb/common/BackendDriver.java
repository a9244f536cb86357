package valdator.roi.ejb.common;

import java.util.Map;

/**
 * This abstract class is the base class for backend drivers.
 */
public abstract class BackendDriver{

  /** The configuration properties. */
  protected Map<String, Object> config;
  /**
   * Set by init to the name given there.
   */
  public String configName = null;

  /**
   * <p>
   * Defines common initialization operations for every backend driver.
   * </p>
   * 
   * @param config
   * @param name
   */
  public void init(Map<String, Object> config, String name){
    // Keeps a reference to the caller's map, not a copy.
    this.config = config;
    configName = name;
  }

  public abstract BackendChunkInfo createChunkId(String backendConfiguration, long chunkId, BackendChunkInfo chunkInfo) throws Exception;
  
  /**
   * create a data chunk and return the backend info containing the opaque internal id in the backend and the outside chunk info
   * 
   * @param backendConfiguration The backend config
   * @param chunkId The outside chunk id 
   * @param chunkInfo The outside chunk info with the data stream
   */
  public abstract BackendChunkInfo createChunk(String backendConfiguration, long chunkId, BackendChunkInfo chunkInfo) throws Exception;

  /**
   * update a data chunk and return the backend info containing the opaque internal id in the backend and the outside chunk info of action
   * 
   * @param backendConfiguration The backend config
   * @param chunkId The outside chunk id 
   * @param chunkInfo The outside chunk info with the data stream
   */
  public abstract BackendChunkInfo updateChunk(String backendConfiguration, long chunkId, BackendChunkInfo chunkInfo) throws Exception;

  /**
   * delete a data chunk
   * 
   * @param chunkInfo The outside chunk info and the opaque internal id in the backend
   */
  public abstract void deleteChunk(BackendChunkInfo chunkInfo) throws Exception;

  /**
   * get a data chunk and return the backend info containing the opaque internal id in the backend and the outside chunk info with the data stream of the requested position
   * 
   * @param backendConfiguration The backend config
   * @param chunkId The outside chunk id 
   * @param chunkInfo The outside chunk info with the position and requested size of the data stream
   */
  public abstract BackendChunkInfo getChunk(String backendConfiguration, long chunkId, BackendChunkInfo chunkInfo) throws Exception;

  /**
   * returns true if the backend supports merging
   */
  public abstract boolean supportsMerge();
  
  /**
   * return the backend documentation info and additional information and statistics
   */
  public abstract BackendInfo getBackendInfo() throws Exception;
  
  /**
   * get the hash value from the backend if possible or null if no hashing available
   * 
   * @param backendConfiguration
   * @param algo
   * @param chunkId
   * @param chunkInfo
   */
  public abstract String getHash(String backendConfiguration, int algo, long chunkId, BackendChunkInfo chunkInfo) throws Exception;
}
