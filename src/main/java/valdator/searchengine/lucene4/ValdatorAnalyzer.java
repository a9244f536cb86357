package valdator.searchengine.lucene4;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.SearchEngineStatistic;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;

/**
 * 
 *         class <code>ValdatorAnalyzer</code>
 * 
 * @see ValdatorTokenizer
 */
public final class ValdatorAnalyzer extends Analyzer {

	/**
	 * sessionController
	 */
	private SessionController sessionController = null;

	/**
	 * ValdatorAnalyzer-Constructor
	 */
	public ValdatorAnalyzer() {
	}
	
	/**
	 * Reads the analyzer class name from MetaDb and creates it with its public no-argument
	 * constructor. Any failure, including a missing property or a class that cannot be loaded or
	 * cast, falls back to an ValdatorAnalyzer bound to the given session controller.
	 */
	public static Analyzer getAnalyzer(SessionController sessionController) {
		
		Analyzer anaRet = null;
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String analyzer = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/Lucene4Analyzer")[0];
			if(analyzer!=null) {
				try {
					anaRet = (Analyzer)Class.forName(analyzer).newInstance();
					// Only ValdatorAnalyzer instances receive the session controller. Other
					// configured classes are used exactly as constructed.
					if(anaRet instanceof ValdatorAnalyzer) {
						((ValdatorAnalyzer)anaRet).setSessionController(sessionController);
					}
				}catch(Exception e) {
					SearchEngineStatistic.getInstance().error("Error loading Lucene analyzer: "+analyzer, null, e);
				}
			}
		}catch(Throwable t) {
			// no configured analyzer, the default one is used below
		}
		
		if(anaRet==null) {
			anaRet = new ValdatorAnalyzer(sessionController);
		}
		
		return anaRet;
	}
	
	
	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * ValdatorAnalyzer-Constructor with SessionController parameter
	 * 
	 * @param sessionController
	 */
	public ValdatorAnalyzer(SessionController sessionController) {
		this.sessionController = sessionController;
	}
	
	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		return new TokenStreamComponents(new ValdatorTokenizer(reader, sessionController));
	}

}
