package valdator.roi.ejb.beans;

/**
 * Entity of an attribute object (ATTRIBUTEOBJECT).
 */
public class AttributeObjectEntity extends DataBaseObjectEntity {

   private static final long serialVersionUID = 1L;
}
