package valdator.api.doc.service;

import valdator.api.common.exceptions.ApiException;
import valdator.api.doc.beans.request.GetDocCategoriesRequest;
import valdator.api.doc.beans.request.GetDocSubCategoryRequest;
import valdator.api.doc.beans.response.GetDocCategoriesResponse;
import valdator.api.doc.beans.response.GetDocSubCategoryResponse;
import valdator.api.doc.beans.response.GetDomainClassesResponse;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

/**
 * The api documentation (swagger 1.2): the resource listing of a category names its sub categories
 * as "/category/subCategory.json" relative to itself; objdoc lists the object classes and their
 * attributes.
 */
@Path("/doc")
public interface Doc {
  @GET
  @Path("/objdoc")
  GetDomainClassesResponse getDocs() throws ApiException;

  @GET
  @Path("/{category}")
  GetDocCategoriesResponse getDocCategories(@QueryParam("") GetDocCategoriesRequest request, @PathParam("category") String category) throws ApiException;

  @GET
  @Path("/{category}/{subCategory}")
  GetDocSubCategoryResponse getDocSubCategories(@QueryParam("") GetDocSubCategoryRequest request, @PathParam("subCategory") String subCategory,
      @PathParam("category") String path_category) throws ApiException;
}
