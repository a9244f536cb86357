/*
 * Turns lines of a semicolon-separated import file into address objects for the metaDB
 * session-facade layer. parseCSV splits a line into trimmed fields. The parse helpers turn single
 * fields into phone beans, street and house-number entries, or a birth date. The import methods
 * read a Hashtable keyed by upper-case field names and return configured facades; the info, data,
 * phone, email and link methods return null when there is nothing to import. The constructor reads
 * the default country and phone country code once, and parsePhoneNumbers and parseDateOfBirth
 * report bad input by setting actionForward to a message-box forward, which callers read through
 * getActionForward after each such call.
 */
package valdator.desk4web.address.editmasks.d4waddressimport.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.desk4web.address.editmasks.d4waddressimport.beans.AddressEmailBean;
import valdator.desk4web.address.editmasks.d4waddressimport.beans.AddressLinkBean;
import valdator.desk4web.address.editmasks.d4waddressimport.beans.AddressPhoneBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDepartmentSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressInfoSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressLinkSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressOrganisationSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The class {@code AddressImportUtils}
 * This class contains all methods for parsing CSV files and to import the data
 * into metaDB.
 *
 */

public class AddressImportUtils {

    /**
     * Used to create every facade built here and to reach metaDB in the constructor.
     */
    private SessionController sessionController;
    /**
     * request and mapping are only passed to MsgBoxHelper when a parse error message box is built.
     */
    private HttpServletRequest request;
    private ActionMapping mapping;
    /**
     * Forward to an error message box, set by parsePhoneNumbers or parseDateOfBirth. Both reset it
     * to null on entry, so it describes only the latest of those calls unless changed through
     * setActionForward.
     */
    private ActionForward actionForward;

    /**
     * Default value of the countries option list. importAddressData writes it to COUNTRY when the
     * import has no country.
     */
    private String defaultCountry;
    /**
     * First value of the phone country-prefix setting. It is used as the country code for phone
     * numbers given without one, and stays null if reading the setting throws MetaDbException.
     */
    private String defaultCountryCode;

    /**
     * Reads both defaults from metaDB configuration once, at construction, so later changes to
     * those settings are not seen by this instance.
     */
    public AddressImportUtils(SessionController sessionController, HttpServletRequest request,
                              ActionMapping mapping) {
        // All fields are cleared first. actionForward keeps null until a parse error, and
        // defaultCountryCode keeps null if the lookup below fails.
        this.sessionController = null;
        this.request = null;
        this.mapping = null;
        this.actionForward = null;

        this.defaultCountry = null;
        this.defaultCountryCode = null;

        this.sessionController = sessionController;
        this.request = request;
        this.mapping = mapping;
        OptionListHelper optionListHelper = new OptionListHelper(sessionController);
        // The option list is named by its metaDB path, and its default value becomes
        // defaultCountry.
        optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/address/control/CountriesOptionList");
        defaultCountry = optionListHelper.getDefaultValue();

        try {
            MetaDb metaDb = this.sessionController.getMetaDbInstance();
            // getSimplePropertyValue returns an array, and only its first element is used.
            defaultCountryCode = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/desk4web/address/control/settings/CountryPrefixForPhone")[0];

        } catch (MetaDbException e) {
            // The failure is only printed and construction goes on. Phone numbers without a
            // country part then get a null country code.
            e.printStackTrace(System.err);
        }
    }

