package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;

import java.io.Serializable;

/**
 * An attachment of an object (or an object it is attached to) with the relation joining them
 * (GlobalObjectClientBean.getAttachmentsRelations).
 */
public class AttachmentRelationBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private GlobalObjectClientBean object;
   private RelationObjectClientBean relation;

   public AttachmentRelationBean(GlobalObjectClientBean object, RelationObjectClientBean relation) {
      this.object = object;
      this.relation = relation;
   }

   public GlobalObjectClientBean getObject() {
      return object;
   }

   public RelationObjectClientBean getRelation() {
      return relation;
   }
}
