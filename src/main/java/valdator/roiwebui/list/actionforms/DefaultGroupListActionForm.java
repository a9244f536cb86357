package valdator.roiwebui.list.actionforms;

/**
 * The form of the group list (a group's members, or a group folder).
 */
public class DefaultGroupListActionForm extends BaseListActionForm {
}
