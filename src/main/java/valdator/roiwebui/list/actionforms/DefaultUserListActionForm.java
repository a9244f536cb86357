package valdator.roiwebui.list.actionforms;

/**
 * The form of the user list.
 */
public class DefaultUserListActionForm extends BaseListActionForm {
}
