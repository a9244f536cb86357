/*
 * Reads a semicolon-separated file line by line and writes one XML file per user record into the
 * output directory. A NewUserKeywords line names the columns. Each later CreateNewUser line is
 * matched to those names by column position, ignoring case, and becomes an ObjectList holding a
 * NewUser element and optional group updates. A header line must come before the first record,
 * because the column-name table stays null until one is read. Fields whose column is not named in
 * the header produce no element.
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

public class CreateNewUserXMLFromCsv
{
	/**
	 * Maps column positions "1", "2", ... to the names from the last NewUserKeywords line. It is
	 * kept across lines so that one header serves every record after it.
	 */
	private Hashtable	keywordsHash	= null;
	/**
	 * Maps the same positions to the values of the current CreateNewUser line. A new table is
	 * built for each record.
	 */
	private Hashtable	contentHash		= null;
	private StringUtils	su				= null;

	public CreateNewUserXMLFromCsv()
	{
		this.su = new StringUtils();
	}

	/**
	 * The first field of a line picks its type. Blank lines and lines with any other first field
	 * are skipped.
	 */
	public void createXML( String csvFile, String outputPath ) throws Exception
	{
		BufferedReader in = new BufferedReader( new FileReader( csvFile ) );
		String line = null;
		while ( ( line = in.readLine() ) != null )
		{
			// StringTokenizer drops empty fields between adjacent semicolons, which would shift
			// later values onto the wrong column names. A space keeps each empty field in place
			// until strTrim runs. The call is repeated for runs such as ";;;", where a replaced
			// pair can leave the next semicolon next to the inserted one.
			line = su.strReplace( line, ";;", "; ;" );
			line = su.strReplace( line, ";;", "; ;" );
			StringTokenizer st = new StringTokenizer( line, ";" );
			if ( st != null && st.hasMoreElements() )
			{
				String keyword = st.nextToken();
				if ( keyword != null )
				{
					// A new header replaces the earlier mapping completely, so one file can switch
					// column layouts between records.
					if ( keyword.equalsIgnoreCase( "NewUserKeywords" ) )
					{
						keywordsHash = new Hashtable();
						fillKeywordsToHash( st, keywordsHash );
					}
					else if ( keyword.equalsIgnoreCase( "CreateNewUser" ) )
					{
						contentHash = new Hashtable();
						fillKeywordsToHash( st, contentHash );
						// Each record is written at once. Two records with the same UserName write
						// the same file, and the later one wins.
						createNewUserXml( keywordsHash, contentHash, outputPath );
					}
				}
			}
		}
	}

	/**
	 * Numbers the remaining tokens from 1 in order and stores each one after strTrim. For example,
	 * after the type token, "jdoe; ;Doe" fills positions 1, 2 and 3 with "jdoe", the space and
	 * "Doe".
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
	 * Writes a file only when the record has a UserName. The other fields are optional and are
	 * written in a fixed order. A field is left out only when its column is missing from the
	 * header or the record, so a present but blank value still writes an empty element.
	 */
	private void createNewUserXml( Hashtable keywords, Hashtable content,
			String outputPath ) throws Exception
	{
		String userName = getContentFromKeyword( "UserName", keywords, content );
		if ( userName != null )
		{
			// The file name uses the raw UserName, while the XML content gets the encodeHtml form.
			File f = new File( outputPath + File.separator + userName + ".xml" );
			System.err.println( "FileName : " + f.getName() );
			// The boolean result is ignored. The stream opened next truncates any existing file of
			// that name.
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream( f );
			// Each chunk is encoded as ISO-8859-15 so the bytes match the encoding declared in the
			// prolog. Each value passes through encodeHtml before it is placed in an element.
			fos
					.write( ( "<?xml version = \"1.0\" encoding=\"ISO-8859-15\"?>\n<ObjectList>\n  <NewUser>\n     <UserName>"
							+ su.encodeHtml( userName ) + "</UserName>\n" )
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
			String addToEventAssistance = getContentFromKeyword(
					"AddToEventAssistance",
					keywords,
					content );
			// The value is a comma list. Each token, untrimmed, becomes one EventAssistance
			// profile, so "A,B" yields two profiles. A value with no tokens still writes an empty
			// AddAppUserProfiles wrapper.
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
			// NewUser closes here, so the group updates below sit beside it inside ObjectList.
			fos.write( ( "  </NewUser>\n" ).getBytes( "ISO-8859-15" ) );
			String addToGroup = getContentFromKeyword(
					"AddToGroup",
					keywords,
					content );
			// Each comma-separated group name is trimmed and blanks are skipped. Each remaining
			// name becomes an update that adds the user as a member by name. For example, " Sales,
			// ,HR" adds the user to Sales and HR.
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
											.append( su.encodeHtml( userName ) ).append( "</Ref>\n" )
											.append( "      </Members>\n" )
											.append( "  </DirectoryGroupObject>\n" ) ).toString()
											.getBytes( "ISO-8859-15" ) );
						}
					}
				}
			}
			fos.write( "</ObjectList>\n".getBytes( "ISO-8859-15" ) );
			fos.close();
		}
	}

	/**
	 * Finds the position whose header name equals the keyword, ignoring case, and returns the
	 * record's value at that position. It returns null when no header matches or when the record
	 * has fewer fields. With duplicate header names, the match depends on Hashtable enumeration
	 * order.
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
	 * Takes the CSV path and then the output directory. Errors are printed rather than rethrown,
	 * and the closing message prints in every case.
	 */
	public static void main( String args[] )
	{
		if ( args != null && args.length >= 2 )
		{
			try
			{
				CreateNewUserXMLFromCsv cxc = new CreateNewUserXMLFromCsv();
				cxc.createXML( args[0], args[1] );
			}
			catch ( Exception e )
			{
				e.printStackTrace( System.err );
			}
		}
		else
			System.err
					.println( "Usage: CreateNewUserXMLFromCsv FileName.csv OutputPath" );
		System.err.println( "Programm ende" );
	}
}
