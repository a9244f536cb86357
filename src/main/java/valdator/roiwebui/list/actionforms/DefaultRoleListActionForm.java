package valdator.roiwebui.list.actionforms;

/**
 * The form of the ACL list (an ACL's entries, or an ACL folder).
 */
public class DefaultRoleListActionForm extends BaseListActionForm {
}
