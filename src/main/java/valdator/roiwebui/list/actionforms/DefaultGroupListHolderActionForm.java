package valdator.roiwebui.list.actionforms;

/**
 * The form the group list page posts.
 */
public class DefaultGroupListHolderActionForm extends BaseListHolderActionForm {
}
