/*
 * Adds two computed properties, the change event taken from the provider context and a change
 * time, on top of the global object handler; both names are matched case-insensitively.
 */
package valdator.api.object.handlers;

import valdator.api.common.exceptions.ApiException;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * ClientBean: ContentChangeHandler
 *
 */
public class ContentChangeHandler extends GlobalObjectHandler
{
    private final String changeEvent;

    /**
     * @param sessionController
     * @param object
     * @param providerContext
     */
    public ContentChangeHandler(
            SessionController sessionController,
            Object object,
            ProviderContext providerContext)
    {
        super(sessionController, object, providerContext);

        // The provider context must be non-null, and any value stored under "ChangeEvent" must be
        // a string.
        this.changeEvent = (String) providerContext.get("ChangeEvent");
    }

    @Override
    public Object getDirect(String property) throws ApiException
    {
        if ("changeevent".equalsIgnoreCase(property))
        {
            return this.changeEvent;
        }
        else if ("changetime".equalsIgnoreCase(property))
        {
            // For a deleted object, the time comes from the creation date of its single leftward
            // folder-delete relation, and any other count raises an exception that is passed to
            // ApiException.handle. For any other event, it is the update date.
            if ("deleted".equalsIgnoreCase(this.changeEvent))
            {
                try
                {
                    RelationObjectClientBean[] deleteRelation = this.getGlobalObject()
                            .getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);

                    if (1 == deleteRelation.length)
                    {
                        return deleteRelation[0].getCreateDate().getTime();
                    }

                    throw new Exception("Error: Object has more than one delete relation");
                }
                catch (Exception e)
                {
                    ApiException.handle(e);
                }
            }
            else
            {
                try
                {
                    return this.getGlobalObject().getUpdateDate().getTime();
                }
                catch (Exception e)
                {
                    ApiException.handle(e);
                }
            }
        }

        return super.getDirect(property);
    }

}
