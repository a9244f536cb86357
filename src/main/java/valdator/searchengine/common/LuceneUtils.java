/*
 * Static helpers for the text index: rewriting left-truncated query terms from LuceneProperties
 * settings, drawing numbers from a database-backed sequence, and resolving the configured search
 * engine. The engine choice lives in the static fields searchEngine and searchEngineLoaded, so
 * once loaded and non-null it is shared by every caller without another MetaDb read.
 */
package valdator.searchengine.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class LuceneUtils
{
	public static final String LOCK_PREFIX = "aclock";

	public static final String LUCENE_VERSION_1_9 = "lucene_1_9";
	public static final String LUCENE_VERSION_4_8_1 = "lucene_4_8_1";
	public static final String LUCENE_VERSION_SOLR = "solr";

	public static boolean solrConversionAllowed;

	public static String searchEngine;

	public static Boolean searchEngineLoaded = false;

    /**
	 * expand leading wildcards if needed
	 * 
	 * @param queryString
	 * @param sessionController
	 * @return String
	 */
    public static String expandLeadingWildcards(String queryString, SessionController sessionController)
    {
	  String sRet = null;
	  LuceneProperties lp = new LuceneProperties(sessionController);
	  // get the search and tokenizer delims
	  String delims = lp.getSearchDelims();
	  String startStrings = lp.getLeftTruncateChars();
	  try
	  {
		  // The true flag returns delimiters as tokens too, so they are copied into the result
		  // unchanged and the query keeps its separators.
		  StringTokenizer st = new StringTokenizer(queryString, delims, true);
		  StringBuffer sb = new StringBuffer();
		  while (st.hasMoreTokens())
		  {
		      String token  = st.nextToken();
		      int lenToken = token.length();
		      // A lone "*" has length 1 and is copied as is; only a star followed by text is
		      // expanded.
		      if( token.startsWith("*") && lenToken > 1 ) // this is a left truncated search term
		      {
		    	  StringTokenizer strTok = new StringTokenizer(startStrings, ",");
		    	  // token e.g. *nzfrei181
		    	  sb.append("(");
		    	  sb.append(token.substring(1));
		    	  // search without *
		    	  String sOR = " OR ";
		    	  // Each comma-separated prefix is put before the whole token, star included: with
		    	  // prefixes "a,b" the token "*abc" becomes "(abc OR a*abc OR b*abc)".
		    	  while (strTok.hasMoreTokens())
		          {
		    		  sb.append(sOR);
		    		  sb.append(strTok.nextToken());
		    		  sb.append(token);
		          }
		    	  sb.append(")");
			  }
		      else
		    	  sb.append(token);
		  }
		  sRet = sb.toString();
	  }
	  catch (Exception e)
	  {
		// ignore
	  }
	  // Stays null if any step inside the try throws.
	  return sRet;
    }

	/**
	 * gets and increments the sequence
	 * 
	 * @param sessionController SessionController
	 * @return Long
	 * @throws SQLException
	 */
	public static Long getSequenceId(SessionController sessionController) throws SQLException
	{
		DatabaseInterface dbi = null;
		try
		{
			dbi = DatabaseUtils.getDatabaseInterface();
		}
		catch (Exception e)
		{
			throw new SQLException("could not load databaseinterface", e);
		}
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection connection = cu.getConnection())
		{
			long seqId;

			// get the sequence id
			{
				// The select yields the current sequence value as its first column, read as a
				// string and parsed.
				String select = dbi.getIndexStatement6();

				PreparedStatement pstmt = connection.prepareStatement(select);
				try
				{
					try (ResultSet rs = pstmt.executeQuery())
					{
						rs.next();
						seqId = Long.parseLong(rs.getString(1));
					}
				}
				finally
				{
					if (pstmt != null)
					{
						pstmt.close();
					}
				}
			}

			// update the table and increase the number
			String update = dbi.getIndexStatement7();

			// execute and return
			try (PreparedStatement pstmt1 = connection.prepareStatement(update))
			{
				// The row is left holding the next value and the value read is returned: reading
				// 41 stores 42 and returns 41.
				pstmt1.setLong(1, seqId + 1);
				pstmt1.execute();
				return new Long(seqId);
			}
		}
	}

    public static String getSearchEngine(SessionController sessionController)
    {
       // The cached value is reused only when loading was marked done and the value is non-null;
       // otherwise MetaDb is asked again.
       if( searchEngineLoaded && searchEngine != null )
         return searchEngine;
       searchEngine = LUCENE_VERSION_1_9;
       try
       {
          MetaDb metaDb = sessionController.getMetaDbInstance();
          // The flag is set before the property read, so a failed read keeps the lucene_1_9
          // default cached, while a failed getMetaDbInstance leaves the flag unset and is retried.
          searchEngineLoaded = true;
          searchEngine = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/SearchEngine")[0];
       }
       catch (Exception e)
       {
        // ignore
       }
       return searchEngine;
    }
}
