package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.documentservice.client.common.DocumentServiceProperties;

/**
 * Haelt statische Methoden fuer den
 * allgemeinen Zugriff auf die MetaDatenBank.
 * 
 * Die Session wird fuer alle Zugriffe hier gemeinsam genutzt.
 * 
 */
public class DocumentServiceClientUtils {

	/**
	 * This instance is shared by all callers. getMetaDbInstance replaces it whenever it is null or
	 * no longer connected.
	 */
	public static MetaDb metaDb = null;



	/**
	 * Der zentrale Zugang zur MetaDb Instanz.
	 * 
	 * @return einzige Instanz der MetaDb
	 * @throws Exception wirft Exception bei Fehlern beim Aufbau der Instanz
	 */
	public static synchronized MetaDb getMetaDbInstance() throws Exception {
		// A dropped connection is rebuilt on the next call, using the credentials from
		// DocumentServiceProperties. The method is synchronized so that two callers cannot build
		// two instances at the same time.
		if (metaDb == null || !metaDb.isConnected()) {
			DocumentServiceProperties cProps = new DocumentServiceProperties();
			MetaDbEnvironment mdbEnv = new MetaDbEnvironment();
			mdbEnv.setParameter("userName", cProps.getMetaDbUser());
			mdbEnv.setParameter("passWord", cProps.getMetaDbPassword());
			metaDb = MetaDb.getInstance(mdbEnv);
		}
		return metaDb;
	}  //  getMetaDbInstance


}  // DocumentServiceClientUtils
