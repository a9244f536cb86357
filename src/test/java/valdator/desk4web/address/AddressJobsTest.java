package valdator.desk4web.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.desk4web.GroupwareServer;
import valdator.desk4web.address.common.AddressUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressMailingListSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.test.TestLowLevel;

/**
 * The address book's jobs against the started server (own database roi_p7_address, made anew and
 * installed with the groupware's seed by the start; the web UI at /roiwebui on a free port).
 */
public class AddressJobsTest {

	private static RoiServer server;
	private static SessionController sc;
	private static D4wAddressBookClientBean book;

	@BeforeAll
	public static void start() throws Exception {
		server = GroupwareServer.start("roi_p7_address");
		sc = SessionControllerAdmin.getSessionControllerAdmin("AddressJobsTest");
		sc.put("doNotIndex", "");
		book = (D4wAddressBookClientBean) sc.findGlobalObjectByPath("/valdator/roi/Address");
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/** a person's address as the person mask saves it: person, e-mail and phone in one container */
	static D4wAddressContainerClientBean createPerson(String givenName, String familyName, String mail, String number) throws Exception {
		D4wAddressPersonSessionFacade person = new D4wAddressPersonSessionFacade(sc);
		person.setNameWithId(true);
		person.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPERSON_$$ID$$");
		person.setAttribute("GIVENNAME", givenName);
		person.setAttribute("FAMILYNAME", familyName);
		D4wAddressEmailSessionFacade email = new D4wAddressEmailSessionFacade(sc);
		email.setNameWithId(true);
		email.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSEMAIL_$$ID$$");
		email.setAttribute("TYPE", "mail");
		email.setAttribute("DEFAULTMAILADDRESS", Boolean.TRUE);
		email.setAttribute("MAILADDRESS", mail);
		D4wAddressPhoneSessionFacade phone = new D4wAddressPhoneSessionFacade(sc);
		phone.setNameWithId(true);
		phone.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPHONE_$$ID$$");
		phone.setAttribute("TYPE", "telephone");
		phone.setAttribute("DEFAULTNUMBER", Boolean.TRUE);
		phone.setAttribute("COUNTRYCODE", "0049");
		phone.setAttribute("PREFIX", "30");
		phone.setAttribute("NUMBER", number);
		D4wAddressContainerSessionFacade container = new D4wAddressContainerSessionFacade(sc);
		container.setWithTransaction(true);
		container.setNameWithId(true);
		container.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSCONTAINER_$$ID$$");
		container.setDestinationFolder(book);
		container.setD4wAddressPersonSessionFacade(person);
		container.addD4wAddressEmailSessionFacade(email);
		container.addD4wAddressPhoneSessionFacade(phone);
		return (D4wAddressContainerClientBean) container.create();
	}

	@Test
	public void addressWithPersonMailAndPhoneIsFoundByTheMailSearch() throws Exception {
		String family = "Mustermann" + System.currentTimeMillis();
		D4wAddressContainerClientBean address = createPerson("Erika", family, "erika@example.org", "123456");

		assertEquals(family, address.getD4wAddressPerson().getFamilyName());
		assertTrue(book.hasItem(address.getName()));
		ArrayList phones = new AddressUtils().getAllDefaultPhones(sc, address, true);
		assertEquals(1, phones.size());
		assertEquals("123456", ((D4wAddressPhoneClientBean) phones.get(0)).getNumber());
		ArrayList mails = new AddressUtils().getAllDefaultMailAddresses(sc, address, true);
		assertEquals("erika@example.org", ((D4wAddressEmailClientBean) mails.get(0)).getMailAddress());

		// the mail mask's address search (users and address book)
		MailSearchBean found = null;
		for (MailSearchBean msb : new MailSearchUtils(sc).getMailAddresse(family)) {
			if ("erika@example.org".equals(msb.getMailAddress())) {
				found = msb;
			}
		}
		assertNotNull(found);
		assertEquals(family, found.getName());
		assertEquals("Erika", found.getFirstName());
	}

	@Test
	public void mailingListIsExportedToCsvThroughTheWebUi() throws Exception {
		String family = "Listmember" + System.currentTimeMillis();
		D4wAddressContainerClientBean member = createPerson("Max", family, "max@example.org", "654321");
		D4wAddressMailingListSessionFacade facade = new D4wAddressMailingListSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(book);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "List " + family);
		D4wAddressMailingListClientBean list = (D4wAddressMailingListClientBean) facade.create();
		list.addListItem(member);

		// the export names its file in the user's Tmp down to the second, and its link finds the file by name: the
		// other test's export must be a second older
		Thread.sleep(1000);
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String page = browser.get("/roiwebui/address_module/d4wAddressExportCsvFromMailingListAction.do?folderId=" + list.getId());
		Matcher link = Pattern.compile("class=\"file\" href=\"([^\"]*)\">([^<]*)<").matcher(page);
		assertTrue(link.find(), page);
		assertTrue(link.group(2).endsWith(".csv"));
		String csv = browser.get(link.group(1).replace("&amp;", "&"));
		assertEquals(200, browser.status);
		String[] lines = csv.split("\n");
		assertTrue(lines[0].startsWith("FAMILYNAME;DEPARTMENTNAME;ORGANISATIONNAME;"), lines[0]);
		assertEquals(2, lines.length, csv);
		assertTrue(lines[1].startsWith(family + ";"), lines[1]);
		assertTrue(lines[1].contains("max@example.org"), lines[1]);
		assertTrue(lines[1].contains("Max"), lines[1]);
	}

