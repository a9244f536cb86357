/*
 * Reads header and record lines and writes one XML file per record with a UserName. Objects inside
 * a file are linked through SavePoint names: ${UserPrivat}, ${PKM}, ${myAdmin}, ${myBookMarks} and
 * ${myPortal}. Each element that refers to one of these is written inside or after the element
 * that defines it, so the write order in createNewUserXml must be kept. The UserName is escaped
 * once and that escaped form is reused for names, paths, owners and memberships.
 */
package valdator.tools.csvtoxml;

import valdator.commons.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Same CSV conversion as CreateNewUserXMLFromCsv. Each user file also gets a private ACL and
 * folder when Verband is set, a MyAdmin folder, a favourites portal menu (with two entries when
 * Verband is set), and the group memberships.
 */
public class CreateNewUserXMLFromCsvPRM
{
	/**
	 * keywordsHash maps column positions "1", "2", ... to the header names and is kept across
	 * records. contentHash maps the same positions to the current record's values.
	 */
	private Hashtable	keywordsHash	= null;
	private Hashtable	contentHash		= null;
	private StringUtils	su				= null;

	public CreateNewUserXMLFromCsvPRM()
	{
		this.su = new StringUtils();
	}

	/**
	 * Dispatches on the first field of each line. A NewUserKeywords line must precede the first
	 * CreateNewUser line, because the lookup reads the header table. Other or blank lines are
	 * skipped.
	 */
	public void createXML( String csvFile, String outputPath ) throws Exception
	{
		BufferedReader in = new BufferedReader( new FileReader( csvFile ) );
		String line = null;
		while ( ( line = in.readLine() ) != null )
		{
			// Puts a space into empty fields so that StringTokenizer, which drops empty tokens,
			// keeps positions aligned. The call is repeated for runs like ";;;", where a
			// replacement can leave the next semicolon adjacent again.
			line = su.strReplace( line, ";;", "; ;" );
			line = su.strReplace( line, ";;", "; ;" );
			StringTokenizer st = new StringTokenizer( line, ";" );
			if ( st != null && st.hasMoreElements() )
			{
				String keyword = st.nextToken();
				if ( keyword != null )
				{
					// A later header replaces the earlier mapping in full.
					if ( keyword.equalsIgnoreCase( "NewUserKeywords" ) )
					{
						keywordsHash = new Hashtable();
						fillKeywordsToHash( st, keywordsHash );
					}
					else if ( keyword.equalsIgnoreCase( "CreateNewUser" ) )
					{
						contentHash = new Hashtable();
						fillKeywordsToHash( st, contentHash );
						// Records are written as read. A repeated UserName overwrites the earlier
						// file.
						createNewUserXml( keywordsHash, contentHash, outputPath );
					}
				}
			}
		}
	}

	/**
	 * Stores the remaining tokens under "1", "2", ... in order, each after strTrim. For example,
	 * "jdoe; ;Doe" gives positions 1 to 3.
	 */
	private void fillKeywordsToHash( StringTokenizer st, Hashtable ht )
			throws Exception
	{
		int i = 1;
		while ( st.hasMoreElements() )
		{
			String word = st.nextToken();
			if ( word == null ) word = "";
			word = su.strTrim( word );
			ht.put( "" + i, word );
			++i;
		}
	}

