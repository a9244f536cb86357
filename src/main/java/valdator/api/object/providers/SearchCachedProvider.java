/*
 * Runs a full-text search whose results are always cached under a caller-chosen id. It does this
 * by checking the request and then delegating to the parent search provider. The single override
 * rejects an empty query, a missing "cacheid" or a zero "duration". It then writes "cache" and
 * "cacheId" into the shared parameter map, which makes the parent take its caching path.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

/**
 * A variant of the search provider that requires caching, so paging through the same query can
 * reuse the cached ids or cursors kept per session.
 */
public class SearchCachedProvider extends SearchProvider {
	
	/**
	 * The query is checked first, so a request with no query reports the missing query even when
	 * "cacheid" or "duration" is also absent.
	 */
	@Override
	@ApiDoc(version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_OBJECT_OPERATIONS,
			summary = "search for objects (cached)",
			notes = "Search for objects with the valdator core full text search engine and cache the search. "
					+ "Cache a search inside RAM for a defined duration. "
					+ "Advantage: need to be searched only once, further parts of the result sets of this search "
					+ "returned faster in comparinson to the normal search. "
					+ "The normal search must query the database for each request. "
					+ "The disadvantage is, you need more RAM for this search as for the normal search and the result set can become out of date.",
			nickname = "searchcached",
			position = 2 )
	@ApiDocParams(
			values = { 
					@ApiDocParam( name = "provider",
							desc = "the provider",
							arrayTypes = "searchcached" ),
					@ApiDocParam( name = "query",
							desc = "the search query, for help read the <a href=\"https://www.valdator.com/wiki/index.php/Suchfunktion\" target=\"_blank\">search function (ger)</a> wiki" ),
					@ApiDocParam( name = "parameters",
							desc = "additional parameters to set",
							modelName = "SearchCachedParameters",
							params = { 
									@ApiDocModelParam( name = "getmainobject", 
											desc = "<br />true:" +
													"<br />tells the server to return the mainobject of the originally found object" +
													"<br />false (default)", 
											type = ApiDocModelParam.ReturnType.BOOLEAN ),								
									@ApiDocModelParam( name = "accessibleonly", 
											desc = "<br />true:" + 
													"<br /> only return objects that are reachable from the root path of the user" +
													"<br />false (default)", 
											type = ApiDocModelParam.ReturnType.BOOLEAN ),
									@ApiDocModelParam( name = "cache", 
											desc = "<br />true:" + 
													"<br />cache the search. a cacheId will be returned in the meta-field. The cacheId can be used to identify that cached search" +
													"<br />false (default)",
											type = ApiDocModelParam.ReturnType.BOOLEAN ),
									@ApiDocModelParam( name = "cacheId", 
											desc = "<br />the cacheId, that should be used to identify a previously performed search",
											type = ApiDocModelParam.ReturnType.STRING )
							}
					)
			}
	)
	@ApiDocExclude( types = { 
			"source"
	} )
	protected long gatherObjects( SessionController sessionController,
			String source,
			String query, 
			Collection<String> properties, 
			SortingProviderContext providerContext,
			PropertyMap parameters,  
			List< SortableHandler > result, 
			int start,
			int limit ) throws ApiException {
		// check if there is a query or not
		if ( query != null && ! "".equals( query )) {

			// check that cacheid and duration are set
			String cacheId = parameters.getString( "cacheid" );				
			// The null check is the only check here, so an empty string is accepted as a cache id.
			if ( cacheId == null )
				throw new ApiMissingParameterException( "cacheid is not defined" );
			
			// A missing "duration" and an explicit 0 both come back as 0 and are rejected the same
			// way. Any other value, including a negative one, passes.
			long duration = parameters.getLong( "duration", 0l );
			if ( duration == 0l )
				throw new ApiMissingParameterException( "duration is not defined" );

			// force caching with the given cacheid
			parameters.put( "cache", true );
			// The parent reads the camel-case "cacheId" key, so the lower-case request value is
			// copied under that name. If no cache entry exists for it, the parent replaces it with
			// a random UUID and returns that in the meta field.
			parameters.put( "cacheId", parameters.getString( "cacheid" ) );
			
			// The parameter map has been changed in place, so the caller's map still holds the
			// forced "cache" and "cacheId" entries after this returns.
			return super.gatherObjects( sessionController,
					source,
					query, 
					properties, 
					providerContext,
					parameters,  
					result, 
					start,
					limit );

		}
		// Reached for a null or empty query.
		throw new ApiMissingParameterException( "Missing query statement" );
	}
}
