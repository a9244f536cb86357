package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

public class ExtendedSearchMailImpl implements ExtendedSearchInterface
{
	/**
	 * in dieser Methode wird der Rohquery für die Suchmaske für
	 * Mails  zusammengestellt. Hierbei findet keine Stringmanipulation, sondern
	 * eine reine Stringzusammenfügung statt.
	 * die Manipulation des Strings findet in der Klasse ExtendedSearchUtils statt.
	 *
	 * @param attributes Attribute (mit Attributnamen und Werten) aus der Formulareingabe
	 * @param sessionController
	 * @return Suchstring
	 */
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception
	{
		// Fields of the mail itself. Subject, addresses, priority and sensitivity apply only to
		// mailobject; query and description also apply to maildocumentobject.
		String[][] mailAttribute = {
						{"mail_query",null,null,"(mailobject OR maildocumentobject)",null,"STRING"},
						{"mail_description",null,"description","(mailobject OR maildocumentobject)",null,"STRING"},
						{"mail_subject",null,"subject","(mailobject)", null,"STRING"},
						{"mail_fromAddress",null,"fromaddress","(mailobject)",null,"STRING"},
						{"mail_toAddress",null,"toaddress","(mailobject)",null,"STRING"},
						{"mail_ccAddress",null,"ccaddress", "(mailobject)",null,"STRING"},
						{"mail_bccAddress",null,"bccaddress","(mailobject)",null,"STRING"},
						{"mail_priority",null,"priority","mailobject",null,"STRING"},
						{"mail_sensitivity",null,"sensitivity","mailobject",null,"STRING"},
		};
		// Attachment name and content, on documents linked through mailattachmentsrelationobject.
		String[][] mailAttribute2 = {
						{"mail_nameAttachment",null,"name","maildocumentobject", " AND leftwardrelations:mailattachmentsrelationobject","STRING"},
						{"mail_contentAttachment",null,"contentonly","maildocumentobject", " AND leftwardrelations:mailattachmentsrelationobject","STRING"},
		};
		// Body text, on documents linked through mailbodyrelationobject.
		String[][] mailAttribute3 = {
						{"mail_content",null,"contentonly","maildocumentobject", " AND leftwardrelations:mailbodyrelationobject","STRING"}
		};

		String[][] mailAttribute4 = {
						{"mail_fromDate","mail_toDate","lastmodifydatedatedate","(maildocumentobject OR mailobject)",null,"DATEDATE"}
		};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		String query1 = qu.getAllANDQuerys(mailAttribute, attributes);
		String query2 = qu.getAllANDQuerys(mailAttribute2, attributes);
		String query3 = qu.getAllANDQuerys(mailAttribute3, attributes);
		String query4 = qu.getAllANDQuerys(mailAttribute4, attributes);

		// Result shape: (mail fields OR (attachment OR body)) AND date range. The date range is
		// therefore combined with every alternative, not just one.
		return qu.buildANDQuery(qu.buildORQuery(query1,qu.buildORQuery(query2,query3)),query4);
	}
}
