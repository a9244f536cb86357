package valdator.roiwebui.list.actionforms;

/**
 * The form of the list of the installed versions.
 */
public class VersionObjectListActionForm extends BaseListActionForm {
}