    /**
     * This methods parses a string with the CSV format
     * 
     * @param line The string that has to be parsed
     * @return Returns an ArrayList, that contains all separated fields
     */
    public ArrayList parseCSV(String line) {
        // Fields are cut from the front of line one at a time. A field starting with a quote runs
        // to the next quote, and any other field runs to the next semicolon; the rest of the line
        // is then parsed again. A null line throws NullPointerException.
        ArrayList list = new ArrayList();
        String val;

        // A trailing semicolon means there is a last empty field, and appending an empty quoted
        // pair makes the loop emit it. Example: a;"b;c"; becomes a;"b;c";"" and yields a, b;c and
        // an empty string.
        if (line.endsWith(";")) {
            line += "\"\"";
        }
        
        char[] cLine = line.toCharArray();
        
        // The loop stops on an empty rest or on a lone quote, which is what remains after the
        // closing quote of a last quoted field; for example, "b" gives b. Empty input returns an
        // empty list.
        while (!line.equals("") && !line.equals("\"")) {
            val = "";
            
            // delStr is the number of characters between the value and the next field. It is 1 for
            // the semicolon alone, and 2 for a quoted field's closing quote plus semicolon.
            int delStr = 1;
            char exitCondition;
            int i = 0;
            
            boolean inToken = true; // true = Parsing innerhalb eines Tokens
            
            // A quoted field skips its opening quote and may contain semicolons. The next quote
            // inside it ends the field.
            if (cLine[0] == '"') {
                exitCondition = '"';
                delStr = 2;
                i++;
            } else {
                exitCondition = ';';
            }
            
            int len = cLine.length;
            while (inToken && (i < len) && (cLine[i] != exitCondition)) {
                val += cLine[i];
                i++;
            }
            
            // Steps past the delimiters only when something follows them. Otherwise i stays on the
            // closing quote or at the end, so the substring below leaves a lone quote or an empty
            // string and the loop ends. Example: ;; becomes ;;"" and yields three empty fields.
            if (i + delStr < len) {
                i += delStr;
            }
            // Values are trimmed, so surrounding spaces are dropped, also inside quotes.
            list.add(val.trim());
            
            line = line.substring(i);
            cLine = line.toCharArray();
        }
        
        return list;
    }

