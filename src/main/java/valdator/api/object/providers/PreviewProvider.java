/*
 * Builds a paged list of preview pages for the file object named by source. getObjects reads the
 * size options from parameters and asks PreviewHelperGateway whether the object has a preview. It
 * then drives a PreviewBaseHelper to produce one page image per call. After each call the helper
 * holds that page's ticket and sizes, and getPreviewData copies them into a StaticDataHandler.
 * Page numbers given to the helper are one-based, while start is zero-based.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.preview.PreviewBaseHelper;
import valdator.roi.preview.PreviewHelperGateway;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PreviewProvider extends BaseObjectProvider {

    @Override
    @ApiDoc(
            version = "1.0.0",
            group = Groups.OBJECT,
            category = Category.CORE_PREVIEW,
            summary = "generate a preview from a file object",
            notes = "Get a ticket number for each page of a generated preview of an in \"source\" defined file object. The definition of the API service for downloading the generated previews can be found under: /object/preview/{ticket}. This API service can be used only when a master preview of the file object already exists! In addition to the ticket numbers other responses are masterWidth, masterHeight and the defined width and height from \"parameters\". When no height, width or size is defined, the masterWidth and masterHeight will be used for the preview images.", nickname = "preview")
    @ApiDocParams(values = {
            @ApiDocParam(name = "provider", desc = "the preview provider", arrayTypes = {"preview"}),
            @ApiDocParam(name = "parameters", desc = "additional parameters", required = false, modelName = "PreviewSearchParameters", params = {
                    @ApiDocModelParam(name = "width", desc = "width of new preview<br />default is width of master image", type = ApiDocModelParam.ReturnType.INTEGER),
                    @ApiDocModelParam(name = "height", desc = "height of new preview<br />default is height of master image", type = ApiDocModelParam.ReturnType.INTEGER),
                    @ApiDocModelParam(name = "size", desc = "size of the longest side<br />default is size of master image", type = ApiDocModelParam.ReturnType.INTEGER),
                    @ApiDocModelParam(name = "onlyCreated", desc = "if true, only return already existing previews", type = ApiDocModelParam.ReturnType.BOOLEAN),
                    @ApiDocModelParam(name = "cached", desc = "<br />true:<br />new created preview will be persisted<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN)
            })
    })
    @ApiDocExclude(types = { "query", "sort", "filter", "group" })
    public ProviderResult getObjects(SessionController sessionController, String source,
                                     String query, Collection<String> selectProperties,
                                     PropertyMap parameters, PropertyArray sort, PropertyArray filter,
                                     int start, int limit) throws ApiException {

        GlobalObjectClientBean obj = (GlobalObjectClientBean) valdator.api.common.utils.Objects
                .findObject(sessionController, source);

        ProviderResult result = new ProviderResult();

        // Absent size parameters become -1 and are passed to the helper as they are. The long
        // values are narrowed to int by the casts.
        int width = (int) parameters.getLong("width", -1);
        int height = (int) parameters.getLong("height", -1);
        int size = (int) parameters.getLong("size", -1);
        boolean cached = parameters.getBoolean("cached", false);
        boolean onlyCreated = parameters.getBoolean("onlyCreated", false);

        try {
            PreviewHelperGateway phg = new PreviewHelperGateway();

            // An object without a preview yields an empty result with total 0 rather than an
            // error.
            if (!phg.hasPreview(obj)) {
                result.total = 0;
                return result;
            }

            PreviewBaseHelper pi = (PreviewBaseHelper) phg.getPreviewInterface();
            // The first requested page must be generated before the total is known, because the
            // image count is read from the helper only after a call. With start 0 this requests
            // helper page 1.
            if (!pi.getPreviewImage(sessionController, obj, "Preview", width, height, size, start + 1, cached, onlyCreated)) {
                throw new ApiInternalServerErrorException("Could not create preview for " + source + ", page " + start);
            }

            // The total is the page count the helper reports, so it does not depend on start or
            // limit.
            result.total = pi.getReturnImageCount();

            int i = start;

            // For example, a total of 5 with start 2 and limit 2 gives len 4. Pages 2 and 3 are
            // returned, which are helper pages 3 and 4. If start is at or past the total, len is
            // at most start and no page is added.
            int len = Math.min(start + limit, (int) result.total);

            if (i < len) {
                // Each pass first records the page already loaded in the helper and then loads the
                // next one. The break before loading keeps the loop from generating a page at len.
                do {
                    result.objects.add(getPreviewData(pi));

                    if (++i >= len) {
                        break;
                    }

                    // Page i is loaded under helper number i + 1, and the next pass reads its
                    // data.
                    if (!pi.getPreviewImage(sessionController, obj, "Preview", width, height, size, i + 1, cached, onlyCreated)) {
                        throw new ApiInternalServerErrorException("Could not create preview for " + source + ", page " + i);
                    }
                } while (true);
            }
        } catch (Exception e) {
            // Every failure in the block is turned into an ApiException by ApiException.get,
            // including the internal server errors thrown above.
            throw ApiException.get(e);
        }
        return result;
    }

    /**
     * Reads the helper state left by the latest getPreviewImage call, so it has to run before the
     * next page is requested.
     */
    private ObjectHandler getPreviewData(PreviewBaseHelper pi) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("ticket", pi.getReturnCounter());
        data.put("width", pi.getImageWidth());
        data.put("height", pi.getImageHeight());
        data.put("masterWidth", pi.getMasterWidth());
        data.put("masterHeight", pi.getMasterHeight());
        return new StaticDataHandler(data);
    }

}
