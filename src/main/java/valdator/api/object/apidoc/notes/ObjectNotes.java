/*
 * Holds HTML-formatted description texts for the object services: tree listing, reading
 * properties, uploading new files and new versions, linking, restoring, previews, downloads,
 * content copying and check-in/check-out. Several texts warn which calls cannot run in Swagger and
 * explain how to pass more ids by repeating a parameter. The check-out, check-in and cancel texts
 * describe one cycle: check-out creates a private working copy, which check-in or cancel then
 * ends.
 */
package valdator.api.object.apidoc.notes;

/**
 * Fields are constant expressions, so they can be used as annotation attribute values.
 */
public class ObjectNotes {

    /**
     * Recursion starts at the source folder and stops at the requested depth; each node reports
     * its path, its children and whether it is a leaf.
     */
    public static final String TREE = "Get the in \"source\" defined folder as root node and child objects recursivley as child nodes till a in \"depth\" defined tree depth. For each "
            + "node you will get the node path, its children and if it is a leaf. In swagger only one value can be set.";

    public static final String GET_OBJECT = "Get properties of requested object.";

    /**
     * Creates a new child file in the target folder, unlike UPLOAD, which adds a version to an
     * existing object; both send the file as the multipart body parameter.
     */
    public static final String UPLOAD_FILE = "Uploading a new file into a target folder. After a successful upload the file exists as an child object of the target folder. "
            + "The file must be added as a value of the parameter \"body\". The data type of this parameter is  \"multipart/form-data\" and the parameter type is form.<br />"
            + "<b> This api service is not executable in swagger.</b>";

    public static final String LINK_OBJECT = "Link an object to one or more folders. In swagger only one id of an folder can be set. Adding additional folders, additional \"id\" "
            + "parameters with the id of a folder as parameter value must be added. The parameter type of these \"id\" parameters is form parameter. "
            + "Setting an id of an object as path parameter is optional.";

    /**
     * In both placements the expiration date is reset; only a return to the original folder clears
     * the deletion record, and a deleted folder tree comes back whole.
     */
    public static final String RESTORE_OBJECT = "Restore a deleted object to one folder. If the target folder is the folder where the object has been deleted before, the "
            + "information, that it has been deleted there is removed. If the object is restored to another folder, the information about the previous deletion remains. "
            + "In both cases the expiration date is reseted. If a complete folder structure has been deleted, it will be completely restored.";

    /**
     * Differs from RESTORE_OBJECT in that the target is optional and defaults to the original
     * place, and a conflict stops the process unless a solve parameter is given.
     */
    public static final String RESTORE2_OBJECT = "Restore a deleted object to either the original place or to a specified folder. If the target folder is given, the object is "
            + "restored to that new target folder. If no target is given, the object will be restored to its original place (if possible). If a conflict is arising, the restore "
            + "process stops, when no solve parameter is set. (See solve parameter for details)";

    /**
     * The preview needs a ticket id obtained beforehand from the /object service of the preview
     * category.
     */
    public static final String PREVIEW = "Downloading a generated preview image. You need the ticket id of the downloadable preview image. Ticket ids can be generate with the "
            + "API serivce /object of the preview category.";

    /**
     * Several ids produce one zip file; a format conversion through extension applies only when
     * the path id is the only id given.
     */
    public static final String DOWNLOAD = "Download one file, set as path parameter or more files, set as values of the \"id\" path paramter and the  \"ids\" parameter. For each "
            + "additional to be downloaded object a new \"ids\" parameter and the id of the object as value must be set. <br />Two or more to be downloaded objects will be packed into a "
            + "zip file. When the id path parameter is set only, the file format of the to be downloaded object can be defined with the path parameter \"extension\". From some files "
            + "the format can be converted. <a href=\"https://www.vendor-docs.example/wiki/index.php/Dokumentenformate\" target=\"_blank\">Here</a> "
            + "you will find the possible convert options.<br />Downloading of files is with Swagger not possible. It is only possible to get txt content, content of other file types (e.g. "
            + "docx, doc) will not be shown. Instead it shows a \"200\" response "
            + "code for a successful service call.";

    /**
     * Single-file variant of DOWNLOAD that is served inline, with the target format in the format
     * path parameter instead of extension.
     */
    public static final String EMBED = "Download one file, set as path parameter. When the id path parameter is set only, the file format of the to be downloaded object can be "
            + "defined with the path parameter \"format\". From some files the format can be converted. <a href=\"https://www.vendor-docs.example/wiki/index.php/Dokumentenformate\" "
            + "target=\"_blank\">Here</a> you will find the possible convert options.<br />The file will be downloaded inline. Downloading of files is with Swagger not possible."
            + " It is only possible to get txt content, content of other file types (e.g. docx, doc) will not be shown. Instead it shows a \"200\" response "
            + "code for a successful service call.";

    /**
     * Only FileObjects and implementers of ContentInterface have copyable content; forceHistory
     * and preventHistory control whether history is created.
     */
    public static final String COPY_CONTENT = "Copy content from a source object, whose id is set as value of the parameter \"id\", to another object, whose id is set as value of the parameter \"target\". "
            + "FileObjects or objects implementing the ContentInterface interface have copyable content. You can use the forceHistory/preventHistory boolean parameters to control history creation.";

    public static final String UPLOAD = "Uploading a file and updating an existing object. When an id of an object is defined as value of the parameter \"id\", the uploaded file will "
            + "be the newest version of this object.The file must be added as a value of the parameter \"body\". The data type of the parameter \"body\" is a multipart/form-data and the "
            + "parameter type is form.<br /><b> This api service is not executable in swagger.</b>";

    /**
     * Requires the object to be checked out by the calling user.
     */
    public static final String CHECK_IN = "Check in the given object (or private working copy), it has to be checked out by this user, to check it in";

    /**
     * Expects an object that is not yet checked out.
     */
    public static final String CHECK_OUT = "Check out the given object (a private working copy is created), it may not be checked out before";

    public static final String CANCEL_CHECK_OUT = "Cancel a checked out document (delete the private working copy)";

}
