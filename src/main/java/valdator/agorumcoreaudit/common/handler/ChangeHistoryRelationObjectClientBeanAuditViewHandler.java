/*
 * Marks entries of this type as non-folder items and gives them the "changeHistory" icon type
 * instead of the base "default".
 */
package valdator.agorumcoreaudit.common.handler;

/**
 * ObjectClientBeanAuditViewHandler for type ChangeHistoryRelationObjectClientBean
 *
 */
public class ChangeHistoryRelationObjectClientBeanAuditViewHandler extends SuperObjectClientBeanAuditViewHandler {

    @Override
    public boolean isFolder() {
	return false;
    }

    @Override
    public String getIconType() {
	return "changeHistory";
    }

}
