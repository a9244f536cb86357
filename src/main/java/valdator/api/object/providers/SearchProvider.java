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
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.GlobalObjectHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.AdvancedSearchQuery;
import valdator.roi.searchengine.AdvancedSearchResult;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.searchengine.SortInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Full-text search provider with two paths: a list of ids when the index lacks advanced search or
 * main objects are requested, otherwise index rows paged by offset or by cursor.
 */
public class SearchProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0",
			group = Groups.OBJECT,
			category = Category.CORE_OBJECT_OPERATIONS,
			summary = "search for objects",
			notes = "Search for objects with the valdator core full text search engine, "
					+ "for more help read the <a href=\"https://www.valdator.com/wiki/index.php/Suchfunktion\" target=\"_blank\">search function (ger)</a> wiki. "
					+ "The text must be set in the parameter \"query\".",
			nickname = "search",
			position = 1 )
	@ApiDocParams(
			values = { 
					@ApiDocParam( name = "provider",
							desc = "the provider",
							arrayTypes = "search" ),
					@ApiDocParam( name = "query",
							desc = "the search query",
							required = false ),
					@ApiDocParam( name = "parameters",
							desc = "additional parameters to set",
							required = false,
							modelName = "SearchParameters",
							params = { 
									@ApiDocModelParam( name = "getmainobject", 
											desc = "<br />true:<br />" +
													"tells the server to return the mainobject of the originally found object<br />" +
													"false (default)", 
											type = ApiDocModelParam.ReturnType.BOOLEAN ),								
									@ApiDocModelParam( name = "accessibleonly",
											desc = "<br />true:<br />" + 
													"only return objects that are reachable from the root path of the user<br />" +
													"false (default)",													
											type = ApiDocModelParam.ReturnType.BOOLEAN ),
									@ApiDocModelParam( name = "noLookup",
											desc = "<br />true:<br />" + 
													"don't look up returned objects, only use data returned from the index<br />" +
													"false (default)",													
											type = ApiDocModelParam.ReturnType.BOOLEAN ),
									@ApiDocModelParam( name = "cache", 
											desc = "<br />true:<br />" + 
													"cache the search. a cacheId will be returned in the meta-field. The cacheId can be used to identify that cached search<br />" +
													"false (default)",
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
			int limit ) {

		// check if we should invoke getMainObject on the found objects or not
		boolean getMainObject = parameters.getBoolean( "getmainobject", false );
		
		// cacheId identifies a previously cached search
		String cacheId = parameters.getString( "cacheId" );
		
		// Stays empty unless an advanced search with a sort context is resumed from a client
		// cacheId, so each sort order gets its own entry, e.g. key = cacheId +
		// sortContext.toString().
		String cachePostfix = "";
		
		// Sending a cacheId alone turns caching on even when "cache" is false, so cacheId is
		// non-null exactly when caching is active.
		boolean cache = parameters.getBoolean( "cache", false ) || cacheId != null;
		
		boolean advancedSearch = IndexHelper.getIndexHandlerDefault().supportsAdvancedSearch();
		
		/** Cache Strategy
		 * 1. result list search (getmainobject or no advanced search):
		 *     cache ID refers to a List<String>
		 *     List contains the ids of all found objects
		 * 2. advanced search:
		 *     cache ID refers to a HashMap<Integer, String>[start, cursor]
		 *     this may be sorting-dependent (SortingContext.toString() used as Postfix),
		 *     we save a cursor for the end of each fetched page so the next page can be fetched with it
		 *     if no cursor is known for start, the search is run from the beginning up to start.
		 **/
		List<String> searchResults = null;
		Map<Integer, String> cursors = null;
		Object cacheEntry = null;

		// One cache per API session, so a cacheId from one session is never found in another.
		GenericCache searchCache = GenericCache.getInstance("searchCache_"+ ApiSessionFactory.getApiSession(sessionController).getSessionId());
		if (cache) { // cache requested, need to create a cacheId or find and use the existing one
			if (cacheId != null) { // client provided cacheId, find a cached Search Result
				if (advancedSearch && providerContext.sortContext != null) {
					cachePostfix = providerContext.sortContext.toString();
				}				
				cacheEntry = searchCache.get(cacheId + cachePostfix);				
				// An unknown or expired id counts as a new search, and a fresh id replaces it in
				// the meta field.
				if (cacheEntry == null) {
					cacheId = null;
				}
			}
			// cacheId is null if a new search needs to be performed (either it was not found in cache or was not provided)			
			if (cacheId == null) {
				cacheId = getSearchKey();
			}
			// add cacheId to the result meta field regardless of the context
			providerContext.putMeta( "cacheId", cacheId );
		}

		// The cacheId meta is already set when an empty query falls through to the exception
		// below.
		if ( query != null && ! query.isEmpty()) {
			
			try {
				if (advancedSearch) {
					SortInfo[] advSortInfo = buildSortInfo(providerContext.sortContext);
					// Only ids are fetched, with no row limit, so the whole result can be paged
					// and deduplicated by main object in handleSearchResult.
					if (getMainObject) { // if we request the MainObject, we don't need to limit or offset the query, but get the whole resultset
						searchResults = (List<String>) cacheEntry;
						if (searchResults == null) {
							List<Map<String, AttributeInfo>> advResults = sessionController.prepareAdvancedSearch(query).sort(advSortInfo).rows(Integer.MAX_VALUE).search(new String[] { "id" }).rows;
							searchResults = new ArrayList<String>(advResults.size());
							AttributeInfo id;
							for (Map<String, AttributeInfo> item : advResults) {
								id = item.get("id");
								// Rows without an id value are dropped, so the list can be shorter
								// than the index hit count.
								if (id != null && id.value != null) {
									searchResults.add(id.value.toString());
								}
							}
						}						
						// Written back even when the list came from the cache.
						if (cacheId != null) {
							searchCache.put(cacheId+cachePostfix, searchResults);
						}
						providerContext.put("searchResults", searchResults);
						return handleSearchResult( sessionController, source, query, providerContext, parameters, result, start, limit, getMainObject );
					} else {
						List<String> advPropertiesList = new ArrayList<String>();
						for (String property : properties) {
							// ignore nestedQuery, likeQuery and optionQuery for now
							if (property.indexOf("(") == -1 && property.indexOf("[") == -1 && property.indexOf(".") == -1) {
								advPropertiesList.add(filter(property));
							}
						}
						// handleAdvancedSearchResult reads the uuid of every row, so it is always
						// requested.
						if (!advPropertiesList.contains("uuid")) {
							advPropertiesList.add("uuid");
						}						
						String[] advProperties = advPropertiesList.toArray(new String[advPropertiesList.size()]);
						cursors = (Map<Integer, String>) cacheEntry;
						AdvancedSearchQuery asq;
						if (cache) {
							if (cursors == null) {
								cursors = new HashMap<Integer, String>();
								// The empty map is stored before the search; the cursor for the
								// following page is added to it after the search.
								searchCache.put(cacheId+cachePostfix, cursors);
							}
							// look up the cursor for the start position:
							String cursor = null;
							// Start 0 needs no cursor; a null cursor begins at the first row.
							if (start > 0) {
								cursor = cursors.get(start);
								if (cursor == null) { // the desired cursor is not known, iterate to get to the requested start page
									// Extra search that reads the first start rows only to obtain
									// the cursor after them, e.g. start 40 fetches 40 rows.
									cursor = sessionController.prepareAdvancedSearch(query).sort(advSortInfo).cursor( true ).rows(start).search(advProperties).nextCursor;
								}
							}
							asq = sessionController.prepareAdvancedSearch(query).sort(advSortInfo).cursor( cursor ).rows(limit);
						} else {
							// no caching, use plain offset paging
							asq = sessionController.prepareAdvancedSearch(query).sort(advSortInfo).start(start).rows(limit);	
						}						
						AdvancedSearchResult advResult = asq.search(advProperties);
						if (cursors != null) { // remember the cursor for the next page
							// Keyed by the start of the next page: start 20, limit 10 stores the
							// cursor under 30, which is found only if the next request uses start
							// 30.
							cursors.put(start+limit, advResult.nextCursor);
						}						
						return handleAdvancedSearchResult( sessionController, source, providerContext, parameters, result, properties, advResult );
					}
				} else {
					searchResults = (List<String>) cacheEntry;
					if (searchResults == null) {
						searchResults = sessionController.indexSearch(query, Integer.MAX_VALUE);
					}
					if (cacheId != null) {
						searchCache.put(cacheId+cachePostfix, searchResults);
					}
					providerContext.put("searchResults", searchResults);
					return handleSearchResult( sessionController, source, query, providerContext, parameters, result, start, limit, getMainObject );
				}
			} catch ( Exception e ) {
				throw ApiException.get( e );
			}			
		}
		throw new ApiMissingParameterException( "Missing query statement" );
	}
	
	protected long handleSearchResult(SessionController sessionController,
			String source,
			String query, 
			SortingProviderContext providerContext,
			PropertyMap parameters,  
			List<SortableHandler> result, 
			int start,
			int limit,
			boolean getMainObject) throws Exception {
		boolean accessibleOnly = parameters.getBoolean( "accessibleonly", false );
		query = query.replaceAll( "\\&", "&amp;" );
		
		// resultSet is needed for normal (cached or non-cached) search if accessibleOnly or getMainObject is set
		// in this case we have to reevaluate the result
		Set< Long > resultSet = new HashSet<>();
		Map< Long, Boolean > accessibleCache = new HashMap<>();
		// The root folder is seeded as accessible, so the parent walk in accessible() ends there
		// with true.
		accessibleCache.put( sessionController.getRootFolder().getId(), true );
		List<String> searchResults = (List<String>) providerContext.get("searchResults");
		if (searchResults != null) {				
			GlobalObjectClientBean object;
			
			int numResults = 0, len = searchResults.size();
			// Start indexes the raw id list. Skipped entries (not found, duplicate, inaccessible)
			// do not count toward limit, so more than limit ids can be read.
			for ( int i = start; i < len; ++ i )
			{
				String resultId = searchResults.get( i );
				object = null;
				try {
					// Lookup failures are swallowed and the id skipped. A non-numeric id makes
					// Long.valueOf throw, and gatherObjects wraps that as an ApiException.
					object = ( GlobalObjectClientBean ) Objects.tryFind( sessionController, resultId );
				} catch ( Exception e ) {
				}
				if ( object != null ) {
					Long id = Long.valueOf( resultId );						
					// if we only want the mainobjects, take the main object and its id
					if ( getMainObject ) {
						try {
							object = object.getMainObject();
						} catch ( Exception ignore ) {
							continue;
						}							
						id = object.getId();
					}
					// if we don't have this id in our resultSet yet, handle the object					
					if ( ! resultSet.contains( id ) ) {
						if ( accessibleOnly ) {
							// search in cache or reeavaluate with parents
							boolean accessible = false;
							try {
								accessible = accessible( accessibleCache, object );
							} catch (Exception ex) {
								// A failed check counts as not accessible.
								ex.printStackTrace();
							}
							if ( ! accessible )
								continue;						
						}
						resultSet.add( id );
						result.add(BeanHandler.getHandler(sessionController, object, providerContext ));
						if ( ++ numResults >= limit )
							break;
					}
				}
			}
			// Fewer than limit means the list ran out, e.g. start 90 with 10 added gives 100.
			// Otherwise the unfiltered list size is the total.
			if (numResults < limit) { // found less results than requested, return the max possible total
				return start + numResults;
			} else {
				return searchResults.size(); // the size of the result list is used as total
			}
		}
		// Without a "searchResults" list in the context nothing is added and the total is 0.
		return 0;
	}
	
	protected long handleAdvancedSearchResult(SessionController sessionController,
			String source,
			SortingProviderContext providerContext, 
			PropertyMap parameters,  
			List< SortableHandler > result,
			Collection<String> properties,
			AdvancedSearchResult advResult) throws Exception {
		boolean noLookup = parameters.getBoolean( "noLookup", false );		

		Map<String, String> attrMapping = new HashMap<String, String>();
		
		// Maps the filtered index name back to the property as the client spelled it, so result
		// keys match the request.
		for (String property : properties) {
			attrMapping.put(filter(property), property);
		}
		
		SortableHandler objectHandler, staticHandler;
		List<Map<String,AttributeInfo>> results = advResult.rows;
		if (results != null) {
			for (Map<String,AttributeInfo> entry : results) {						
				String uuid = (String) entry.get("uuid").value;
						
				Map<String,Object> data = new HashMap<String, Object>();
				
				for (Map.Entry<String, AttributeInfo> attrEntry : entry.entrySet()) {
					String key = attrEntry.getKey();
					// Index keys are lowercased before lookup; keys with no mapping are kept as
					// returned.
					String mapped = attrMapping.get(key.toLowerCase());
					data.put(mapped == null ? key : mapped, attrEntry.getValue().value);						
				}
				
				// With noLookup only index data is returned; otherwise index data is proxied
				// together with a handler for the stored object.
				if ( noLookup ) {
					result.add(BeanHandler.getHandler(sessionController, data, providerContext ));
				} else {
					staticHandler = BeanHandler.getHandler(sessionController, data, providerContext );
					objectHandler = new GlobalObjectHandler( sessionController, uuid, providerContext);
					result.add(new ProxyHandler( staticHandler, objectHandler, providerContext )); // proxy object
				}
			}
		}
		// Total comes from the index, not from the number of rows on this page.
		return advResult.total;
	}	
	
	/**
	 * True if the object, or any parent chain, reaches an entry cached as true. Each result is
	 * memoized by id, so shared ancestors are evaluated once.
	 */
	private boolean accessible(Map<Long, Boolean> cache, GlobalObjectClientBean object) throws Exception {
		Long id = object.getId();
		Boolean result = cache.get( id );
		if ( result == null ) {
			result = false;
			for (FolderObjectClientBean parent : object.parents()) {
				if ( accessible( cache, parent ) ) {
					result = true;
					break;
				}
			}
			cache.put( id, result );
		}
		return result;
	}
	
	private SortInfo[] buildSortInfo(SortingProviderContext.SortContext sort) {
		boolean hasUuid = false;
		boolean hasSortField = false;
		
		List<SortInfo> advSortInfo = new ArrayList<SortInfo>();
		if (sort != null && sort.sortInfo != null) {
			for (Map.Entry<String, Boolean> sortInfo : sort.sortInfo.entrySet()) {
				String key = sortInfo.getKey();
				if (key.indexOf("(") < 0 && key.indexOf("[") < 0 && key.indexOf(".") < 0) { // ignore nested sorts for now
					key = filter(key);
					advSortInfo.add(new SortInfo(key, sortInfo.getValue()));
					if ("uuid".equals(key)) {
						hasUuid = true;
					}
					hasSortField = true;
				}
			}
		}
		if (! hasSortField) {
			// by default, sort by lucenelongsortfield
			advSortInfo.add(new SortInfo("lucenelongsortfield", false));
		}
		// uuid as last key breaks ties, so rows with equal sort values keep a fixed order between
		// pages and cursors.
		if (! hasUuid) { // add uuid as last sort criteria to make paging stable
			advSortInfo.add(new SortInfo("uuid", false));
		}
		return advSortInfo.toArray(new SortInfo[advSortInfo.size()]);		
	}
	
	private String getSearchKey() {
		return UUID.randomUUID().toString();
	}
	
	private String filter(String property) {
		return property.toLowerCase().replace("~", "").replaceAll(":.+$", "");
	}	
	
	/**
	 * Sorting and filtering are offered only when the default index supports advanced search.
	 */
	@Override
	boolean supportsSortingAndFiltering() {
		return IndexHelper.getIndexHandlerDefault().supportsAdvancedSearch();
	}
}
