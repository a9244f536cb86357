/*
 * Mutable holder for one access-control entry row being copied into the audit table, together with
 * its looked-up user UUID and class name.
 */
package valdator.agorumcoreaudit.autoupdate;

public class AuditUpdateBean implements Comparable<AuditUpdateBean> {
  public long id;
  public long creator;
  public long createDate;
  public String uuid;
  public long classId;
  public String name;
  public String leftObjectUuid = null;
  public String rightObjectUuid = null;
  public long lastModifier;
  public long actionDate;
  public long userId;
  public long aclId;
  public long granteeId;
  public String userUuid;
  public String className;
  public int action;

  @Override
  public int compareTo(AuditUpdateBean o) {
    // Orders beans by ascending id; equal ids compare as 0.
    return new Long(this.id).compareTo(new Long(o.id));
  }
}
