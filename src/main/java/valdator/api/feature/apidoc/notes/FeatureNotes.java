/*
 * Holds fixed human-readable descriptions of the feature service operations, one constant per
 * operation: reading a feature, enabling or disabling it, adding or removing a user or group, and
 * listing a module's features.
 */
package valdator.api.feature.apidoc.notes;

public class FeatureNotes {

    public static final String GET_FEATURE = "Returns whether a feature is available or is disabled for a user.";
    public static final String ENABLE_FEATURE = "Enable an existing feature.";
    public static final String DISABLE_FEATURE = "Disable an existing feature.";
    public static final String ADD_DIRECTORY =
            "Add a user or a group to a feature. After the execution of this service, the user/group can use the feature.";
    public static final String REMOVE_DIRECTORY =
            "Remove a user/group from a feature. After the execution of this service, the user/group can not us the feature.";
    /**
     * The only note that names a metadb location, the property bundle under which a module's
     * features are listed.
     */
    public static final String MODULE = "Returns all features of a module and wheather a feature is available or is disabled for a user. " +
            "The metadb property bundle name of the module is the module name. Modules can be found in metadb under /Main_Module_Management/features.";

}