    /**
     * This methods splits the phone number in it's parts and returns it as AddressPhoneBean
     * 
     * @param addressPhoneList An ArrayList, in which the phone number has to be saved
     * @param currentHead The field that contains the type of the phone number (telephone, mobile, fax, ...)
     * @param currentNext The field that contains the phone number
     * @param line The number of the line, which is parsed at the moment
     * @param hasPhoneNumbers A boolean-Hashtable, which shows what types of phone numbers have been found already, and have to be skipped now
     */
    public void parsePhoneNumbers(ArrayList addressPhoneList,
                                  String currentHead,
                                  String currentNext,
                                  int line,
                                  Hashtable hasPhoneNumbers) {

        // Cleared first, so a non-null forward after this call points to this line's number format
        // error.
        actionForward = null;
        AddressPhoneBean addressPhoneBean = new AddressPhoneBean();

        // hasPhoneNumbers must hold a Boolean for telephone, mobile and fax before the first call,
        // or unboxing the missing value throws NullPointerException. The first number of each type
        // becomes the default, and its flag stays set in the caller's table. Any other header
        // leaves the phone type unset.
        if (currentHead.equals("PHONE")) {
            addressPhoneBean.setPhoneType("telephone");
            if (!((Boolean)hasPhoneNumbers.get("telephone")).booleanValue()) {
                addressPhoneBean.setDefaultNumber(true);
                hasPhoneNumbers.put("telephone", new Boolean(true)); // nur der erste Eintrag wird Standard
            }

        } else if (currentHead.equals("MOBILE")) {
            addressPhoneBean.setPhoneType("mobile");
            if (!((Boolean)hasPhoneNumbers.get("mobile")).booleanValue()) {
                addressPhoneBean.setDefaultNumber(true);
                hasPhoneNumbers.put("mobile", new Boolean(true)); // nur der erste Eintrag wird Standard
            }

        } else if (currentHead.equals("FAX")) {
            addressPhoneBean.setPhoneType("fax");
            if (!((Boolean)hasPhoneNumbers.get("fax")).booleanValue()) {
                addressPhoneBean.setDefaultNumber(true);
                hasPhoneNumbers.put("fax", new Boolean(true)); // nur der erste Eintrag wird Standard
            }
        }

        // Number parts are separated by hyphens and trimmed. A single leading zero is removed from
        // the area prefix only, never from the country code or number.
        String numberParts[] = currentNext.split("-");
        int lenParts = numberParts.length;
        for (int j = 0; j < lenParts; j++) {
            numberParts[j] = numberParts[j].trim();
        }

        // Two parts are read as prefix and number, with the configured country code. Example: 089
        // - 12345 gives prefix 89 and number 12345.
        if (lenParts == 2) {
            numberParts[0] = numberParts[0].replaceFirst("^0{1}", "");
            addressPhoneBean.setCountryCode(defaultCountryCode);
            addressPhoneBean.setPrefix(numberParts[0]);
            addressPhoneBean.setNumber(numberParts[1]);

        } else if (lenParts == 3) {
            // With three parts, a first part of 00 or + followed by two digits is a country code:
            // +49-089-12345 gives country code +49, prefix 89 and number 12345. Otherwise the
            // parts are prefix, number and direct access: 089-1234-56 gives prefix 89, number 1234
            // and direct access 56.
            if (numberParts[0].matches("^0{2}\\d{2}$") || numberParts[0].matches("^\\+{1}\\d{2}$")) {
                numberParts[1] = numberParts[1].replaceFirst("^0{1}", "");
                addressPhoneBean.setCountryCode(numberParts[0]);
                addressPhoneBean.setPrefix(numberParts[1]);
                addressPhoneBean.setNumber(numberParts[2]);

            } else {
                numberParts[0] = numberParts[0].replaceFirst("^0{1}", "");
                addressPhoneBean.setCountryCode(defaultCountryCode);
                addressPhoneBean.setPrefix(numberParts[0]);
                addressPhoneBean.setNumber(numberParts[1]);
                addressPhoneBean.setDirectAccess(numberParts[2]);
            }

        } else if (lenParts == 4) {
            // Four parts are read as country code, prefix, number and direct access. The country
            // code is taken as written, without the format check used for three parts.
            numberParts[1] = numberParts[1].replaceFirst("^0{1}", "");
            addressPhoneBean.setCountryCode(numberParts[0]);
            addressPhoneBean.setPrefix(numberParts[1]);
            addressPhoneBean.setNumber(numberParts[2]);
            addressPhoneBean.setDirectAccess(numberParts[3]);

        } else {
            // One part, or more than four, lands here, and the message box quotes the line number.
            // Example: 0891234 without hyphens is a single part.
            ArrayList lineList = new ArrayList();
            lineList.add(new MsgBoxListBean("" + line));

            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            actionForward = msgBoxHelper.showActualFrameMsgBox("valdator.d4w.editmask.addressimport.WrongNumberFormat1",
                                                               "valdator.d4w.editmask.addressimport.WrongNumberFormat2",
                                                               lineList);
        }

        // The bean is added in every case. After a format error, this method has set no number
        // parts on it.
        addressPhoneList.add(addressPhoneBean);
    }