	@Test
	public void theCopyOfAMailingListKeepsTheUseOfAMembersChildren() throws Exception {
		String family = "Copymember" + System.currentTimeMillis();
		D4wAddressContainerClientBean member = createPerson("Ida", family, "ida@example.org", "777888");
		D4wAddressMailingListClientBean[] lists = new D4wAddressMailingListClientBean[2];
		for (int i = 0; i < 2; i++) {
			D4wAddressMailingListSessionFacade facade = new D4wAddressMailingListSessionFacade(sc);
			facade.setWithTransaction(true);
			facade.setDestinationFolder(book);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "List " + i + " " + family);
			lists[i] = (D4wAddressMailingListClientBean) facade.create();
		}
		RelationObjectClientBean relation = lists[0].addListItem(member, true);
		relation.copyRightObject(relation.getNewDefinition(sc), lists[1]);
		RelationObjectClientBean[] copied = lists[1].getRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, member);
		assertEquals(1, copied.length);
		assertTrue(((D4wAddressMailingListRelationClientBean) copied[0]).getUseChilds());
	}

	// the address edit mask

	@Test
	public void theEditMaskOfAnExistingPersonOpensWithItsValues() throws Exception {
		String family = "Editmask" + System.currentTimeMillis();
		D4wAddressContainerClientBean address = createPerson("Jonas", family, "jonas@example.org", "111222");

		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		// the Edit of the container's class (ClassNameActionController) for the address in its book
		String mask = browser.get("/roiwebui/roiwebui_module/genericEditMaskLoadAction.do?editMaskName=D4wAddressPersonMask&objectIds="
				+ address.getId() + "&folderId=" + book.getId());
		assertTrue(mask.contains("name=\"attribute(familyName)\" id=\"familyName\" value=\"" + family + "\""), mask);
		assertTrue(mask.contains("name=\"attribute(givenName)\" id=\"givenName\" value=\"Jonas\""), mask);
	}

	// the postal address and phone numbers of the organisation and person masks

	@Test
	public void theAddressAndPhonesTypedIntoTheMasksAreSavedShownAndChanged() throws Exception {
		String name = "Addressed" + System.currentTimeMillis();
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String save = "/roiwebui/roiwebui_module/genericEditMaskSaveAction.do";
		browser.post(save, "editMaskName", "D4wAddressOrganisationMask", "folderId", "" + book.getId(), "attribute(name)", name,
				"attribute(street)", "Mill Lane", "attribute(houseNumber)", "7", "attribute(zip)", "12345", "attribute(city)", "Hilltown",
				"attribute(country)", "DE", "attribute(phoneList)", "new||create||true||telephone||0049||30||98765$//$new||create||true||fax||0049||30||222");
		GlobalObjectClientBean organisation = sc.findGlobalObjectByPath("/valdator/roi/Address/" + name);
		String mask = browser.get("/roiwebui/roiwebui_module/genericEditMaskLoadAction.do?editMaskName=D4wAddressOrganisationMask&objectIds="
				+ organisation.getId() + "&folderId=" + book.getId());
		assertTrue(mask.contains("id=\"street\" value=\"Mill Lane\"") && mask.contains("id=\"city\" value=\"Hilltown\""), mask);
		Matcher dataId = Pattern.compile("name=\"attribute\\(dataId\\)\" value=\"(\\d+)\"").matcher(mask);
		Matcher phones = Pattern.compile("id=\"phoneList\" value=\"([^\"]*)\"").matcher(mask);
		assertTrue(dataId.find() && phones.find() && phones.group(1).contains("||telephone||0049||30||98765"), mask);

		// the second save changes the city and keeps the rest
		browser.post(save, "editMaskName", "D4wAddressOrganisationMask", "folderId", "" + book.getId(), "objectIds", "" + organisation.getId(),
				"attribute(name)", name, "attribute(dataId)", dataId.group(1), "attribute(street)", "Mill Lane", "attribute(houseNumber)", "7",
				"attribute(zip)", "12345", "attribute(city)", "Newtown", "attribute(country)", "DE", "attribute(phoneList)", phones.group(1));
		String view = browser.get("/roiwebui/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=D4wAddressOrganisationViewMask&objectIds="
				+ organisation.getId());
		assertTrue(view.contains("Mill Lane 7") && view.contains("12345 Newtown") && !view.contains("Hilltown") && view.contains("98765"), view);
		D4wAddressContainerClientBean container = ((D4wAddressClientBean) sc.getGlobalObjectById(organisation.getId())).getD4wAddressContainer();
		assertEquals(dataId.group(1), "" + container.getMyD4wAddressData().getId());
		assertEquals(2, container.getMyD4wAddressPhone(null, false).length);

		// the person mask saves them the same way
		browser.post(save, "editMaskName", "D4wAddressPersonMask", "folderId", "" + book.getId(), "attribute(familyName)", name,
				"attribute(city)", "Hilltown", "attribute(phoneList)", "new||create||true||mobile||0049||171||333");
		D4wAddressContainerClientBean person = null;
		for (GlobalObjectClientBean item : book.getItems()) {
			if (item instanceof D4wAddressContainerClientBean && ((D4wAddressContainerClientBean) item).getD4wAddressPerson() != null
					&& name.equals(((D4wAddressContainerClientBean) item).getD4wAddressPerson().getFamilyName())) {
				person = (D4wAddressContainerClientBean) item;
			}
		}
		assertEquals("Hilltown", person.getMyD4wAddressData().getCity());
		assertEquals("333", person.getMyD4wAddressPhone("mobile", true)[0].getNumber());

		// the address book's list (the file manager's list frame, as its menu entry opens it) shows them
		String list = browser.get("/roiwebui/roiwebui_module/listSelectAction.do?folderId=" + book.getId() + "&startFolderId=" + book.getId());
		assertTrue(list.contains("Mill Lane 7") && list.contains("Newtown") && list.contains("98765") && list.contains("Hilltown")
				&& !list.contains("valdator.d4w.address.phonetype"), list);
	}

	// the masks' form is multipart (EditMaskMain.jsp): its fields keep their umlauts

	@Test
	public void anUmlautTypedIntoTheMaskIsSavedAndShownAsTyped() throws Exception {
		String name = "Bäckerei Müller " + System.currentTimeMillis();
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		browser.postMultipart("/roiwebui/roiwebui_module/genericEditMaskSaveAction.do", "editMaskName", "D4wAddressOrganisationMask",
				"folderId", "" + book.getId(), "attribute(name)", name, "attribute(street)", "Mühlenweg");
		assertTrue(book.hasItem(name));
		String mask = browser.get("/roiwebui/roiwebui_module/genericEditMaskLoadAction.do?editMaskName=D4wAddressOrganisationMask&objectIds="
				+ sc.findGlobalObjectByPath("/valdator/roi/Address/" + name).getId() + "&folderId=" + book.getId());
		assertTrue(mask.contains("id=\"street\" value=\"Mühlenweg\""), mask);
	}

	// the Copy of an export's message box

	@Test
	public void theCopyOfAnExportPutsTheCsvFileIntoTheClipboard() throws Exception {
		D4wAddressMailingListSessionFacade facade = new D4wAddressMailingListSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(book);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Copied list " + System.currentTimeMillis());
		D4wAddressMailingListClientBean list = (D4wAddressMailingListClientBean) facade.create();
		list.addListItem(createPerson("Ida", "Copied" + System.currentTimeMillis(), "ida@example.org", "777"));

		Thread.sleep(1000);
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		// the export's window (as the list's menu opens it), whose scripts the buttons of its message box call
		String window = browser.get("/roiwebui/roiwebui_module/executeAction.do?parameterIdentifier=parameter.d4w.address.ExportCsvFromMailingList&p="
				+ URLEncoder.encode("folderId||" + list.getId(), "UTF-8"));
		assertTrue(window.contains("function executeWithParam("), window);
		Matcher frame = Pattern.compile("id=\"subPage\"[^>]*src=\"([^\"]*)\"").matcher(window);
		assertTrue(frame.find(), window);
		String box = browser.get(frame.group(1).replace("&amp;", "&"));
		Matcher copy = Pattern.compile("executeWithParam\\('([^']*)','&amp;p=objectIds\\|\\|(\\d+)&amp;p=folderId\\|\\|(\\d+)'\\)").matcher(box);
		assertTrue(copy.find(), box);

		// what executeWithParam runs: the parameter identifier on the file of the export in its folder
		String loader = browser.get("/roiwebui/roiwebui_module/executeAction.do?parameterIdentifier=" + copy.group(1) + "&p="
				+ URLEncoder.encode("folderId||" + copy.group(3), "UTF-8") + "&p=" + URLEncoder.encode("objectIds||" + copy.group(2), "UTF-8"));
		frame = Pattern.compile("id=\"process\"[^>]*src=\"([^\"]*)\"").matcher(loader);
		assertTrue(frame.find(), loader);
		assertTrue(browser.get(frame.group(1).replace("&amp;", "&")).contains("id=\"finishClipBoard\""));
		String clipboard = browser.get("/roiwebui/roiwebui_module/clipBoardQueryAction.do?command=getObjects");
		assertTrue(clipboard.contains("\"id\":" + copy.group(2) + ","), clipboard);
	}

	// a person in an organisation (its menu and list); the view masks show the option lists' texts

	@Test
	public void aPersonMadeThroughTheMenuOfAnOrganisationIsListedThereWithAddressAndPhones() throws Exception {
		String name = "Organised" + System.currentTimeMillis();
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String save = "/roiwebui/roiwebui_module/genericEditMaskSaveAction.do";
		browser.post(save, "editMaskName", "D4wAddressOrganisationMask", "folderId", "" + book.getId(), "attribute(name)", name);
		long org = sc.findGlobalObjectByPath("/valdator/roi/Address/" + name).getId();
		String list = "/roiwebui/roiwebui_module/listSelectAction.do?folderId=" + org + "&startFolderId=" + book.getId();
		assertTrue(browser.get(list).contains("runMenuEntry('parameter.d4w.address.NewPerson')"));
		String window = browser.get("/roiwebui/roiwebui_module/executeAction.do?parameterIdentifier=parameter.d4w.address.NewPerson&p="
				+ URLEncoder.encode("folderId||" + org, "UTF-8"));
		assertTrue(window.contains("editMaskName=D4wAddressPersonMask&amp;folderId=" + org), window);
		browser.post(save, "editMaskName", "D4wAddressPersonMask", "folderId", "" + org, "attribute(familyName)", name, "attribute(street)", "Oak Road",
				"attribute(houseNumber)", "3", "attribute(city)", "Lowtown", "attribute(phoneList)",
				"new||create||true||telephone||0049||30||111$//$new||create||true||mobile||0049||171||222");
		String page = browser.get(list);
		assertTrue(page.contains("Oak Road 3") && page.contains("Lowtown") && page.contains("(0049) 30-111 Telephone (0049) 171-222 Mobile"), page);
		Matcher person = Pattern.compile("name=\"objectIds\" value=\"(\\d+)\"").matcher(page);
		assertTrue(person.find() && browser.get("/roiwebui/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=D4wAddressPersonViewMask&objectIds="
				+ person.group(1)).contains("<td id=\"organisation\">" + name + "</td>"));
	}

	@Test
	public void theViewMasksShowTheTextsOfCountrySalutationAndPhoneTypes() throws Exception {
		String name = "Viewed" + System.currentTimeMillis();
		GroupwareServer.Browser browser = new GroupwareServer.Browser(server);
		browser.login("roiadmin", "roi");
		String save = "/roiwebui/roiwebui_module/genericEditMaskSaveAction.do";
		browser.post(save, "editMaskName", "D4wAddressOrganisationMask", "folderId", "" + book.getId(), "attribute(name)", name,
				"attribute(country)", "DE", "attribute(phoneList)", "new||create||true||telephone||0049||30||98765");
		long org = sc.findGlobalObjectByPath("/valdator/roi/Address/" + name).getId();
		browser.post(save, "editMaskName", "D4wAddressPersonMask", "folderId", "" + org, "attribute(familyName)", name, "attribute(salutation)", "mrs",
				"attribute(country)", "DE", "attribute(phoneList)", "new||create||true||mobile||0049||171||222");
		String view = "/roiwebui/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=";
		String mask = browser.get(view + "D4wAddressOrganisationViewMask&objectIds=" + org);
		assertTrue(mask.contains("<td id=\"country\">Germany</td>") && mask.contains(">Telephone</td>"), mask);
		Matcher person = Pattern.compile("name=\"objectIds\" value=\"(\\d+)\"").matcher(browser.get("/roiwebui/roiwebui_module/listSelectAction.do?folderId=" + org
				+ "&startFolderId=" + book.getId()));
		assertTrue(person.find());
		mask = browser.get(view + "D4wAddressPersonViewMask&objectIds=" + person.group(1));
		assertTrue(mask.contains("<td id=\"salutation\">Mrs.</td>") && mask.contains("<td id=\"country\">Germany</td>") && mask.contains(">Mobile</td>"), mask);
	}

	@Test
	public void theCounterDiffOfTheAddressTestsReportsATableCountedOnlyAtTheEnd() throws Exception {
		Hashtable<String, Long> start = new Hashtable<>(Map.of("D4WADDRESS", 3L));
		Hashtable<String, Long> end = new Hashtable<>(Map.of("D4WADDRESS", 3L, "D4WADDRESSNOTE", 1L));
		assertEquals(Map.of("D4WADDRESSNOTE", 1L), new TestLowLevel(sc).getCounterDiff(start, end, "ok", "differs"));
	}
}
