package valdator.api.common.filters;

import org.apache.cxf.rs.security.cors.CrossOriginResourceSharingFilter;

/**
 * Cross-origin resource sharing for the API's RESTful services: requests from every origin are
 * allowed (CXF's default with no origins configured); ApiContextListener allows credentials.
 */
public class ApiCrossOriginResourceSharingFilter extends CrossOriginResourceSharingFilter {
}