    /**
     * This methods splits the string which contains the street name and the housenumber, and saves it into the importHash
     * 
     * @param streetWithNumber
     * @param importHash
     */
    public void parseStreetWithNumber(String streetWithNumber, Hashtable importHash) {

        // b marks that a space followed by a digit was found, and index is where the next space
        // search starts.
        boolean b = false;
        int index = 0;
        int pos;
        char ch;
        String street = "";
        String number = "";

        // Searches for the first space whose next character is a digit (codes 48 to 57 are 0 to
        // 9). When one is found, index ends one past that space, on the digit. A space at position
        // 0 is passed over. Example: Am Ring 5 b checks the space before R, then the one before 5,
        // giving index 8.
        while (!b && index >= 0) {
            pos = streetWithNumber.indexOf(" ", index);

            if (pos > 0) {
                ch = streetWithNumber.charAt(pos + 1);
                if (ch > 47 && ch < 58) {
                    b = true;
                }
            }

            // When no further space exists, index becomes -1 and the loop ends.
            index = pos;

            if (index != -1) {
                index++;
            }
        }

        // index is -1 when no space precedes a digit. The split then falls back to the first digit
        // anywhere, without trimming: Hauptstr.12a gives street Hauptstr. and number 12a. Text
        // without digits keeps everything as the street, with an empty number.
        if (index <= 0) {
            int len = streetWithNumber.length();
            int i;

            for (i = 0; i < len; i++) {
                ch = streetWithNumber.charAt(i);
                if (ch > 47 && ch < 58) {
                    break; // Schleife frühzeitig verlassen, sobald eine Ziffer gefunden wurde
                }
            }

            if (i > 0) {
                street = streetWithNumber.substring(0, i);
                number = streetWithNumber.substring(i, len);
            } else { // Beginnt mit einer Ziffer oder ist leer: alles in der Straße speichern
                street = streetWithNumber;
            }

        } else {
            // Example: Am Ring 5 b gives street Am Ring and number 5 b. Because the first space
            // before a digit splits, Strasse des 17. Juni 12 gives street Strasse des and number
            // 17. Juni 12.
            street = streetWithNumber.substring(0, index).trim();
            number = streetWithNumber.substring(index, streetWithNumber.length()).trim();
        }

        // STREET and HOUSENUMBER are the keys importAddressData reads. Both are put on every call,
        // possibly as empty strings.
        importHash.put("STREET", street);
        importHash.put("HOUSENUMBER", number);
    }

    /**
     * This methods generates a Date object from the given String and returns it
     * 
     * @param dob
     * @param line
     * @return
     * @throws Exception
     */
    public Date parseDateOfBirth(String dob, int line) throws Exception {

        // Cleared first, so after a null return a non-null getActionForward marks this line's date
        // format error.
        actionForward = null;
        SimpleDateFormat simpleDateFormat;

        // Dotted day-first and slashed month-first forms are accepted. The patterns only bound the
        // first digit of day and month, so a day such as 39 passes, and SimpleDateFormat, lenient
        // by default, rolls it into a later month. A ParseException from parse propagates to the
        // caller.
        if (dob.matches("^[0123][0-9]\\.[01][0-9]\\.[0-9]{4}$")) {
            simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            return simpleDateFormat.parse(dob);

        } else if (dob.matches("^[01][0-9]/[0123][0-9]/[0-9]{4}$")) {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            return simpleDateFormat.parse(dob);

        } else {
            // Any other text, including an empty string, returns null together with a message-box
            // forward naming the line.
            ArrayList lineList = new ArrayList();
            lineList.add(new MsgBoxListBean("" + line));
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            actionForward = msgBoxHelper.showActualFrameMsgBox("valdator.d4w.editmask.addressimport.WrongDateFormat1",
                                                               "valdator.d4w.editmask.addressimport.WrongDateFormat2",
                                                               lineList);
        }

        return null;
    }

