package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsXmlParserUtils;

/**
 * Removes users or groups from a group through the parse service (the group's RemoveMembers). Each member is
 * referred to as its lookup bean gives it (path, id or class and name).
 */
public class WsRemoveMembersFromGroup extends WsXmlParserUtils {
	private ObjectLookupBean group = null;
	private ObjectLookupBean[] members = null;

	public WsRemoveMembersFromGroup(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public ParseXMLResponseBean doWs() throws DynaWebservicesException {
		final StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		sb.append("<DirectoryGroupObject>\n");
		sb.append(createTagFromObjectLookupBean(group, "Update"));
		sb.append("<RemoveMembers>\n");
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				sb.append(createTagFromObjectLookupBean(members[i], "Ref"));
			}
		}
		sb.append("</RemoveMembers>\n");
		sb.append("</DirectoryGroupObject>\n");
		sb.append("</ObjectList>\n");
		this.setXml(sb.toString());
		return doParsXMLService(this.getTransactionId());
	}

	public void setGroup(final ObjectLookupBean group) {
		this.group = group;
	}

	public void setMembers(final ObjectLookupBean[] members) {
		this.members = members;
	}
}
