/*
 * Describes external link state for the standard info. Every parent from the admin view is
 * checked: upload-link parents add an "upload-link" subtype and an upload flag, download-link
 * parents the download equivalents. Global objects are marked as supporting download, and ordinary
 * folders that are FolderObjectClientBean also as supporting upload. The "externalLink" map is
 * always added, even when empty.
 */
package valdator.filingassistant.api.handlers.info;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.filingassistant.api.handlers.FilingAssistantHandler;
import valdator.home.api.common.ExternalLink;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;

public class ExternalLinkInfoHandler implements FilingAssistantHandler.InfoHandler {

  @Override
  public void process(FilingAssistantHandler.InfoContext context) throws ApiException {
    try {

      PropertyMap externalLink = new PropertyMap();

      for (FolderObject parent : context.allParents()) {
        // Upload is tested first, so a parent matching both kinds counts only as an upload link.
        if (ExternalLink.isUploadLink(parent)) {
          context.addSubtype("upload-link");
          externalLink.put("upload", true);
        } else if (ExternalLink.isDownloadLink(parent)) {
          context.addSubtype("download-link");
          externalLink.put("download", true);
        }
      }

      BaseObject obj = context.object;
      if (obj instanceof GlobalObjectClientBean) {
        externalLink.put("supportsDownload", true);
        if (obj.isOrdinaryFolder() && obj instanceof FolderObjectClientBean) {
          externalLink.put("supportsUpload", true);
        }
      }

      context.put("externalLink", externalLink);

    } catch (Exception e) {
      // This catch also wraps ApiExceptions, so every failure here surfaces as an internal server
      // error.
      throw new ApiInternalServerErrorException("Could not handle external links", e);
    }

  }
}
