package valdator.agorumcoreaudit.common;

/**
 * Diese Klasse beinhaltet alle Audit-Log Infos die im Laufe der Interpretation von Nöten sind...
 *
 */
public class AuditInfoBean {
	/**
	 * auditId is a boxed Long and may be null. The primitive fields default to 0 or false.
	 */
	public Long auditId;
	public long actionDate;
	public String objectUuid;
	public String rightObject;
	public String leftObject;
	public long referenceObject;
	public long lastChangeDate;
	public String objectClassName;
	public int action;
	public boolean relation;
	// zusatz-info: name
	public String name;
	public String auditUuid;
	public long commitId;
}
