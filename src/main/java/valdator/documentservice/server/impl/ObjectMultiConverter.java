/*
 * Runs a chain of conversions on a repository object and returns the last file produced, or null.
 * Each step pairs one entry of the comma-separated InputFileExtension with the entry at the same
 * position in OutputFileExtension, giving a converter name such as convertDOC2PDF. The first step
 * uses a class registered in MetaDb under that name, created by reflection and called on the
 * object. Without a registered class, the object's content stream goes to the default document
 * service server. Each later step sends the previous step's file to the default server, writing
 * into a new temporary file.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.documentservice.server.interfaces.ObjectServiceInterface;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class ObjectMultiConverter extends BaseObjectConverter
{

    /**
     * Both extension keys must be present in parameters, because split is called on their values
     * directly.
     */
    public File callObjectService(DocumentServiceStatisticHolder systemStatistic, SessionController sessionController, GlobalObjectClientBean object, Map<String, String> parameters) throws Exception
    {
        String[] inputExt = parameters.get("InputFileExtension").split(",");
        String[] outputExt = parameters.get("OutputFileExtension").split(",");
        File lFile = null;

        // split never returns null, so the equal-length check is the one that decides; "doc,pdf"
        // with "pdf,txt" gives two steps, convertDOC2PDF then convertPDF2TXT.
        if (inputExt != null && outputExt != null && inputExt.length == outputExt.length) {
            for (int i = 0; i < inputExt.length; i++) {
                // Example: "doc" and "pdf" give "convertDOC2PDF".
                String converter = "convert" + inputExt[i].toUpperCase() + "2" + outputExt[i].toUpperCase();
                // lFile stays null while no step has produced a file, so a step after a skipped
                // one is still handled as a first step on the object itself.
                if (lFile == null) {
                    // A null result means no class is registered for this converter, which selects
                    // the remote path below.
                    String objectService = getConvertService(sessionController, converter);

                    if (objectService != null) {
                        Object convertImpl = null;
                        try {
                            // The registered class needs a public no-argument constructor for
                            // newInstance to succeed.
                            convertImpl = Class.forName(objectService).newInstance();
                        }
                        catch (Exception ex) {
                            System.err.println("Error creating folderTaskInterface: " + objectService + ", please check your properties");
                            // Skips only this step; the next step still sees lFile as null.
                            continue;
                        }
                        try {
                            ((BaseObjectConverter) convertImpl).setDocumentServiceStatisticHolder(systemStatistic);
                            // The class must be both a BaseObjectConverter and an
                            // ObjectServiceInterface; any exception here ends the chain with null.
                            lFile = ((ObjectServiceInterface) convertImpl).callObjectService(systemStatistic, sessionController, object, null);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                    else {
                        String extension = null;
                        InputStream is = null;
                        // The object must implement ContentInterface, otherwise the
                        // ClassCastException leaves the method.
                        ContentInterface ci = (ContentInterface) object;
                        try {
                            FormatObjectClientBean formatObj = ci.getFormat();
                            extension = formatObj.getExtension();
                            is = ci.getContentStream();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The extension is only tested for presence; a missing format or stream
                        // ends the chain with null.
                        if (extension == null || is == null) {
                            return null;
                        }
                        // The argument is the file's lifetime in milliseconds: 1000 * 60 * 60 =
                        // 3,600,000, one hour.
                        File tempFile = TempFile.createTempFile(1000L * 60 * 60); // for 1h
                        DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(systemStatistic);
                        try {
                            documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), converter, is, ci.getContentSize(), tempFile);
                        }
                        catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        // Conversion errors are only logged; the step counts only if tempFile
                        // has content afterwards, otherwise the chain ends with null.
                        if (tempFile.length() == 0) {
                            return null;
                        }
                        lFile = tempFile;
                    }
                }
                else {
                    // If a later step produces nothing, the chain ends with null.
                    File tempFile = TempFile.createTempFile(1000L * 60 * 60); // for 1h
                    DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(systemStatistic);

                    try {
                        // The previous step's file is the input; its output replaces lFile below.
                        documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(), converter, lFile, tempFile);
                    }
                    catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (tempFile.length() == 0) {
                        return null;
                    }
                    lFile = tempFile;
                }
            }
            // lFile is null here when no step produced a file, for example when every registered
            // class failed to load.
            if (lFile != null) {
                return lFile;
            }
            else {
                return null;
            }
        }
        else {
            throw new Exception("InputFileExtensions and OutputFileExtensions are not correctly defined");
        }

    }

    /**
     * Lists the converter names under the convertObject key and matches them case-insensitively.
     * The Class property is read with the converter string as built, so its case must match the
     * stored key. Returns the first value, or null when no name matches.
     */
    private String getConvertService(SessionController sessionController, String converter) throws MetaDbException
    {
        MetaDb metaDb = sessionController.getMetaDbInstance();
        String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/convertObject";
        String[] services = metaDb.listSimplePropertyBundle(key);
        for (int i = 0; i < services.length; i++) {
            if (services[i].equalsIgnoreCase(converter)) {
                return metaDb.getSimplePropertyValue(key + "/" + converter + "/Class")[0];
            }
        }
        return null;
    }
}