    /**
     * This method imports the address person data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressPersonSessionFacade importAddressPerson(Hashtable importHash) throws Exception {

        // The method only configures and returns the facade, with a transaction. The name is the
        // class name plus the $$ID$$ marker with name-with-id enabled, so it is not taken from the
        // import data.
        D4wAddressPersonSessionFacade personSessionFacade = new D4wAddressPersonSessionFacade(sessionController);
        personSessionFacade.setWithTransaction(true);
        personSessionFacade.setNameWithId(true);
        personSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                         D4wAddressPersonClientBean.CLASS_NAME + "_$$ID$$");

        // Missing keys are left unset, and present values are copied as they are, so an empty
        // string is copied too. SALUTATION, SEX and FAMILYSTATUS are the exceptions: they are
        // skipped when empty.
        if (importHash.containsKey("GIVENNAME")) {
            personSessionFacade.setAttribute("GIVENNAME", importHash.get("GIVENNAME"));
        }
        if (importHash.containsKey("FAMILYNAME")) {
            personSessionFacade.setAttribute("FAMILYNAME", importHash.get("FAMILYNAME"));
        }
        if (importHash.containsKey("MAIDENNAME")) {
            personSessionFacade.setAttribute("MAIDENNAME", importHash.get("MAIDENNAME"));
        }
        if (importHash.containsKey("TITLE")) {
            personSessionFacade.setAttribute("TITLE", importHash.get("TITLE"));
        }
        if (importHash.containsKey("SALUTATION") && !importHash.get("SALUTATION").equals("")) {
            personSessionFacade.setAttribute("SALUTATION", importHash.get("SALUTATION"));
        }
        if (importHash.containsKey("WELCOMEMESSAGE")) {
            personSessionFacade.setAttribute("WELCOMEMESSAGE", importHash.get("WELCOMEMESSAGE"));
        }
        if (importHash.containsKey("SEX") && !importHash.get("SEX").equals("")) {
            personSessionFacade.setAttribute("SEX", importHash.get("SEX"));
        }
        if (importHash.containsKey("FAMILYSTATUS") && !importHash.get("FAMILYSTATUS").equals("")) {
            personSessionFacade.setAttribute("FAMILYSTATUS", importHash.get("FAMILYSTATUS"));
        }
        // DATEOFBIRTH is copied as the stored object, for example a Date from parseDateOfBirth.
        if (importHash.containsKey("DATEOFBIRTH")) {
            personSessionFacade.setAttribute("DATEOFBIRTH", importHash.get("DATEOFBIRTH"));
        }
        if (importHash.containsKey("PLACEOFBIRTH")) {
            personSessionFacade.setAttribute("PLACEOFBIRTH", importHash.get("PLACEOFBIRTH"));
        }
        if (importHash.containsKey("DESCRIPTION")) {
            personSessionFacade.setAttribute(D4wAddressPersonClientBean.DESCRIPTION_ATTRIBUTE,
                                             importHash.get("DESCRIPTION"));
        }

        return personSessionFacade;
    }

    /**
     * This method imports the address organisation data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressOrganisationSessionFacade importAddressOrganisation(Hashtable importHash)
            throws Exception {

        // Unlike the person, the name comes from the data: name-with-id is off, and
        // ORGANISATIONNAME becomes the name attribute. Without that key, no name is set here.
        D4wAddressOrganisationSessionFacade organisationSessionFacade = new D4wAddressOrganisationSessionFacade(sessionController);
        organisationSessionFacade.setWithTransaction(true);
        organisationSessionFacade.setNameWithId(false);

        if (importHash.containsKey("ORGANISATIONNAME")) {
            organisationSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                                   importHash.get("ORGANISATIONNAME"));
        }
        if (importHash.containsKey("ADDITIONALNAME1")) {
            organisationSessionFacade.setAttribute("ADDITIONALNAME1", importHash.get("ADDITIONALNAME1"));
        }
        if (importHash.containsKey("ADDITIONALNAME2")) {
            organisationSessionFacade.setAttribute("ADDITIONALNAME2", importHash.get("ADDITIONALNAME2"));
        }
        if (importHash.containsKey("CUSTOMERNUMBER")) {
            organisationSessionFacade.setAttribute("CUSTOMERNUMBER", importHash.get("CUSTOMERNUMBER"));
        }
        if (importHash.containsKey("TAXNUMBER")) {
            organisationSessionFacade.setAttribute("TAXNUMBER", importHash.get("TAXNUMBER"));
        }
        if (importHash.containsKey("SALESTAXIDENTIFICATIONNUMBER")) {
            organisationSessionFacade.setAttribute("SALESTAXIDENTIFICATIONNUMBER",
                                                   importHash.get("SALESTAXIDENTIFICATIONNUMBER"));
        }
        // DESCRIPTION is also read by the person and department imports. If the same table is
        // passed to several of them, each facade gets the same description.
        if (importHash.containsKey("DESCRIPTION")) {
            organisationSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                                          importHash.get("DESCRIPTION"));
        }

        return organisationSessionFacade;
    }

    /**
     * This method imports the address department data
     *
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressDepartmentSessionFacade importAddressDepartment(Hashtable importHash)
            throws Exception {

        // Same setup as the organisation: transaction on, with the name taken from DEPARTMENTNAME
        // rather than generated.
        D4wAddressDepartmentSessionFacade departmentSessionFacade = new D4wAddressDepartmentSessionFacade(sessionController);
        departmentSessionFacade.setWithTransaction(true);
        departmentSessionFacade.setNameWithId(false);

        if (importHash.containsKey("DEPARTMENTNAME")) {
            departmentSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                                 importHash.get("DEPARTMENTNAME"));
        }
        if (importHash.containsKey("DESCRIPTION")) {
            departmentSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                                 importHash.get("DESCRIPTION"));
        }
        
        return departmentSessionFacade;
    }

    /**
     * This method imports the address info data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressInfoSessionFacade importAddressInfo(Hashtable importHash)
                throws Exception {

        // Returned as null unless JOBTITLE or ACTIVITYRATE holds non-empty text. Both values must
        // be Strings, or the casts throw ClassCastException.
        D4wAddressInfoSessionFacade infoSessionFacade = null;

        if ((importHash.containsKey("JOBTITLE") && ((String)importHash.get("JOBTITLE")).length() > 0)
            || (importHash.containsKey("ACTIVITYRATE") && ((String)importHash.get("ACTIVITYRATE")).length() > 0)) {
            infoSessionFacade = new D4wAddressInfoSessionFacade(sessionController);
            infoSessionFacade.setNameWithId(true);
            infoSessionFacade.setAttribute(D4wAddressInfoClientBean.NAME_ATTRIBUTE,
                                           D4wAddressInfoClientBean.CLASS_NAME + "_$$ID$$");

            // Once the facade exists, JOBTITLE is copied even when empty, because the facade may
            // have been created only because of ACTIVITYRATE.
            if (importHash.containsKey("JOBTITLE")) {
                infoSessionFacade.setAttribute("JOBTITLE", importHash.get("JOBTITLE"));
            }
            if (importHash.containsKey("ACTIVITYRATE") && ((String)importHash.get("ACTIVITYRATE")).length() > 0) {
                // ACTIVITYRATE is stored as an Integer and must be whole-number text. Empty text
                // is skipped, and non-numeric text throws NumberFormatException.
                infoSessionFacade.setAttribute("ACTIVITYRATE",
                                               new Integer((String)importHash.get("ACTIVITYRATE")));
            }
        }

        return infoSessionFacade;
    }

    /**
     * This method imports the address data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressDataSessionFacade importAddressData(Hashtable importHash)
            throws Exception {

        // Null unless at least one of the nine address keys holds a non-empty value, so a record
        // with no address parts gets no address data object.
        D4wAddressDataSessionFacade dataSessionFacade = null;

        if ((importHash.containsKey("STREET") && !importHash.get("STREET").equals(""))
            || (importHash.containsKey("HOUSENUMBER") && !importHash.get("HOUSENUMBER").equals(""))
            || (importHash.containsKey("ZIP") && !importHash.get("ZIP").equals(""))
            || (importHash.containsKey("CITY") && !importHash.get("CITY").equals(""))
            || (importHash.containsKey("STATE") && !importHash.get("STATE").equals(""))
            || (importHash.containsKey("COUNTRY") && !importHash.get("COUNTRY").equals(""))
            || (importHash.containsKey("POSTBOX") && !importHash.get("POSTBOX").equals(""))
            || (importHash.containsKey("ZIPPOSTBOX") && !importHash.get("ZIPPOSTBOX").equals(""))
            || (importHash.containsKey("CITYPOSTBOX") && !importHash.get("CITYPOSTBOX").equals(""))) {

            dataSessionFacade = new D4wAddressDataSessionFacade(sessionController);
            dataSessionFacade.setNameWithId(true);
            dataSessionFacade.setAttribute(D4wAddressDataClientBean.NAME_ATTRIBUTE,
                                           D4wAddressDataClientBean.CLASS_NAME + "_$$ID$$");

            // The import keys STREET and HOUSENUMBER map to STREET1 and HOUSENUMBER1; the other
            // keys keep their names.
            if (importHash.containsKey("STREET")) {
                dataSessionFacade.setAttribute("STREET1", importHash.get("STREET"));
            }
            if (importHash.containsKey("HOUSENUMBER")) {
                dataSessionFacade.setAttribute("HOUSENUMBER1", importHash.get("HOUSENUMBER"));
            }
            if (importHash.containsKey("ZIP")) {
                dataSessionFacade.setAttribute("ZIP", importHash.get("ZIP"));
            }
            if (importHash.containsKey("CITY")) {
                dataSessionFacade.setAttribute("CITY", importHash.get("CITY"));
            }
            if (importHash.containsKey("STATE")) {
                dataSessionFacade.setAttribute("STATE", importHash.get("STATE"));
            }
            // A missing or empty country falls back to defaultCountry from the constructor.
            // Example: a record with only a city gets the option list default.
            if (importHash.containsKey("COUNTRY") && !importHash.get("COUNTRY").equals("")) {
                dataSessionFacade.setAttribute("COUNTRY", importHash.get("COUNTRY"));
            } else {
                dataSessionFacade.setAttribute("COUNTRY", defaultCountry);
            }
            if (importHash.containsKey("POSTBOX")) {
                dataSessionFacade.setAttribute("POSTBOX", importHash.get("POSTBOX"));
            }
            if (importHash.containsKey("ZIPPOSTBOX")) {
                dataSessionFacade.setAttribute("ZIPPOSTBOX", importHash.get("ZIPPOSTBOX"));
            }
            if (importHash.containsKey("CITYPOSTBOX")) {
                dataSessionFacade.setAttribute("CITYPOSTBOX", importHash.get("CITYPOSTBOX"));
            }
        }

        return dataSessionFacade;
    }

    /**
     * This method imports the address phone data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressPhoneSessionFacade[] importAddressPhone(Hashtable importHash)
                throws Exception {

        // Null when ADDRESSPHONE is missing, null or an empty list. Otherwise there is one facade
        // per AddressPhoneBean, in list order, and an element of another type throws
        // ClassCastException.
        D4wAddressPhoneSessionFacade[] phoneSessionFacades = null;

        if (importHash.containsKey("ADDRESSPHONE") && importHash.get("ADDRESSPHONE") != null) {
            ArrayList addressPhoneList = (ArrayList)importHash.get("ADDRESSPHONE");
            int phoneLen = addressPhoneList.size();

            if (phoneLen > 0) {
                phoneSessionFacades = new D4wAddressPhoneSessionFacade[phoneLen];
                for (int j = 0; j < phoneLen; j++) {
                    phoneSessionFacades[j] = new D4wAddressPhoneSessionFacade(sessionController);
                    phoneSessionFacades[j].setNameWithId(true);
                    phoneSessionFacades[j].setAttribute(D4wAddressPhoneClientBean.NAME_ATTRIBUTE,
                                                        D4wAddressPhoneClientBean.CLASS_NAME + "_$$ID$$");
                    // Each bean's fields are copied unchanged, including entries that
                    // parsePhoneNumbers added after a format error. The default flag is boxed into
                    // a Boolean.
                    phoneSessionFacades[j].setAttribute("TYPE",
                                                        ((AddressPhoneBean)addressPhoneList.get(j)).getPhoneType());
                    phoneSessionFacades[j].setAttribute("COUNTRYCODE",
                                                        ((AddressPhoneBean)addressPhoneList.get(j)).getCountryCode());
                    phoneSessionFacades[j].setAttribute("PREFIX",
                                                        ((AddressPhoneBean)addressPhoneList.get(j)).getPrefix());
                    phoneSessionFacades[j].setAttribute("NUMBER",
                                                        ((AddressPhoneBean)addressPhoneList.get(j)).getNumber());
                    phoneSessionFacades[j].setAttribute("DIRECTACCESS",
                                                        ((AddressPhoneBean)addressPhoneList.get(j)).getDirectAccess());
                    phoneSessionFacades[j].setAttribute("DEFAULTNUMBER",
                                                        new Boolean(((AddressPhoneBean)addressPhoneList.get(j)).getDefaultNumber()));
                }
            }
        }

        return phoneSessionFacades;
    }

    /**
     * This method imports the address email data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressEmailSessionFacade[] importAddressEmail(Hashtable importHash)
                throws Exception {

        // Same pattern for ADDRESSEMAIL and AddressEmailBean: null for a missing or empty list,
        // otherwise one facade per entry in list order.
        D4wAddressEmailSessionFacade[] emailSessionFacades = null;

        if (importHash.containsKey("ADDRESSEMAIL") && importHash.get("ADDRESSEMAIL") != null) {
            ArrayList addressEmailList = (ArrayList)importHash.get("ADDRESSEMAIL");
            int emailLen = addressEmailList.size();

            if (emailLen > 0) {
                emailSessionFacades = new D4wAddressEmailSessionFacade[emailLen];
                for (int j = 0; j < emailLen; j++) {
                    emailSessionFacades[j] = new D4wAddressEmailSessionFacade(sessionController);
                    emailSessionFacades[j].setNameWithId(true);
                    emailSessionFacades[j].setAttribute(D4wAddressEmailClientBean.NAME_ATTRIBUTE,
                                                        D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
                    // TYPE is fixed to mail for every imported address.
                    emailSessionFacades[j].setAttribute("TYPE", "mail");
                    emailSessionFacades[j].setAttribute("MAILADDRESS",
                                                        ((AddressEmailBean)addressEmailList.get(j)).getEmail());
                    emailSessionFacades[j].setAttribute("DEFAULTMAILADDRESS",
                                                        new Boolean(((AddressEmailBean)addressEmailList.get(j)).getDefaultEmail()));
                }
            }
        }

        return emailSessionFacades;
    }

    /**
     * This method imports the address link data
     * 
     * @param importHash
     * @return
     * @throws Exception
     */
    public D4wAddressLinkSessionFacade[] importAddressLink(Hashtable importHash)
                throws Exception {

        // Same pattern for ADDRESSLINK and AddressLinkBean, copying subject, link and default flag
        // for each entry.
        D4wAddressLinkSessionFacade[] linkSessionFacades = null;

        if (importHash.containsKey("ADDRESSLINK") && importHash.get("ADDRESSLINK") != null) {
            ArrayList addressLinkList = (ArrayList)importHash.get("ADDRESSLINK");
            int linkLen = addressLinkList.size();

            if (linkLen > 0) {
                linkSessionFacades = new D4wAddressLinkSessionFacade[linkLen];

                for (int j = 0; j < linkLen; j++) {
                    linkSessionFacades[j] = new D4wAddressLinkSessionFacade(sessionController);
                    linkSessionFacades[j].setNameWithId(true);
                    linkSessionFacades[j].setAttribute(D4wAddressLinkClientBean.NAME_ATTRIBUTE,
                                                       D4wAddressLinkClientBean.CLASS_NAME + "_$$ID$$");
                    linkSessionFacades[j].setAttribute("SUBJECT",
                                                       ((AddressLinkBean)addressLinkList.get(j)).getSubject());
                    linkSessionFacades[j].setAttribute("LINK",
                                                       ((AddressLinkBean)addressLinkList.get(j)).getLink());
                    linkSessionFacades[j].setAttribute("DEFAULTLINK",
                                                       new Boolean(((AddressLinkBean)addressLinkList.get(j)).getDefaultLink()));
                }
            }
        }

        return linkSessionFacades;
    }
    
    /**
     * Returns the actionForward
     * 
     * @return Returns the actionForward
     */
    public ActionForward getActionForward() {
        // A non-null value after parsePhoneNumbers or parseDateOfBirth means that call hit a
        // format error, and this forward shows its message box.
        return actionForward;
    }

    /**
     * Sets the actionForward
     * 
     * @param actionForward The actionForward to set
     */
    public void setActionForward(ActionForward actionForward) {
        // Lets the caller reset the value to null, in addition to the reset done on entry by the
        // two parse methods.
        this.actionForward = actionForward;
    }
}
