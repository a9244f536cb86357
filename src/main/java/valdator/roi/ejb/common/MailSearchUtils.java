package valdator.roi.ejb.common;

import valdator.roi.interfaces.mailsearch.MailSearchInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Finds mail addresses for the address fields of mails: asks every mail search there is (the
 * users of the server, and the address book's persons, address objects and mailing lists when
 * that module is installed) and joins their rows (first name, name, mail address) into
 * MailSearchBeans, each complete address once.
 */
public class MailSearchUtils {

   private static final String[] MAIL_SEARCH_CLASSES = {"valdator.roi.ejb.common.MailSearchImpl",
         "valdator.desk4web.address.common.MailSearchImpl", "valdator.desk4web.address.common.MailSearchObjectImpl",
         "valdator.desk4web.address.common.MailSearchMailingListImpl"};

   private SessionController sessionController;

   public MailSearchUtils(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   public ArrayList<MailSearchBean> getMailAddresse(String query) throws Exception {
      LinkedHashMap<String, MailSearchBean> found = new LinkedHashMap<String, MailSearchBean>();
      for (int i = 0; i < MAIL_SEARCH_CLASSES.length; i++) {
         MailSearchInterface mailSearch;
         try {
            mailSearch = (MailSearchInterface) Class.forName(MAIL_SEARCH_CLASSES[i]).newInstance();
         } catch (ClassNotFoundException e) {
            // module not installed
            continue;
         }
         ArrayList rows = mailSearch.getMailAddresses(sessionController, query);
         if (rows == null)
            continue;
         for (int r = 0; r < rows.size(); r++) {
            List row = (List) rows.get(r);
            MailSearchBean msb = new MailSearchBean();
            msb.setFirstName(getValue(row, 0));
            msb.setName(getValue(row, 1));
            msb.setMailAddress(getValue(row, 2));
            if (msb.getMailAddress() != null && !found.containsKey(msb.getCompleteAddress()))
               found.put(msb.getCompleteAddress(), msb);
         }
      }
      return new ArrayList<MailSearchBean>(found.values());
   }

   /** the value of a column as text; null for a missing value (a search may give the text "null") */
   private String getValue(List row, int index) throws Exception {
      if (row.size() <= index || row.get(index) == null)
         return null;
      Object value = row.get(index);
      String s = (value instanceof AttributeValue) ? ((AttributeValue) value).getString() : value.toString();
      if (s == null || s.length() == 0 || s.equals("null"))
         return null;
      return s;
   }
}
