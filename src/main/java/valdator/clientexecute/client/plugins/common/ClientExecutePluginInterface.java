package valdator.clientexecute.client.plugins.common;

import valdator.agceptit.metadb.client.common.MetaDb;

import java.util.Hashtable;

/**
 * A plugin of the client: the class an execute command names as "plugin:&lt;class&gt;" instead of a
 * program. ClientExecuteUtils makes it, hands it the MetaDb of the session and runs it.
 */
public interface ClientExecutePluginInterface {

  public void setMetaDb(MetaDb metaDb);

  /**
   * @param parameters the parameters of the client call
   * @param sessionId the web service session id
   * @param cmdParams the parameters of the execute command
   */
  public void run(Hashtable parameters, String sessionId, String[] cmdParams);
}