	/**
	 * Does nothing without a UserName value. Optional fields are written only when their column
	 * and value exist, and a blank but present value still yields an empty element.
	 */
	private void createNewUserXml( Hashtable keywords, Hashtable content,
			String outputPath ) throws Exception
	{
		String userName = getContentFromKeyword( "UserName", keywords, content );
		if ( userName != null )
		{
			File f = new File( outputPath + File.separator + userName + ".xml" );
			System.err.println( "FileName : " + f.getName() );
			// The result is ignored. The stream below truncates an existing file.
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream( f );
			// From here on userName holds the escaped form, and every later element inserts it
			// directly, so escaping it again would double-escape. The file name above still uses
			// the raw value.
			userName = su.encodeHtml( userName );
			// Chunks are encoded as ISO-8859-15 to match the prolog's declared encoding.
			fos
					.write( ( "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n<ObjectList>\n  <NewUser>\n     <UserName>"
							+ userName + "</UserName>\n" )
							.getBytes( "ISO-8859-15" ) );
			String password = getContentFromKeyword(
					"Password",
					keywords,
					content );
			if ( password != null )
				fos.write( ( "     <Password>" + su.encodeHtml( password ) + "</Password>\n" )
						.getBytes( "ISO-8859-15" ) );
			String directoryUserDescription = getContentFromKeyword(
					"DirectoryUserDescription",
					keywords,
					content );
			if ( directoryUserDescription != null )
			{
				fos
						.write( ( "     <DirectoryUserDescription>"
								+ su.encodeHtml( directoryUserDescription ) + "</DirectoryUserDescription>\n" )
								.getBytes( "ISO-8859-15" ) );
			}
			String emailAddresses = getContentFromKeyword(
					"EmailAddresses",
					keywords,
					content );
			if ( emailAddresses != null )
				fos
						.write( ( "     <EmailAddresses>" + su.encodeHtml( emailAddresses ) + "</EmailAddresses>\n" )
								.getBytes( "ISO-8859-15" ) );
			String givenName = getContentFromKeyword(
					"GivenName",
					keywords,
					content );
			if ( givenName != null )
				fos
						.write( ( "     <GivenName>" + su.encodeHtml( givenName ) + "</GivenName>\n" ).getBytes( "ISO-8859-15" ) );
			String familyName = getContentFromKeyword(
					"FamilyName",
					keywords,
					content );
			if ( familyName != null )
				fos
						.write( ( "     <FamilyName>" + su.encodeHtml( familyName ) + "</FamilyName>\n" )
								.getBytes( "ISO-8859-15" ) );
			String language = getContentFromKeyword( "Language", keywords, content );
			if ( language != null )
				fos
						.write( ( "     <Language>" + su.encodeHtml( language ) + "</Language>\n" ).getBytes( "ISO-8859-15" ) );
			String mandatorIdentifier = getContentFromKeyword(
					"MandatorIdentifier",
					keywords,
					content );
			if ( mandatorIdentifier != null )
				fos
						.write( ( "     <MandatorIdentifier>" + su.encodeHtml( mandatorIdentifier ) + "</MandatorIdentifier>\n" )
								.getBytes( "ISO-8859-15" ) );
			String destinationFolder = getContentFromKeyword(
					"DestinationFolder",
					keywords,
					content );
			if ( destinationFolder != null )
				fos
						.write( ( "     <DestinationFolder>" + su.encodeHtml( destinationFolder ) + "</DestinationFolder>\n" )
								.getBytes( "ISO-8859-15" ) );
			// Each comma token, untrimmed, becomes one EventAssistance profile, so "A,B" gives
			// two. A value with no tokens still writes the empty wrapper.
			String addToEventAssistance = getContentFromKeyword(
					"AddToEventAssistance",
					keywords,
					content );
			if ( addToEventAssistance != null )
			{
				StringBuffer sb = new StringBuffer();
				sb.append( "     <AddAppUserProfiles>\n" );
				StringTokenizer st = new StringTokenizer( addToEventAssistance,
						"," );
				if ( st != null )
				{
					while ( st.hasMoreElements() )
					{
						String token = st.nextToken();
						sb.append( "       <AppUserProfile>\n" );
						sb
								.append( "         <Application>EventAssistance</Application>\n" );
						sb
								.append( "         <Keyword RefType=\"Path\" ToString=\"ID\">"
										+ su.encodeHtml( token ) + "</Keyword>\n" );
						sb.append( "         <Value></Value>\n" );
						sb.append( "       </AppUserProfile>\n" );
					}
				}
				sb.append( "     </AddAppUserProfiles>\n" );
				fos.write( sb.toString().getBytes( "ISO-8859-15" ) );
			}
			// NewUser closes before the ACL, folder, menu and group elements, which sit beside it
			// inside ObjectList.
			fos.write( ( "  </NewUser>\n" ).getBytes() );

			// A Verband value turns on the private ACL, the private folder and the two extra menu
			// entries. Only a missing column or field skips them, so a blank value still counts as
			// set.
			String verband = getContentFromKeyword( "Verband", keywords, content );
			// Traces the value to standard error, and prints "null" when it is missing.
			System.err.println( "verband :" + verband );
			if ( verband != null )
			{
				// Builds ACL_USER_<user>_PRIVATE with two entries: the user gets AG_PB_PROTECTED
				// and group PRM_ALLE gets AG_PB_ALL. The ACL is filed under the role folder named
				// by Verband and saved as ${UserPrivat}. The user's folder under the Persönliche
				// Kommunikation folder then uses it as its Acl and is itself saved as ${PKM} for
				// the ID lookup further down. Both umlauts exist in ISO-8859-15, so each encodes
				// to a single byte.
				fos
						.write( ( new StringBuilder()
								.append( "  <CustomAclObject SavePoint=\"${UserPrivat}\">\n" )
								.append( "    <Name>ACL_USER_" ).append( userName )
								.append( "_PRIVATE</Name>\n" )
								.append(
										"    <Description>ACL f\u00fcr User privatbereich</Description>\n" )
								.append( "    <ACEs>\n" ).append( "      <AccessControlEntryObject>\n" )
								.append( "        <Grantee RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
								.append( userName ).append( "</Grantee>\n" )
								.append( "        <Granted>true</Granted>\n" )
								.append(
										"        <Acl RefType=\"SavePoint\">${UserPrivat}</Acl>\n" )
								.append( "        <PermissionBundleObjects>\n" )
								.append(
										"          <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_PROTECTED</ArrayElement>\n" )
								.append( "        </PermissionBundleObjects>\n" )
								.append( "      </AccessControlEntryObject>\n" )
								.append( "      <AccessControlEntryObject>\n" )
								.append( "        <Grantee RefType=\"Name\" ClassName=\"DirectoryGroupObject\">PRM_ALLE</Grantee>\n" )
								.append( "        <Granted>true</Granted>\n" )
								.append(
										"        <Acl RefType=\"SavePoint\">${UserPrivat}</Acl>\n" )
								.append( "        <PermissionBundleObjects>\n" )
								.append(
										"          <ArrayElement RefType=\"Name\" ClassName=\"PermissionBundleObject\">AG_PB_ALL</ArrayElement>\n" )
								.append( "        </PermissionBundleObjects>\n" )
								.append( "      </AccessControlEntryObject>\n" )
								.append( "    </ACEs>\n" )
								.append(
										"    <AddToFolder>/valdator/roi/Administration/Role/" )
								.append( su.encodeHtml( verband ) ).append( "/UserACLs</AddToFolder>\n" )
								.append( "  </CustomAclObject>\n" )
								.append( "  <FolderObject SavePoint=\"${PKM}\">\n" )
								.append( "    <Name>" ).append( userName )
								.append( "</Name>\n" )
								.append(
										"    <Acl RefType=\"SavePoint\">${UserPrivat}</Acl>\n" )
								.append(
										"    <AddToFolder>/valdator/roi/Files/Pers\u00f6nliche Kommunikation mit PRM</AddToFolder>\n" )
								.append( "  </FolderObject>\n" ) ).toString().getBytes( "ISO-8859-15" ) );
			}
			// Written for every user. It creates MyAdmin under /home/<user> as ${myAdmin},
			// MyBookMarks inside it as ${myBookMarks}, and the Favoriten main entry inside that as
			// ${myPortal}, each owned by the user. Each element refers to the save point of the
			// one before it, so the order must hold. The Verband menu entries below attach to
			// ${myPortal}.
			fos
					.write( ( new StringBuilder()
							.append(
									"\n\n\n  <FolderObject SavePoint=\"${myAdmin}\">\n" )
							.append( "    <Name>MyAdmin</Name>\n" )
							.append( "    <AddToFolder>/home/" ).append( userName )
							.append( "</AddToFolder>\n" )
							.append(
									"    <Owner RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
							.append( userName ).append( "</Owner>\n" )
							.append( "  </FolderObject>\n" )
							.append( "  <FolderObject SavePoint=\"${myBookMarks}\">\n" )
							.append( "    <Name>MyBookMarks</Name>\n" )
							.append(
									"    <AddToFolder RefType=\"SavePoint\">${myAdmin}</AddToFolder>\n" )
							.append(
									"    <Owner RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
							.append( userName ).append( "</Owner>\n" )
							.append( "    <AreaName>PortalMenuRoot</AreaName>\n" )
							.append( "  </FolderObject>\n" )
							.append( "  <PortalMenuEntryMain SavePoint=\"${myPortal}\">\n" )
							.append( "    <Name>Favoriten</Name>\n" )
							.append( "    <Sortorder>010</Sortorder>\n" )
							.append( "    <AreaName>PortalMenu</AreaName>\n" )
							.append(
									"    <AddToFolder RefType=\"SavePoint\">${myBookMarks}</AddToFolder>\n" )
							.append( "    <ParameterIdentifier>parameter.portalmenu.main.CustomPortalMenu</ParameterIdentifier>\n" )
							.append( "    <TextKey>Favoriten</TextKey>\n" )
							.append(
									"    <Owner RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
							.append( userName ).append( "</Owner>\n" )
							.append( "  </PortalMenuEntryMain>\n" ) ).toString().getBytes( "ISO-8859-15" ) );


			// The first two FolderObjects store the IDs of ${PKM} and /valdator/roi/Files in
			// ${vPKMId} and ${vStartFolderId}. The menu entries below pass these on as folderId
			// and startFolderId, so the lookups must stay ahead of the entries. Sortorder 100 and
			// 200 put both entries after Favoriten's 010.
			if ( verband != null )
				fos
					.write( ( new StringBuilder()
							.append( "  <FolderObject>\n" )
							.append(
									"    <InternalVariables RefType=\"SavePoint\">${PKM}</InternalVariables>\n" )
							.append(
									"    <InternalVariable VariableName=\"${vPKMId}\">ID</InternalVariable>\n" )
							.append( "  </FolderObject>\n" )
							.append( "  <FolderObject>\n" )
							.append(
									"    <InternalVariables>/valdator/roi/Files</InternalVariables>\n" )
							.append(
									"    <InternalVariable VariableName=\"${vStartFolderId}\">ID</InternalVariable>\n" )
							.append( "  </FolderObject>\n" ).append( "\n\n" )
							.append( "  <PortalMenuEntry>\n" )
							.append( "    <Name>Forum Test</Name>\n" )
							.append( "    <Sortorder>100</Sortorder>\n" )
							.append(
									"    <ParameterIdentifier>parameter.custom.FavoritA</ParameterIdentifier>\n" )
							.append(
									"    <AddToFolder RefType=\"SavePoint\">${myPortal}</AddToFolder>\n" )
							.append( "    <Action>ForwardAction</Action>\n" )
							.append( "    <TextKey>Mitteilung an PRM</TextKey>\n" )
							.append( "    <ParameterNames>\n" )
							.append(
									"      <ArrayElement>ParameterIdentifier</ArrayElement>\n" )
							.append( "      <ArrayElement>IconImage</ArrayElement>\n" )
							.append( "    </ParameterNames>\n" )
							.append( "    <ParameterValues>\n" )
							.append(
									"      <ArrayElement>parameter.new.Forum</ArrayElement>\n" )
							.append(
									"      <ArrayElement>pulldown_icon.gif</ArrayElement>\n" )
							.append( "    </ParameterValues>\n" )
							.append( "    <TransParameterNames>\n" )
							.append(
									"      <ArrayElement>folderId</ArrayElement>\n" )
							.append( "    </TransParameterNames>\n" )
							.append( "    <TransParameterValues>\n" )
							.append(
									"      <ArrayElement refType=\"InternalVariable\">${vPKMId}</ArrayElement>\n" )
							.append( "    </TransParameterValues>\n" )
							.append(
									"    <Owner RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
							.append( userName ).append( "</Owner>\n" )
							.append( "  </PortalMenuEntry>\n" ).append( "\n\n" )
							.append( "  <PortalMenuEntry>\n" )
							.append( "    <Name>Zu meinen Mitteilungen</Name>\n" )
							.append( "    <Sortorder>200</Sortorder>\n" )
							.append(
									"    <ParameterIdentifier>parameter.custom.FavoritB</ParameterIdentifier>\n" )
							.append(
									"    <AddToFolder RefType=\"SavePoint\">${myPortal}</AddToFolder>\n" )
							.append( "    <Action>ForwardAction</Action>\n" )
							.append(
									"    <TextKey>Zu meinen Mitteilungen</TextKey>\n" )
							.append( "    <ParameterNames>\n" )
							.append(
									"      <ArrayElement>ParameterIdentifier</ArrayElement>\n" )
							.append( "      <ArrayElement>IconImage</ArrayElement>\n" )
							.append( "    </ParameterNames>\n" )
							.append( "    <ParameterValues>\n" )
							.append(
									"      <ArrayElement>parameter.OpenList</ArrayElement>\n" )
							.append(
									"      <ArrayElement>jump_to_folder.gif</ArrayElement>\n" )
							.append( "    </ParameterValues>\n" )
							.append( "    <TransParameterNames>\n" )
							.append(
									"      <ArrayElement>folderId</ArrayElement>\n" )
							.append(
									"      <ArrayElement>startFolderId</ArrayElement>\n" )
							.append( "    </TransParameterNames>\n" )
							.append( "    <TransParameterValues>\n" )
							.append(
									"      <ArrayElement refType=\"InternalVariable\">${vPKMId}</ArrayElement>\n" )
							.append(
									"      <ArrayElement refType=\"InternalVariable\">${vStartFolderId}</ArrayElement>\n" )
							.append( "    </TransParameterValues>\n" )
							.append(
									"    <Owner RefType=\"Name\" ClassName=\"DirectoryUserObject\">" )
							.append( userName ).append( "</Owner>\n" )
							.append( "  </PortalMenuEntry>\n" ) ).toString().getBytes( "ISO-8859-15" ) );

			// Each comma-separated group is trimmed and blanks are skipped, so " A, ,B" adds the
			// user to A and B. userName is already escaped, so it goes into Ref unchanged.
			String addToGroup = getContentFromKeyword(
					"AddToGroup",
					keywords,
					content );
			if ( addToGroup != null )
			{
				StringTokenizer stg = new StringTokenizer( addToGroup, "," );
				while ( stg.hasMoreElements() )
				{
					String group = stg.nextToken();
					if ( group != null )
					{
						group = su.strTrim( group );
						if ( group.length() > 0 )
						{
							fos
									.write( ( new StringBuilder()
											.append( "  <DirectoryGroupObject>\n" )
											.append(
													"    <Update RefType=\"Name\" ClassName=\"DirectoryGroupObject\">" )
											.append( su.encodeHtml( group ) ).append( "</Update>\n" )
											.append( "      <Members>\n" )
											.append( "        <Ref  RefType=\"Name\" " )
											.append( "ClassName=\"DirectoryUserObject\">" )
											.append( userName ).append( "</Ref>\n" )
											.append( "      </Members>\n" )
											.append( "  </DirectoryGroupObject>\n" ) ).toString()
											.getBytes( "ISO-8859-15" ) );
						}
					}
				}
			}
			// Closes the root element and the file. Every element written before this sits inside
			// ObjectList.
			fos.write( "</ObjectList>\n".getBytes() );
			fos.close();
		}
	}

	/**
	 * Scans the header table for a name equal to the keyword, ignoring case, and returns the
	 * record's value at that position. It returns null when no header matches or the record is
	 * shorter. With duplicate names, which one is found depends on Hashtable enumeration order.
	 */
	private String getContentFromKeyword( String keyword, Hashtable keywords,
			Hashtable content ) throws Exception
	{
		String sRet = null;
		Enumeration en = keywords.keys();
		while ( en.hasMoreElements() )
		{
			String key = (String) en.nextElement();
			String word = (String) keywords.get( key );
			if ( word.equalsIgnoreCase( keyword ) )
			{
				sRet = (String) content.get( key );
				break;
			}
		}
		return sRet;
	}

	/**
	 * Expects the CSV path and the output directory. Exceptions are printed, and the closing
	 * message always prints.
	 */
	public static void main( String args[] )
	{
		if ( args != null && args.length >= 2 )
		{
			try
			{
				CreateNewUserXMLFromCsvPRM cxc = new CreateNewUserXMLFromCsvPRM();
				cxc.createXML( args[0], args[1] );
			}
			catch ( Exception e )
			{
				e.printStackTrace( System.err );
			}
		}
		else
			System.err
					.println( "Usage: CreateNewUserXMLFromCsvPRM FileName.csv OutputPath" );
		System.err.println( "Programm ende" );
	}
}
