package valdator.roi.ejb.beans;

/**
 * Entity of a class object (CLASSOBJECT).
 */
public class ClassObjectEntity extends DataBaseObjectEntity {

   private static final long serialVersionUID = 1L;
}
