/*
 * Holds HTML-formatted description texts for the create, update, delete, relate, copy, move, mail,
 * metaDb, note and user handlers. Each text states the parameters the call needs and what it does
 * with related objects, and several say that a create returns the new id by default. Texts that
 * mention Swagger explain how to pass repeated parameters, one value per parameter, since only one
 * value can be entered there.
 */
package valdator.api.object.apidoc.notes;

/**
 * Fields are constant expressions, so they can be used as annotation attribute values.
 */
public class HandlerNotes {

    /**
     * The example JSON is indented with &emsp; entities because the notes render as HTML, where
     * plain spaces collapse.
     */
    public static final String APP_USER_PROFILE =
        "Create an app user profile for the user of the session. If an app with the same name already exists, this app will be updated. Returns the id of the successfully created app by default."
                + "<br /><br />Example:<br />{<br />&emsp;\"app\": \"webui\"<br />&emsp;\"value\": \"false\"<br />&emsp;\"key\": \"valdator.roiwebui.ShowHighlighting\"<br />}"
                + "<br />(The application and parameter already exists, so it will be updated.)";

    /**
     * This is the shortest of the create texts; it mentions no parameters, only the returned id.
     */
    public static final String FOLDER = "Create a new folder. Returns the id of the successfully created folder by default.";

    /**
     * States three rules: the target must be a FolderObject or a subtype of it, createtarget also
     * creates a missing target folder, and a name already used in the target folder is rejected.
     */
    public static final String OBJECT =
            "Create an object. The target object must be a FolderObject or an subtype of it. When \"createtarget\" is set"
                    + " true, in \"target\" defined folder, that is not created till now, will be created, too. An object with "
                    + "the equal name of an existing object of the target folder can not be created.";

    public static final String UPDATE_OBJECT = "Update an object.";

    /**
     * Separates deletion without a parent, which also removes linked sub items, from deletion with
     * a parent, which removes sub items and references; moving to trash requires trash to be the
     * only entry in parameters.
     */
    public static final String DELETE_OBJECT =
        "Delete an object. When no parent object is set, sub items and linked sub items of the to be deleted object will be deleted, too. When a parent object is set,"
                + " only sub items and references to subitems will be deleted, too. "
                + "Moving an object to trash instead of deleting is only possible, when no other parameter than \"trash\" in \"parameters\" is set.";

    /**
     * The id object becomes the left side of the relation and each targets object a right side;
     * the relation class comes from the data property.
     */
    public static final String RELATE_OBJECT = "Create relations between an object, whose id is set as value of the parameter \"id\" and objects, whose ids are set as "
            + "values of the parameters \"targets\". The defined object of the \"id\" parameter is the left object of the relation and the objects of the parameters "
            + "\"targets\" are the right objects. <br />The type of relation class must be specified in the \"data\" property. "
            + "<br /><br />In swagger only one id of an object can be added as a value of the \"targets\" parameter. "
            + "Adding additional objects as right objects, for each object a new \"targets\" parameter with the id of the object as the value must be added.";

    /**
     * Word for word the same as RELATE_OBJECT, except that it removes relations instead of
     * creating them.
     */
    public static final String UNRELATE_OBJECT = "Remove relations between an object, whose id is set as value of the parameter \"id\" and objects, whose ids are set as "
            + "values of the parameters \"targets\". The defined object of the \"id\" parameter is the left object of the relation and the objects of the parameters "
            + "\"targets\" are the right objects. <br />The type of relation class must be specified in the \"data\" property. "
            + "<br /><br />In swagger only one id of an object can be added as a value of the \"targets\" parameter. "
            + "Adding additional objects as right objects, for each object a new \"targets\" parameter with the id of the object as the value must be added.";

    /**
     * Both sides can repeat: there is one extra id form parameter per copied object and one target
     * parameter per destination folder, while the id in the path is optional.
     */
    public static final String COPY_OBJECT = "Copy one or more objects into \"target\" defined folders. Setting the id of an object in the url path is optional. "
            + "Copying additional objects can be done through adding for each of the to be copied objects an additional form parameter \"id\" with the id of the object as "
            + "parameter value. <br />For each target folder an additional \"target\" parameter with the folder id as parameter value must be added. In swagger only one "
            + "object can be copied and can be a target folder.";

    /**
     * The path id and the repeated form id parameters together name the objects that are moved
     * into the single target folder.
     */
    public static final String MOVE_OBJECT = "Move objects from parent folders to a in \"target\" defined folder. In swagger only one object can be moved. Additionaly "
            + "to the path parameter \"id\" exists the form parameter \"id\". When more than one object should be moved to the target folder, each object must be defined "
            + "as an value of one \"id\" parameter.";

    /**
     * Placement rules: with no target and no type the mail goes to the outbox, and type draft puts
     * it in drafts. Attachments are ids of MailObjects, FileObjects or D4wAppCalendarApps, and
     * inreplayto takes the id of the stored mail being answered.
     */
    public static final String MAIl = "Create a new mail. When no folder id is set as value of the \"target\" attribute of the parameter \"data\" and no \"type\" is defined, "
            + "the mail will be stored in the mail outbox. To store a mail in the mail drafts folder draft must be set as value of the attribute \"type\". With these parameters "
            + "you define the storage folder of sended mail. <br />MailObjects, FileObjects and D4wAppCalendarApps stored in valdator core can be attached to a mail. The id of "
            + "the objects must be set as values of the attribute \"attachment\". These objects will be sent with the mail.<br />To replay to an in valdator core stored mail, the "
            + "id of the in valdator core stored mail must be set in \"inreplayto\".";

    /**
     * A missing bundle along the key's metaDb path is created together with the entry.
     */
    public static final String METADB = "Create a new metaDb entry. When a non existing bundle in the metaDb path of the \"key\" is defined, it will be created, too."
            + "Returns the id of the successfully created metaDb entry by default.";

    public static final String NOTE = "Create a note (\"content\"), set its recipients (parameter \"recipients\") and attach it to an existing object (\"target\"). "
            + "Returns the id of the successfully created note by default.";

    public static final String UPDATE_NOTE = "Update a note. The id of the note will be returned by default.";

    /**
     * The username and one email address are required; without targetfolder the user is saved in
     * /valdator/roi/Administration/User.
     */
    public static final String USER = "Create a new user account. The username and one email address are required. When no \"targetfolder\" is defined, the user will "
            + "be saved in \"/valdator/roi/Administration/User\". The id of the created user will be returned by default.";

    public static final String UPDATE_USER = "Update data of a user.";

}
