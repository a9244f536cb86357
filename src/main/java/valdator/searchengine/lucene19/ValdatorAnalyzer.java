package valdator.searchengine.lucene19;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.org.apache.lucene19.analysis.Analyzer;
import valdator.org.apache.lucene19.analysis.TokenStream;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.searchengine.SearchEngineStatistic;

import java.io.Reader;

public final class ValdatorAnalyzer extends Analyzer
{
    private SessionController sessionController = null;

    public ValdatorAnalyzer()
    {

    }

    /**
     * Reads the analyzer class name from MetaDb and creates it by reflection. If the lookup or the
     * loading fails, it falls back to an ValdatorAnalyzer bound to this controller, so the result is
     * never null.
     */
    public static Analyzer getAnalyzer(SessionController sessionController)
    {
	Analyzer anaRet = null;
	try
	{
	    MetaDb metaDb = sessionController.getMetaDbInstance();
	    String analyzer = metaDb
		    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/LuceneAnalyzer")[0];

	    if (analyzer != null)
	    {
		try
		{
		    anaRet = (Analyzer) Class.forName(analyzer).newInstance();
		    // Only ValdatorAnalyzer instances receive the controller; other analyzer classes are
		    // used as created.
		    if (anaRet instanceof ValdatorAnalyzer)
		    {
			((ValdatorAnalyzer) anaRet).setSessionController(sessionController);
		    }
		}
		catch (Exception e)
		{
		    SearchEngineStatistic.getInstance().error("Error loading Lucene analyzer: " + analyzer, null, e);
		}
	    }
	}
	catch (Throwable e)
	{
	}

	if (anaRet == null)
	{
	    anaRet = new ValdatorAnalyzer(sessionController);
	}
	return anaRet;
    }

    public void setSessionController(SessionController sessionController)
    {
	this.sessionController = sessionController;
    }

    public ValdatorAnalyzer(SessionController sessionController)
    {
	this.sessionController = sessionController;
    }

    @Override
    public TokenStream tokenStream(String fieldName, Reader reader)
    {
	// Each call builds a fresh tokenizer, and that tokenizer rereads the configured token chars.
	return new ValdatorTokenizer(reader, sessionController);
    }

}
