/*
 * Deletes dangling relations, which are relations whose left or right object id is no longer found
 * in the globalobject table. runUpdate calls delRe for missing left objects first and then delLe
 * for missing right objects. Both methods build the same three-class joined search and differ only
 * in the relation attribute they test. Before each relation is deleted, its dangling end is set to
 * the value of its opposite end. Counts and ids are logged to System.err.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class UpdateApplicationRoyiVersion_4_5_4 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        delRe(sessionController);
        delLe(sessionController);
    }

    /**
     * Finds relations whose left object id is missing and deletes each one. When the search
     * returns null, it logs that nothing was found and changes nothing.
     */
    public void delRe(SessionController sessionController) throws Exception
    {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        String classes[] = new String[3];
        classes[0] = InternalObjectClientBean.CLASS_NAME;
        classes[1] = RelationObjectClientBean.CLASS_NAME;
        classes[2] = FolderDeleteRelationObjectClientBean.CLASS_NAME;
        sc.setClassname(classes);
        // The search joins InternalObject to Relation and Relation to FolderDeleteRelation, so
        // only objects matching across all three classes are returned.
        sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);
        sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderDeleteRelationObjectClientBean.CLASS_NAME, null);

        sc.setSearchClauseAND();
        // relations whose left object no longer exists
        sc.setAttributeNOT_IN(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, "select id from globalobject aaa", false);

        sc.setSearchClauseAND();
        sc.openSearch(InternalObjectClientBean.CLASS_NAME);

        // The search is opened on InternalObject, so its hits come back as
        // InternalObjectClientBean; a null array means there were no hits.
        InternalObjectClientBean objects[] = sc.getItemsInternalObject();

        if (objects != null)
        {
            System.err.println("delRe : Anzahl gefunden" + objects.length);
            int len = objects.length;
            for (int i = 0; i < len; i++)
            {
                // Each hit is cast to a relation bean through Object, so every hit must be a
                // relation at runtime, or the cast throws ClassCastException.
                RelationObjectClientBean rel = (RelationObjectClientBean) (Object) objects[i];
                System.err.println("delRe : Delete Rel : " + rel.getId());
                // The missing left id is replaced by the right object before delete, so the
                // relation no longer points at the missing id when it is deleted.
                rel.setLeftObject(rel.getRightObject());
                rel.delete();
            }
        }
        else
        {
            System.err.println("delRe : NICHTS gefunden\n");
        }
    }

    /**
     * Mirrors delRe for relations whose right object id is missing. It runs after delRe, so
     * relations already deleted there are no longer in the table.
     */
    public void delLe(SessionController sessionController) throws Exception
    {
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        String classes[] = new String[3];
        classes[0] = InternalObjectClientBean.CLASS_NAME;
        classes[1] = RelationObjectClientBean.CLASS_NAME;
        classes[2] = FolderDeleteRelationObjectClientBean.CLASS_NAME;
        sc.setClassname(classes);
        sc.setJoin(InternalObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);
        sc.setJoin(RelationObjectClientBean.CLASS_NAME, null, FolderDeleteRelationObjectClientBean.CLASS_NAME, null);

        sc.setSearchClauseAND();
        // relations whose right object no longer exists
        sc.setAttributeNOT_IN(RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, "select id from globalobject aaa", false);

        sc.setSearchClauseAND();
        sc.openSearch(InternalObjectClientBean.CLASS_NAME);

        InternalObjectClientBean objects[] = sc.getItemsInternalObject();
        if (objects != null)
        {

            System.err.println("delLe : Anzahl gefunden" + objects.length);
            int len = objects.length;
            for (int i = 0; i < len; i++)
            {
                RelationObjectClientBean rel = (RelationObjectClientBean) (Object) objects[i];
                System.err.println("Delete Rel : " + rel.getId());
                // Here the missing right id is replaced by the left object before the relation is
                // deleted.
                rel.setRightObject(rel.getLeftObject());
                rel.delete();
            }
        }
        else
        {
            System.err.println("delLe : NICHTS gefunden\n");
        }
    }
}
