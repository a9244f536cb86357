/*
 * Answers an IMAP SEARCH or UID SEARCH by turning the parsed search keys into one SQL query over
 * the mail store, then sending back the numbers of the matching messages. handleSearchCommand
 * reads an optional CHARSET and calls startBuildingSearch, which writes the fixed joins and the
 * selected-mailbox filter. It then calls handleSearchCriteria, which walks the key list and has a
 * per-key method append a WHERE fragment for each key. finishBuildingSearch adds the sort, and
 * search runs the query. All builders share the StringBuffer fields and bindAttributesValues,
 * whose entries must stay in the same order as the placeholders written into selectWhere. TEXT and
 * BODY first query a full-text index and put its hits into the SQL as an id list.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.client.beans.AccessCounterUserObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueStringArray;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchLowLevel;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Builds and runs the SQL for one search. The buffers below are only ever appended to and nothing
 * clears them, so a second handleSearchCommand on the same instance would extend the query built
 * by the first.
 */
public class ImapSearchCommand
{
	/**
	 * Source of the IMAP state, the selected mailbox (its id, cached sequence ids and uid-to-index
	 * mapping), the session controller and the channel used for the untagged reply.
	 */
	private ImapConnectionBean connectionBean = null;

	/**
	 * Used to decode string arguments through getStringFromParameter. It stays at this default
	 * unless the command starts with CHARSET followed by a name.
	 */
	private String charSet = "US-ASCII";

	/**
	 * Select list. It only ever holds ro.ID, which matches the single "LONG" entry in
	 * selectAttributeTypes; the two must keep the same length and order if a column is added.
	 */
	private StringBuffer selectAttributeValues = null;
	private String selectAttributeTypes[] = null;
	/**
	 * FROM list. It declares the aliases ro, roi_0, fdo, mo and fo that every fragment in
	 * selectWhere refers to.
	 */
	private StringBuffer selectFromTables = null;
	private StringBuffer selectWhere = null;
	private StringBuffer selectSort = null;
	/**
	 * Bind values in placeholder order. Each fragment from getQualifierStatement, the literal "?"
	 * and each subquery placeholder consumes the next entry, so a value added out of step would be
	 * bound to the wrong column.
	 */
	private Vector bindAttributesValues = null;

	/**
	 * Per-instance cache from attribute name to attribute id, filled lazily by loadAttributeId so
	 * repeated address or header keys look up the class only once.
	 */
	private Hashtable attributeIds = null;

	/**
	 * Supplies the database-specific comparison fragments that the handlers request by numeric
	 * code, each followed by a bind value unless the id-list form is used.
	 */
	private DatabaseInterface dbInterface = null;

	private static Logger logger = Logger.getLogger(ImapSearchCommand.class);

	/**
	 * Only allocates the empty buffers and fetches the database interface; no SQL is written until
	 * handleSearchCommand calls startBuildingSearch.
	 */
	public ImapSearchCommand(ImapConnectionBean connectionBean) throws Exception
	{
		this.connectionBean = connectionBean;

		selectAttributeValues = new StringBuffer();
		selectFromTables = new StringBuffer();
		selectWhere = new StringBuffer();
		selectSort = new StringBuffer();
		bindAttributesValues = new Vector();

		attributeIds = new Hashtable();

		DatabaseUtils du = new DatabaseUtils();
		dbInterface = du.getDatabaseInterfaceImpl();
	}

	/**
	 * Rejects the command with BAD when the connection state is below 3, strips an optional
	 * CHARSET prefix, and builds and runs the query. It then sends one untagged line, for example
	 * "* SEARCH 2 5" for a plain SEARCH, or the uids of the same messages for UID SEARCH.
	 */
	public ImapCommandResponseBean handleSearchCommand(ImapCommandRequestBean imapCommand) throws Exception
	{
		// check state
		if (connectionBean.getImapState() < 3)
		{
			throw new ImapBadException("State");
		}

		// get charset
		if (imapCommand.getParameters().size() > 0)
		{
			// Only the first parameter can introduce a charset. A String there that is not CHARSET
			// is left in place and later read as a search key.
			Object charSetOption = imapCommand.getParameters().get(0);

			if (charSetOption instanceof String)
			{
				// The keyword is matched in any case. It and the name after it are both removed,
				// so the criteria loop never sees them; "CHARSET UTF-8 ALL" leaves just ["ALL"].
				if (((String) charSetOption).equalsIgnoreCase("CHARSET"))
				{
					// remove option
					imapCommand.getParameters().remove(0);

					// get charset
					charSet = (String) imapCommand.getParameters().get(0);

					// remove charset
					imapCommand.getParameters().remove(0);
				}
			}

			// check charset
			if (!Charset.isSupported(charSet))
			{
				// not -> send BADCHARSET response
				StringBuffer respCode = new StringBuffer();

				// The NO response code lists every charset the JVM offers after BADCHARSET,
				// separated by single spaces, so the client can pick a supported one.
				respCode.append("BADCHARSET");

				SortedMap availableCharsetsMap = Charset.availableCharsets();
				Set availableCharsetsSet = availableCharsetsMap.keySet();
				Iterator availableCharsets = availableCharsetsSet.iterator();
				while (availableCharsets.hasNext())
				{
					respCode.append(" ");
					respCode.append(availableCharsets.next());
				}

				// Unsupported names, including the default if the platform lacked it, end the
				// command before any SQL is built.
				throw new ImapNoException("Unknown charset", respCode.toString());
			}
		}

		// get search parameters
		if (imapCommand.getParameters().size() == 0)
		{
			// Reached when nothing is left after the charset was removed, for example "SEARCH
			// CHARSET UTF-8" with no keys.
			throw new ImapBadException("Missing search parameters");
		}

		// startBuildingSearch must run before the criteria. It binds the mailbox id as the first
		// value and leaves a closed base group that the first criterion is joined to with AND.
		startBuildingSearch();

		// handle search criteria
		handleSearchCriteria(imapCommand.getParameters(), false);

		finishBuildingSearch();

		// Rows come back sorted by ro.ID ascending. A null result produces a reply with no numbers
		// at all.
		ArrayList rows = search();

		StringBuffer idsFound = new StringBuffer();

		if (rows != null)
		{
			int len = rows.size();
			for (int i = 0; i < len; i++)
			{
				ArrayList cols = (ArrayList) rows.get(i);

				// The first and only column is ro.ID, wrapped in an AttributeValue whose object is
				// the Long uid.
				AttributeValue av = (AttributeValue) cols.get(0);
				Long uid = (Long) av.getObject();
				// Maps the uid to its 1-based position in the client's current view. Rows at
				// position 0 or below are not in that view and are left out, so the reply never
				// names a message the client was not told about.
				int sid = connectionBean.getSelectedMailboxBean().getIndexFromUniqueId(uid);
				if (sid > 0)
				{
					idsFound.append(" ");
					// Every number gets a leading space, so an empty result leaves idsFound empty
					// and the line becomes just "* SEARCH".
					if (imapCommand.getIsUidCommand())
						idsFound.append(uid.longValue());
					else
						idsFound.append(sid);
				}
			}

			if (logger.isDebugEnabled())
			{
				// Logs the numbers sent back to the client.
				logger.debug("IMAP #" + connectionBean.getConnectionId() + " Result: " + idsFound.toString());
			}
		}

		StringBuffer searchResult = new StringBuffer();

		// untagged result
		searchResult.append("* SEARCH");
		searchResult.append(idsFound);
		// CRLF ends the untagged line as IMAP requires; the returned empty bean carries no further
		// text from this method.
		searchResult.append("\r\n");

		// send search result
		connectionBean.getCommunicationHelper().send(searchResult.toString());

		return new ImapCommandResponseBean();
	}

	/**
	 * Consumes keys from the front of commandParameters until the list is empty. Each branch
	 * removes its key and any arguments, so the list shrinks on every pass. isFirstKey suppresses
	 * the leading AND. The top-level call passes false so the first key is ANDed onto the base
	 * filter, while nested lists pass true because the caller has already opened a parenthesis.
	 */
	private void handleSearchCriteria(ArrayList commandParameters, boolean isFirstKey) throws Exception
	{
		boolean isNot = false;
		// Trace for "OR SEEN DELETED" at top level. OR is preceded by " AND " and sets 0. SEEN
		// opens "(" and moves to 1. DELETED gets " OR " and moves to 2. The check after that key
		// closes ")" and resets to -1, giving " AND ((seen) OR (deleted))".
		int orStatus = -1; // -1=none, 0=or 1st part, 1=or 2nd part,
		                   // 2=end 2nd part

		while (commandParameters.size() > 0)
		{
			// check if "or" is active
			if (orStatus > -1)
			{
				// A NOT inside an OR has already received the "(" or " OR " on its own pass. The
				// key it negates must follow " NOT " directly, so only the flag is cleared and
				// orStatus is not advanced.
				if (isNot)
				{
					// the NOT already sits inside the current OR part, so the key it
					// negates belongs to that same part
					isNot = false;
				}
				else
				if (orStatus == 0)
				{
					// search criteria is in or, 1st part
					selectWhere.append("(");
					orStatus++;
				}
				else
					if (orStatus == 1)
					{
						// search criteria is in or, 2nd part
						selectWhere.append(" OR ");
						orStatus++;
					}
			}
			else
			{
				// check if last key was not
				if (isNot)
				{
					// After NOT the negated key gets no connector of its own, so top-level "NOT
					// SEEN" yields " AND  NOT " followed by the seen fragment.
					isNot = false;
				}
				else
				{
					if (!isFirstKey)
					{
						// no -> add and for default
						selectWhere.append(" AND ");
					}
				}
			}

			// Cleared after the first key so that every later key in the same list gets its " AND
			// ".
			if (isFirstKey)
			{
				isFirstKey = false;
			}

			// search keys can be either a String (e.g. "ALL") or an ArrayList
			// (e.g. for chaining multiple search keys)

			Object key = commandParameters.get(0);
			// A parenthesised group from the client arrives as a nested list. It becomes a
			// bracketed sub-expression built recursively with isFirstKey true. An empty list is
			// removed without writing anything.
			if (key instanceof ArrayList)
			{
				// its an ArrayList with multiple search keys

				// remove key
				commandParameters.remove(0);

				// handle it
				ArrayList keyList = (ArrayList) key;
				if (keyList.size() > 0)
				{
					selectWhere.append("(");
					handleSearchCriteria(keyList, true);
					selectWhere.append(")");
				}
			}
			else
			{
				// its a search key String

				String keyStr = (String) key;
				// Upper-casing applies only to matching the key name; arguments read later keep
				// their original case. Anything matching no branch is treated as a sequence set if
				// it consists only of digits, commas, colons and '*', and otherwise fails with BAD
				// "Unknown search parameter".
				keyStr = keyStr.toUpperCase();

				if (keyStr.equals("ALL"))
				{
					// remove key
					commandParameters.remove(0);

					// ALL adds a condition that is always true, so only the base mailbox filter
					// restricts the result.
					selectWhere.append(" 1=1 ");
				}
				else
					if (keyStr.equals("NOT"))
					{
						// remove key
						commandParameters.remove(0);

						// The flag makes the next pass skip its connector. The key handled on that
						// pass writes its fragment right after " NOT ".
						isNot = true;

						// handle
						selectWhere.append(" NOT ");
					}
					else
						if (keyStr.equals("OR"))
						{
							// remove key
							commandParameters.remove(0);

							// OR writes nothing itself. Its two operands are the next two keys,
							// and the state machine above brackets them.
							orStatus = 0;
						}
						else
							if (keyStr.equals("ANSWERED"))
							{
								// remove key
								commandParameters.remove(0);

								// handle
								handleKeywords("\\answered", false);
							}
							else
								if (keyStr.equals("DELETED"))
								{
									// remove key
									commandParameters.remove(0);

									// handle
									handleKeywords("\\deleted", false);
								}
								else
									if (keyStr.equals("DRAFT"))
									{
										// remove key
										commandParameters.remove(0);

										// handle
										handleKeywords("\\draft", false);
									}
									else
										if (keyStr.equals("FLAGGED"))
										{
											// remove key
											commandParameters.remove(0);

											// handle
											handleKeywords("\\flagged", false);
										}
										else
											if (keyStr.equals("KEYWORD"))
											{
												// remove key
												commandParameters.remove(0);

												// get keyword
												String flag = (String) commandParameters.get(0);
												// remove keyword
												commandParameters.remove(0);

												// handle
												handleKeywords(flag, false);
											}
											else
												if (keyStr.equals("NEW"))
												{
													// remove key
													commandParameters.remove(0);

													// handle
													handleKeywords("\\recent", false);

													// NEW is recent and not seen. The AND joining the
													// two fragments is written here because both belong
													// to one key.
													selectWhere.append(" AND ");

													// handle
													handleKeywords("\\seen", true);
												}
												else
													if (keyStr.equals("OLD"))
													{
														// remove key
														commandParameters.remove(0);

														// handle
														handleKeywords("\\recent", true);
													}
													else
														if (keyStr.equals("RECENT"))
														{
															// remove key
															commandParameters.remove(0);

															// handle
															handleKeywords("\\recent", false);
														}
														else
															if (keyStr.equals("SEEN"))
															{
																// remove key
																commandParameters.remove(0);

																// handle
																handleKeywords("\\seen", false);
															}
															else
																if (keyStr.equals("UNANSWERED"))
																{
																	// remove
																	// key
																	commandParameters.remove(0);

																	// handle
																	handleKeywords("\\answered", true);
																}
																else
																	if (keyStr.equals("UNDELETED"))
																	{
																		// remove
																		// key
																		commandParameters.remove(0);

																		// handle
																		handleKeywords("\\deleted", true);
																	}
																	else
																		if (keyStr.equals("UNDRAFT"))
																		{
																			// remove
																			// key
																			commandParameters.remove(0);

																			// handle
																			handleKeywords("\\draft", true);
																		}
																		else
																			if (keyStr.equals("UNFLAGGED"))
																			{
																				// remove
																				// key
																				commandParameters.remove(0);

																				// handle
																				handleKeywords("\\flagged", true);
																			}
																			else
																				if (keyStr.equals("UNKEYWORD"))
																				{
																					// remove
																					// key
																					commandParameters.remove(0);

																					// get
																					// keyword
																					String flag = (String) commandParameters
																					        .get(0);
																					// remove
																					// keyword
																					commandParameters.remove(0);

																					// handle
																					handleKeywords(flag, true);
																				}
																				else
																					if (keyStr.equals("UNSEEN"))
																					{
																						// remove
																						// key
																						commandParameters.remove(0);

																						// handle
																						handleKeywords("\\seen", true);
																					}
																					else
																						if (keyStr.equals("TO"))
																						{
																							// remove
																							// key
																							commandParameters.remove(0);

																							// get
																							// query
																							String query = connectionBean
																							        .getCommunicationHelper()
																							        .getStringFromParameter(
																							                commandParameters
																							                        .get(0),
																							                charSet);
																							// remove
																							// query
																							commandParameters.remove(0);

																							// handle
																							handleTo(query);
																						}
																						else
																							if (keyStr.equals("CC"))
																							{
																								// remove
																								// key
																								commandParameters
																								        .remove(0);

																								// get
																								// query
																								String query = connectionBean
																								        .getCommunicationHelper()
																								        .getStringFromParameter(
																								                commandParameters
																								                        .get(0),
																								                charSet);
																								// remove
																								// query
																								commandParameters
																								        .remove(0);

																								// handle
																								handleCc(query);
																							}
																							else
																								if (keyStr.equals("BCC"))
																								{
																									// remove
																									// key
																									commandParameters
																									        .remove(0);

																									// get
																									// query
																									String query = connectionBean
																									        .getCommunicationHelper()
																									        .getStringFromParameter(
																									                commandParameters
																									                        .get(0),
																									                charSet);
																									// remove
																									// query
																									commandParameters
																									        .remove(0);

																									// handle
																									handleBcc(query);
																								}
																								else
																									if (keyStr
																									        .equals("FROM"))
																									{
																										// remove
																										// key
																										commandParameters
																										        .remove(0);

																										// get
																										// query
																										String query = connectionBean
																										        .getCommunicationHelper()
																										        .getStringFromParameter(
																										                commandParameters
																										                        .get(0),
																										                charSet);
																										// remove
																										// query
																										commandParameters
																										        .remove(0);

																										// handle
																										handleFrom(query);
																									}
																									else
																										if (keyStr
																										        .equals("HEADER"))
																										{
																											// remove
																											// key
																											commandParameters
																											        .remove(0);

																											// get
																											// headername
																											String headerName = (String) commandParameters
																											        .get(0);
																											// remove
																											// header-name
																											commandParameters
																											        .remove(0);

																											// get
																											// query
																											String query = connectionBean
																											        .getCommunicationHelper()
																											        .getStringFromParameter(
																											                commandParameters
																											                        .get(0),
																											                charSet);
																											// remove
																											// query
																											commandParameters
																											        .remove(0);

																											// handle
																											handleHeader(
																											        headerName,
																											        query);
																										}
																										else
																											if (keyStr
																											        .equals("SUBJECT"))
																											{
																												// remove
																												// key
																												commandParameters
																												        .remove(0);

																												// get
																												// query
																												String query = connectionBean
																												        .getCommunicationHelper()
																												        .getStringFromParameter(
																												                commandParameters
																												                        .get(0),
																												                charSet);
																												// remove
																												// query
																												commandParameters
																												        .remove(0);

																												// handle
																												handleSubject(query);
																											}
																											else
																												if (keyStr
																												        .equals("SENTBEFORE"))
																												{
																													// remove
																													// key
																													commandParameters
																													        .remove(0);

																													// get
																													// date
																													String date = (String) commandParameters
																													        .get(0);
																													// remove
																													// date
																													commandParameters
																													        .remove(0);

																													// handle
																													handleRFC822Date(
																													        date,
																													        2);
																												}
																												else
																													if (keyStr
																													        .equals("SENTON"))
																													{
																														// remove
																														// key
																														commandParameters
																														        .remove(0);

																														// get
																														// date
																														String date = (String) commandParameters
																														        .get(0);
																														// remove
																														// date
																														commandParameters
																														        .remove(0);

																														// handle
																														handleRFC822Date(
																														        date,
																														        0);
																													}
																													else
																														if (keyStr
																														        .equals("SENTSINCE"))
																														{
																															// remove
																															// key
																															commandParameters
																															        .remove(0);

																															// get
																															// date
																															String date = (String) commandParameters
																															        .get(0);
																															// remove
																															// date
																															commandParameters
																															        .remove(0);

																															// handle
																															handleRFC822Date(
																															        date,
																															        4);
																														}
																														else
																															if (keyStr
																															        .equals("BEFORE"))
																															{
																																// remove
																																// key
																																commandParameters
																																        .remove(0);

																																// get
																																// date
																																String date = (String) commandParameters
																																        .get(0);
																																// remove
																																// date
																																commandParameters
																																        .remove(0);

																																// handle
																																handleInternalDate(
																																        date,
																																        1);
																															}
																															else
																																if (keyStr
																																        .equals("ON"))
																																{
																																	// remove
																																	// key
																																	commandParameters
																																	        .remove(0);

																																	// get
																																	// date
																																	String date = (String) commandParameters
																																	        .get(0);
																																	// remove
																																	// date
																																	commandParameters
																																	        .remove(0);

																																	// handle
																																	handleInternalDate(
																																	        date,
																																	        0);
																																}
																																else
																																	if (keyStr
																																	        .equals("SINCE"))
																																	{
																																		// remove
																																		// key
																																		commandParameters
																																		        .remove(0);

																																		// get
																																		// date
																																		String date = (String) commandParameters
																																		        .get(0);
																																		// remove
																																		// date
																																		commandParameters
																																		        .remove(0);

																																		// handle
																																		handleInternalDate(
																																		        date,
																																		        4);
																																	}
																																	else
																																		if (keyStr
																																		        .equals("OLDER"))
																																		{
																																			// remove
																																			// key
																																			commandParameters
																																			        .remove(0);

																																			// get
																																			// interval
																																			// in
																																			// seconds
																																			int interval = Integer
																																			        .parseInt((String) commandParameters
																																			                .get(0));
																																			// The interval is in seconds and is multiplied as a
																																			// long, so 3600 gives a cutoff 3,600,000 ms before
																																			// now. OLDER compares CREATEDATE with code 2 against
																																			// that cutoff, and YOUNGER uses code 4.
																																			Date date = new Date(
																																			        System.currentTimeMillis()
																																			                - (interval * 1000L));
																																			// remove
																																			// interval
																																			commandParameters
																																			        .remove(0);

																																			// handle
																																			handleInternalDate(
																																			        date,
																																			        2);
																																		}
																																		else
																																			if (keyStr
																																			        .equals("YOUNGER"))
																																			{
																																				// remove
																																				// key
																																				commandParameters
																																				        .remove(0);

																																				// get
																																				// interval
																																				// in
																																				// seconds
																																				int interval = Integer
																																				        .parseInt((String) commandParameters
																																				                .get(0));
																																				Date date = new Date(
																																				        System.currentTimeMillis()
																																				                - (interval * 1000L));
																																				// remove
																																				// interval
																																				commandParameters
																																				        .remove(0);

																																				// handle
																																				handleInternalDate(
																																				        date,
																																				        4);
																																			}
																																			else
																																				if (keyStr
																																				        .equals("LARGER"))
																																				{
																																					// remove
																																					// key
																																					commandParameters
																																					        .remove(0);

																																					// get
																																					// size
																																					String size = (String) commandParameters
																																					        .get(0);
																																					// remove
																																					// size
																																					commandParameters
																																					        .remove(0);

																																					// handle
																																					handleSize(
																																					        size,
																																					        3);
																																				}
																																				else
																																					if (keyStr
																																					        .equals("SMALLER"))
																																					{
																																						// remove
																																						// key
																																						commandParameters
																																						        .remove(0);

																																						// get
																																						// size
																																						String size = (String) commandParameters
																																						        .get(0);
																																						// remove
																																						// size
																																						commandParameters
																																						        .remove(0);

																																						// handle
																																						handleSize(
																																						        size,
																																						        1);
																																					}
																																					else
																																						if (keyStr
																																						        .equals("TEXT"))
																																						{
																																							// remove
																																							// key
																																							commandParameters
																																							        .remove(0);

																																							// get
																																							// query
																																							String query = connectionBean
																																							        .getCommunicationHelper()
																																							        .getStringFromParameter(
																																							                commandParameters
																																							                        .get(0),
																																							                charSet);
																																							// Escaping happens before the value is placed inside
																																							// quotes and wildcards, so characters like '(' or
																																							// '"' in the client's text stay literal in the index
																																							// query.
																																							query = escapeIndexQuery(query);
																																							// Matches the text as a phrase or as a wildcard
																																							// substring in either the content or the
																																							// rfc822header field. It is limited to mail objects
																																							// whose path contains the selected mailbox id, so
																																							// hits from other folders are not fed into the SQL.
																																							query = "ancestors:(mailobject) (content:\""
																																							        + query
																																							        + "\" OR content:(*"
																																							        + query
																																							        + "*) OR rfc822header:\""
																																							        + query
																																							        + "\" OR rfc822header:(*"
																																							        + query
																																							        + "*)) inpath:"
																																							        + connectionBean
																																							                .getSelectedMailboxBean()
																																							                .getMailboxBean()
																																							                .getId()
																																							                .longValue();

																																							// remove
																																							// query
																																							commandParameters
																																							        .remove(0);

																																							// handle
																																							handleTextIndexSearch(query);
																																						}
																																						else
																																							if (keyStr
																																							        .equals("BODY"))
																																							{
																																								// remove
																																								// key
																																								commandParameters
																																								        .remove(0);

																																								// get
																																								// query
																																								String query = connectionBean
																																								        .getCommunicationHelper()
																																								        .getStringFromParameter(
																																								                commandParameters
																																								                        .get(0),
																																								                charSet);
																																								query = escapeIndexQuery(query);
																																								// Same shape as TEXT but searches only the content
																																								// field, so header-only matches are not returned.
																																								query = "ancestors:(mailobject) (content:\""
																																								        + query
																																								        + "\" OR content:(*"
																																								        + query
																																								        + "*)) inpath:"
																																								        + connectionBean
																																								                .getSelectedMailboxBean()
																																								                .getMailboxBean()
																																								                .getId()
																																								                .longValue();

																																								// remove
																																								// query
																																								commandParameters
																																								        .remove(0);

																																								// handle
																																								handleTextIndexSearch(query);
																																							}
																																							else
																																								if (keyStr
																																								        .equals("UID"))
																																								{
																																									// remove
																																									// key
																																									commandParameters
																																									        .remove(0);

																																									// get
																																									// sequence
																																									// set
																																									String sequenceSet = (String) commandParameters
																																									        .get(0);
																																									// remove
																																									// sequence
																																									// set
																																									commandParameters
																																									        .remove(0);

																																									// handle
																																									handleSequenceSet(
																																									        sequenceSet,
																																									        true);
																																								}
																																								else
																																								{
																																									// its
																																									// a
																																									// sequence
																																									// set
																																									String sequenceSet = (String) commandParameters
																																									        .get(0);

																																									// remove
																																									// sequence
																																									// set
																																									commandParameters
																																									        .remove(0);

																																									// check
																																									// if
																																									// sequence
																																									// set
																																									if (sequenceSet
																																									        .matches("[0-9,:*]+"))
																																									{
																																										// its
																																										// a
																																										// sequence
																																										// set
																																										handleSequenceSet(
																																										        sequenceSet,
																																										        false);
																																									}
																																									else
																																									{
																																										// no
																																										throw new ImapBadException(
																																										        "Unknown search parameter: "
																																										                + sequenceSet);
																																									}
																																								}
			}

			// check if last criteria was part of "or"
			if (orStatus == 2 && !isNot)
			{
				// last search criteria was part of 2nd "or"
				// -> close criteria
				selectWhere.append(")");

				// reset status
				orStatus = -1;
			}
		}
	}

	/**
	 * Turns one flag into a fragment. not inverts the sense for the UN... keys and for OLD. The
	 * flag is lower-cased first, so KEYWORD arguments match the system flag names in any case.
	 */
	private void handleKeywords(String flag, boolean not) throws Exception
	{
		flag = flag.toLowerCase();

		String searchAttribute = null;

		// Drafts are identified by MAILSTATUS and not by a boolean column. Both senses compare
		// with "drafts", using code 5 for UNDRAFT and code 0 for DRAFT, with the second argument
		// true.
		if (flag.equals("\\draft"))
		{
			searchAttribute = "MAILSTATUS";

			if (not)
			{
				selectWhere.append("mo.");
				selectWhere.append(searchAttribute);
				selectWhere.append(dbInterface.getQualifierStatement(5, true));

				bindAttributesValues.add("drafts");
			}
			else
			{
				selectWhere.append("mo.");
				selectWhere.append(searchAttribute);
				selectWhere.append(dbInterface.getQualifierStatement(0, true));

				bindAttributesValues.add("drafts");
			}
		}
		else
			if (flag.equals("\\seen"))
			{
				// Seen state is per user and is derived from access records. The message counts as
				// seen when the login user has an access entry for this object later than the
				// content's last modification. Changing the content after a read therefore makes
				// the message unseen again.
				selectWhere.append("((");

				selectWhere.append("SELECT COUNT(");

				selectWhere.append("sub_acuo");
				selectWhere.append(".");
				selectWhere.append(AccessCounterUserObjectClientBean.ID_ATTRIBUTE);

				selectWhere.append(") FROM ");

				selectWhere.append(AccessCounterUserObjectClientBean.CLASS_NAME);

				selectWhere.append(" sub_acuo WHERE ");

				selectWhere.append("sub_acuo");
				selectWhere.append(".");
				selectWhere.append("REFERENCEOBJECT");

				selectWhere.append(" = ");

				selectWhere.append("roi_0");
				selectWhere.append(".");
				selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);

				selectWhere.append(" AND ");

				selectWhere.append("sub_acuo");
				selectWhere.append(".");
				selectWhere.append("LASTACCESSDATE");

				selectWhere.append(" > ");

				selectWhere.append("fdo");
				selectWhere.append(".");
				selectWhere.append(FolderDocumentObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE);

				selectWhere.append(" AND ");

				selectWhere.append("sub_acuo");
				selectWhere.append(".");
				selectWhere.append("ACCESSUSER");
				selectWhere.append(dbInterface.getQualifierStatement(0, false));
				// The login user id is bound right after its placeholder. This value sits in the
				// middle of the subquery, so it must be added before anything that follows in
				// selectWhere.
				bindAttributesValues.add(connectionBean.getImapSession().getSessionController().getLoginUserId());

				selectWhere.append(")");

				if (not)
				{
					// UNSEEN and OLD... negations require no qualifying access entries, while SEEN
					// requires at least one.
					selectWhere.append(" = 0)");
				}
				else
				{
					selectWhere.append(" > 0)");
				}
			}
			else
			{
				// These flags are boolean columns on the mail object. \recent is only honoured
				// when the selected mailbox reports isRecentConnection; otherwise it falls to the
				// fallback below like any unknown flag.
				if (flag.equals("\\answered"))
					searchAttribute = "ANSWERED";
				else
					if (flag.equals("\\flagged"))
						searchAttribute = "FLAGGED";
					else
						if (flag.equals("\\deleted"))
							searchAttribute = "DELETED";
						else
							if (flag.equals("\\recent") && connectionBean.getSelectedMailboxBean().isRecentConnection())
								searchAttribute = "RECENT";
							else
							{
								// ignore all other flags and ignore all search
								// criteria
								if (not)
								{
									// For an unknown flag the negated form matches every message
									// (1=1) and the positive form matches none (1=2). For example,
									// KEYWORD $Junk finds nothing and UNKEYWORD $Junk finds
									// everything.
									selectWhere.append("1=1");
								}
								else
								{
									selectWhere.append("1=2");
								}
								// Returning here skips the column fragment, so no bind value is
								// added and placeholder order stays intact.
								return;
							}

				selectWhere.append("mo.");
				selectWhere.append(searchAttribute);
				selectWhere.append(dbInterface.getQualifierStatement(0, false));

				// Binds !not, so ANSWERED compares the column with true and UNANSWERED with false.
				bindAttributesValues.add(new Boolean(!not));
			}
	}

	/**
	 * The five headers with dedicated storage are delegated only when the value is non-empty.
	 * Every other header, and an empty value for any header, searches the stored RFC822HEADER
	 * lines instead.
	 */
	private void handleHeader(String headerName, String query) throws Exception
	{
		headerName = headerName.toLowerCase();

		if (headerName.equals("from") && query.length() > 0)
		{
			handleFrom(query);
		}
		else
			if (headerName.equals("to") && query.length() > 0)
			{
				handleTo(query);
			}
			else
				if (headerName.equals("cc") && query.length() > 0)
				{
					handleCc(query);
				}
				else
					if (headerName.equals("bcc") && query.length() > 0)
					{
						handleBcc(query);
					}
					else
						if (headerName.equals("subject") && query.length() > 0)
						{
							handleSubject(query);
						}
						else
						{
							Long attributeId = loadAttributeId("RFC822HEADER");

							if (query.length() > 0)
							{
								// Matching is a lower-cased substring. An empty value becomes "%",
								// which accepts any value of that header.
								query = "%" + query.toLowerCase() + "%";
							}
							else
							{
								query = "%";
							}
							// Builds a pattern against the stored "name: value" lines. For
							// example, HEADER X-Mailer foo becomes "x-mailer: %foo%", and HEADER
							// From "" becomes "from: %".
							query = headerName.toLowerCase() + ": " + query;

							buildArraySubSelect(query, attributeId);
						}
	}

	/**
	 * Searches the FROMADDRESS string-array attribute. "Bob" becomes "%bob%" and "" becomes "%". A
	 * message with no stored entry for the attribute still fails, because the subquery count is 0.
	 */
	private void handleFrom(String query) throws Exception
	{
		Long attributeId = loadAttributeId("FROMADDRESS");

		if (query.length() > 0)
		{
			query = "%" + query.toLowerCase() + "%";
		}
		else
		{
			query = "%";
		}

		buildArraySubSelect(query, attributeId);
	}

	/**
	 * Same as handleFrom but on TOADDRESS.
	 */
	private void handleTo(String query) throws Exception
	{
		Long attributeId = loadAttributeId("TOADDRESS");

		if (query.length() > 0)
		{
			query = "%" + query.toLowerCase() + "%";
		}
		else
		{
			query = "%";
		}

		buildArraySubSelect(query, attributeId);
	}

	/**
	 * Same as handleFrom but on CCADDRESS.
	 */
	private void handleCc(String query) throws Exception
	{
		Long attributeId = loadAttributeId("CCADDRESS");

		if (query.length() > 0)
		{
			query = "%" + query.toLowerCase() + "%";
		}
		else
		{
			query = "%";
		}

		buildArraySubSelect(query, attributeId);
	}

	/**
	 * Same as handleFrom but on BCCADDRESS.
	 */
	private void handleBcc(String query) throws Exception
	{
		Long attributeId = loadAttributeId("BCCADDRESS");

		if (query.length() > 0)
		{
			query = "%" + query.toLowerCase() + "%";
		}
		else
		{
			query = "%";
		}

		buildArraySubSelect(query, attributeId);
	}

	/**
	 * Subject is a plain column on the mail object, so no array subquery is needed. The fragment
	 * with code 8 and true is written first, and the pattern is bound after it to match that
	 * placeholder.
	 */
	private void handleSubject(String query) throws Exception
	{
		selectWhere.append("mo.");
		selectWhere.append("SUBJECT");
		selectWhere.append(dbInterface.getQualifierStatement(8, true));

		if (query.length() > 0)
		{
			query = "%" + query.toLowerCase() + "%";
		}
		else
		{
			query = "%";
		}

		bindAttributesValues.add(query);
	}

	/**
	 * Parses the dd-MMM-yyyy form with US month names in the JVM's default time zone. Text that
	 * cannot be parsed ends the command with BAD before anything is appended.
	 */
	private void handleInternalDate(String dateStr, int qualification) throws Exception
	{
		// parse imap date -> dd-MMM-yyyy
		Date date = null;

		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			date = sdf.parse(dateStr);
		}
		catch (Exception e)
		{
			// could not parse -> bad
			throw new ImapBadException("Invalid search date parameter");
		}

		handleInternalDate(date, qualification);
	}

	/**
	 * Compares the object's CREATEDATE. Code 0 (ON) becomes a two-sided range from the date to the
	 * next day. Every other code goes straight to getQualifierStatement: BEFORE passes 1, SINCE
	 * and YOUNGER pass 4, and OLDER passes 2.
	 */
	private void handleInternalDate(Date date, int qualification) throws Exception
	{
		if (qualification == 0)
		{
			// whole day: from the given date up to the next day
			selectWhere.append("(");

			selectWhere.append("roi_0");
			selectWhere.append(".");
			selectWhere.append(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
			selectWhere.append(dbInterface.getQualifierStatement(4, false));
			bindAttributesValues.add(date);

			selectWhere.append(" AND ");

			// 24*60*60*1000 is 86,400,000 ms, which still fits in an int, so the next-day bound is
			// exactly one day later.
			Date toDate = new Date(date.getTime() + 24 * 60 * 60 * 1000);

			selectWhere.append("roi_0");
			selectWhere.append(".");
			selectWhere.append(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
			selectWhere.append(dbInterface.getQualifierStatement(1, false));
			bindAttributesValues.add(toDate);

			selectWhere.append(")");
		}
		else
		{
			selectWhere.append("roi_0");
			selectWhere.append(".");
			selectWhere.append(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE);
			selectWhere.append(dbInterface.getQualifierStatement(qualification, false));
			bindAttributesValues.add(date);
		}
	}

	/**
	 * Same parsing and ON range as handleInternalDate, but on the mail's RFC822DATE column. SENTON
	 * passes 0, SENTBEFORE passes 2 and SENTSINCE passes 4.
	 */
	private void handleRFC822Date(String dateStr, int qualification) throws Exception
	{
		// parse imap date -> dd-MMM-yyyy
		Date date = null;

		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
			date = sdf.parse(dateStr);
		}
		catch (Exception e)
		{
			// could not parse -> bad
			throw new ImapBadException("Invalid search date parameter");
		}

		if (qualification == 0)
		{
			// whole day: from the given date up to the next day
			selectWhere.append("(");

			selectWhere.append("mo");
			selectWhere.append(".");
			selectWhere.append("RFC822DATE");
			selectWhere.append(dbInterface.getQualifierStatement(4, false));
			bindAttributesValues.add(date);

			selectWhere.append(" AND ");

			Date toDate = new Date(date.getTime() + 24 * 60 * 60 * 1000);

			selectWhere.append("mo");
			selectWhere.append(".");
			selectWhere.append("RFC822DATE");
			selectWhere.append(dbInterface.getQualifierStatement(1, false));
			bindAttributesValues.add(toDate);

			selectWhere.append(")");
		}
		else
		{
			selectWhere.append("mo");
			selectWhere.append(".");
			selectWhere.append("RFC822DATE");
			selectWhere.append(dbInterface.getQualifierStatement(qualification, false));
			bindAttributesValues.add(date);
		}
	}

	/**
	 * LARGER passes code 3 and SMALLER passes code 1 against the document's CONTENTSIZE. A value
	 * that is not a decimal int, including one beyond the int range, ends the command with BAD.
	 */
	private void handleSize(String sizeStr, int qualification) throws Exception
	{
		Integer size = null;

		try
		{
			size = new Integer(sizeStr);
		}
		catch (Exception e)
		{
			// could not parse -> bad
			throw new ImapBadException("Invalid search size parameter");
		}

		selectWhere.append("fdo");
		selectWhere.append(".");
		selectWhere.append(FolderDocumentObjectClientBean.CONTENTSIZE_ATTRIBUTE);
		selectWhere.append(dbInterface.getQualifierStatement(qualification, false));
		bindAttributesValues.add(size);
	}

	/**
	 * Translates a sequence set into OR-ed conditions on ro.ID. The cached list holds uids by
	 * position, with message n at index n-1. In UID mode the numbers are used as they are;
	 * otherwise each number is first mapped to the uid at its position.
	 */
	private void handleSequenceSet(String sequenceSet, boolean isUniqueId)
	{
		ArrayList sequenceIds = connectionBean.getSelectedMailboxBean().getCachedSequenceIds();

		if (sequenceIds.size() == 0)
		{
			// An empty view matches nothing and returns before the "(" is written, so the
			// parentheses stay balanced.
			selectWhere.append("1=2");
			return;
		}

		selectWhere.append("(");

		int colonCount = 0;
		// Comma-separated parts each yield one condition. colonCount counts the parts already
		// written, so every part after the first is preceded by " OR ".
		StringTokenizer colonList = new StringTokenizer(sequenceSet, ",");
		while (colonList.hasMoreElements())
		{
			if (colonCount > 0)
				selectWhere.append(" OR ");

			String idRange = (String) colonList.nextElement();
			if (idRange.indexOf(":") != -1)
			{
				// its a range like x:y (->x / y can be '*')
				String tokens[] = idRange.split(":");

				long startUid = 1;
				if (tokens[0].equals("*"))
				{
					// '*' means the largest uid in the cached view, in both numbering modes.
					startUid = ((Long) Collections.max(sequenceIds)).longValue();
				}
				else
				{
					startUid = Long.parseLong(tokens[0]);
					if (!isUniqueId)
					{
						// A start position beyond the view maps to uid 0.
						if (sequenceIds.size() > startUid - 1)
						{
							startUid = ((Long) sequenceIds.get((int) (startUid - 1))).longValue();
						}
						else
						{
							startUid = 0;
						}
					}
				}

				long endUid = Long.MAX_VALUE;
				if (tokens[1].equals("*"))
				{
					endUid = ((Long) Collections.max(sequenceIds)).longValue();
				}
				else
				{
					endUid = Long.parseLong(tokens[1]);
					if (!isUniqueId)
					{
						// An end position beyond the view keeps its number as given.
						if (sequenceIds.size() > endUid - 1)
							endUid = ((Long) sequenceIds.get((int) (endUid - 1))).longValue();
					}
				}

				// Reversed ranges are swapped, so "5:2" selects the same messages as "2:5".
				if (startUid > endUid)
				{
					long tmpIndex = startUid;
					startUid = endUid;
					endUid = tmpIndex;
				}

				// Worked example with the cached uids [10, 12, 15] in plain mode: "2:*" maps 2 to
				// 12 and '*' to 15. It writes ro.ID with code 4 bound to 12 and ro.ID with code 2
				// bound to 15.
				selectWhere.append("(");

				// and -> from uid ...
				selectWhere.append("ro");
				selectWhere.append(".");
				selectWhere.append(RelationObjectClientBean.ID_ATTRIBUTE);
				selectWhere.append(dbInterface.getQualifierStatement(4, false));
				bindAttributesValues.add(new Long(startUid));

				selectWhere.append(" AND ");

				selectWhere.append("ro");
				selectWhere.append(".");
				selectWhere.append(RelationObjectClientBean.ID_ATTRIBUTE);
				selectWhere.append(dbInterface.getQualifierStatement(2, false));
				bindAttributesValues.add(new Long(endUid));

				selectWhere.append(")");
			}
			else
			{
				// its a single number or '*'

				long uid = -1;
				if (idRange.equals("*"))
				{
					uid = ((Long) Collections.max(sequenceIds)).longValue();
				}
				else
				{
					uid = Long.parseLong(idRange);
					if (!isUniqueId)
					{
						// In plain mode with three cached uids, "3" becomes 15, while "4" fails
						// the size check and becomes 0.
						if (sequenceIds.size() > uid - 1)
							uid = ((Long) sequenceIds.get((int) (uid - 1))).longValue();
						else
							uid = 0;
					}
				}

				// ... -> uid = ...
				selectWhere.append("ro");
				selectWhere.append(".");
				selectWhere.append(RelationObjectClientBean.ID_ATTRIBUTE);
				selectWhere.append(dbInterface.getQualifierStatement(0, false));
				bindAttributesValues.add(new Long(uid));
			}

			colonCount++;
		}

		selectWhere.append(")");
	}

	/**
	 * Puts a backslash before each index-query special character, including the backslash itself.
	 * For example, "a+b" becomes "a\+b" and "x*" becomes "x\*".
	 */
	private static String escapeIndexQuery(String value)
	{
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ("\\+-!():^[]\"{}~*?|&/".indexOf(c) != -1)
			{
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * Runs the index query and collects the main-object id of each hit into a comma list for an
	 * IN-style condition on roi_0. Hits whose object cannot be loaded are skipped. When nothing
	 * survives, a false condition is written.
	 */
	private void handleTextIndexSearch(String query) throws Exception
	{
		SessionController sessionController = connectionBean.getImapSession().getSessionController();

		// Each entry in the result is a String id, which is converted to a Long below to load the
		// object.
		Vector result = sessionController.indexSearch(query, 10000, false);

		StringBuffer idList = new StringBuffer();

		if (result != null && result.size() > 0)
		{
			// Starts empty and becomes "," after the first id, so the ids are joined without a
			// leading or trailing comma, for example "7,9,12".
			String seperator = "";

			int len = result.size();
			for (int i = 0; i < len; i++)
			{
				GlobalObjectClientBean go = null;
				try
				{
					go = sessionController.getGlobalObjectById(new Long((String) result.get(i)));
				}
				catch (Exception e)
				{
					// nothing
				}

				if (go != null)
				{
					idList.append(seperator);
					if (seperator.length() == 0)
					{
						seperator = ",";
					}
					// The main object's id is used so that the condition compares with roi_0,
					// which is joined to the mail object's id.
					idList.append(go.getMainObject().getId().longValue());
				}
			}
		}

		if (idList.length() > 0)
		{
			selectWhere.append("(");

			selectWhere.append("roi_0");
			selectWhere.append(".");
			selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);
			// The id list goes into the SQL text through the three-argument form and adds no bind
			// value, so the placeholder order is unaffected.
			selectWhere.append(dbInterface.getQualifierStatement(10, false, idList.toString()));

			selectWhere.append(")");
		}
		else
		{
			// nothing was found
			// -> add an dummy search string
			// (else search would include all and that is the wrong search
			// result!)
			selectWhere.append("1=2");
		}
	}

	/**
	 * Writes the select column, the five aliased tables and the base WHERE group. The folder is
	 * joined to the mail through the relation's left and right objects, and the global object and
	 * the folder document are tied to the same id as the mail.
	 */
	private void startBuildingSearch() throws Exception
	{
		selectAttributeValues.append("ro");
		selectAttributeValues.append(".");
		selectAttributeValues.append(RelationObjectClientBean.ID_ATTRIBUTE);

		// One type entry for the one selected column, read by specialSearch to convert ro.ID into
		// a Long.
		selectAttributeTypes = new String[1];
		selectAttributeTypes[0] = "LONG";

		selectFromTables.append(RelationObjectClientBean.CLASS_NAME);
		selectFromTables.append(" ");
		selectFromTables.append("ro");

		selectFromTables.append(", ");

		selectFromTables.append(GlobalObjectClientBean.CLASS_NAME);
		selectFromTables.append(" ");
		selectFromTables.append("roi_0");

		selectFromTables.append(", ");

		selectFromTables.append(FolderDocumentObjectClientBean.CLASS_NAME);
		selectFromTables.append(" ");
		selectFromTables.append("fdo");

		selectFromTables.append(", ");

		selectFromTables.append(MailObjectClientBean.CLASS_NAME);
		selectFromTables.append(" ");
		selectFromTables.append("mo");

		selectFromTables.append(", ");

		selectFromTables.append(FolderObjectClientBean.CLASS_NAME);
		selectFromTables.append(" ");
		selectFromTables.append("fo");

		// The outer "(" wraps all of the base conditions. It is closed at the end of this method
		// so the criteria appended later are ANDed with the group as a whole.
		selectWhere.append("(");

		selectWhere.append("(");

		selectWhere.append("fo");
		selectWhere.append(".");
		selectWhere.append(FolderObjectClientBean.ID_ATTRIBUTE);
		selectWhere.append(" = ");
		selectWhere.append("ro");
		selectWhere.append(".");
		selectWhere.append(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);

		selectWhere.append(" AND ");

		selectWhere.append("mo");
		selectWhere.append(".");
		selectWhere.append(MailObjectClientBean.ID_ATTRIBUTE);
		selectWhere.append(" = ");
		selectWhere.append("ro");
		selectWhere.append(".");
		selectWhere.append(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);

		selectWhere.append(")");

		selectWhere.append(" AND ");

		selectWhere.append("(");

		selectWhere.append("roi_0");
		selectWhere.append(".");
		selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);
		selectWhere.append(" = ");
		selectWhere.append("mo");
		selectWhere.append(".");
		selectWhere.append(MailObjectClientBean.ID_ATTRIBUTE);

		selectWhere.append(" AND ");

		selectWhere.append("roi_0");
		selectWhere.append(".");
		selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);
		selectWhere.append(" = ");
		selectWhere.append("fdo");
		selectWhere.append(".");
		selectWhere.append(FolderDocumentObjectClientBean.ID_ATTRIBUTE);

		selectWhere.append(")");

		selectWhere.append(" AND ");

		selectWhere.append("(");

		selectWhere.append("fo");
		selectWhere.append(".");
		selectWhere.append(FolderObjectClientBean.ID_ATTRIBUTE);
		// A literal placeholder rather than a qualifier fragment. The mailbox id bound right below
		// is therefore the first bind value.
		selectWhere.append(" = ?");

		selectWhere.append(")");

		bindAttributesValues.add(connectionBean.getSelectedMailboxBean().getMailboxBean().getId());

		// When the IMAP settings give a start value, relations with a smaller FILTERDATE are left
		// out of every search. The value is bound as the Long it was read as.
		Long selectFromDate = connectionBean.getImapSession().getImapSettings().getMailboxSelectFromDate();
		if (selectFromDate != null)
		{
			selectWhere.append(" AND ");

			selectWhere.append("ro");
			selectWhere.append(".");
			selectWhere.append(RelationObjectClientBean.FILTERDATE_ATTRIBUTE);
			selectWhere.append(">=? ");

			bindAttributesValues.add(selectFromDate);
		}

		selectWhere.append(")");
	}

	/**
	 * Sorting by ro.ID ascending makes the reply list matches in uid order.
	 */
	private void finishBuildingSearch() throws Exception
	{
		selectSort.append("order by ");
		selectSort.append("ro");
		selectSort.append(".");
		selectSort.append(RelationObjectClientBean.ID_ATTRIBUTE);
		selectSort.append(" asc");
	}

	/**
	 * Hands the five SQL parts, the column types and the bind values to
	 * SearchLowLevel.specialSearch and returns its rows, each an ArrayList whose first element is
	 * the ro.ID value.
	 */
	private ArrayList search() throws Exception
	{
		ArrayList rows = null;

		SearchLowLevel sll = null;
		try
		{
			sll = new SearchLowLevel(connectionBean.getImapSession().getSessionController());

			sll.setWithDeletor(false);

			rows = sll.specialSearch(selectAttributeValues.toString(), selectFromTables.toString(), selectWhere.toString(), selectSort.toString(), selectAttributeTypes, bindAttributesValues, true);

			if (logger.isDebugEnabled())
			{
				// getSQL is read after the search, so the logged statement is the one that was
				// actually run.
				logger.debug("IMAP #" + connectionBean.getConnectionId() + " Search SQL: " + sll.getSQL());
			}
		}
		finally
		{
			// Any exception from closing is ignored, so the caller sees the search's own result or
			// its own exception.
			try
			{
				// close search
				sll.closeSearch();
			}
			catch (Exception e)
			{
				// nothing
			}
		}

		return rows;
	}

	/**
	 * Looks the name up among the mail class's effective attributes the first time and serves
	 * later calls from attributeIds. The cache lives as long as this instance.
	 */
	private Long loadAttributeId(String attributeName) throws Exception
	{
		Long attributeId = null;

		if (!attributeIds.containsKey(attributeName))
		{
			ClassObjectClientBean co = connectionBean.getImapSession().getSessionController().getClassObject(MailObjectClientBean.CLASS_NAME);
			Hashtable attributes = co.getEffectiveAttributes();

			AttributeObjectClientBean ao = (AttributeObjectClientBean) attributes.get(attributeName);
			attributeId = ao.getId();

			attributeIds.put(attributeName, attributeId);
		}
		else
		{
			attributeId = (Long) attributeIds.get(attributeName);
		}

		return attributeId;
	}

	/**
	 * Writes a correlated count subquery against the string-array table. It is true when some row
	 * for this object has the given attribute id and a value matching the pattern. The attribute
	 * id is bound before the pattern because its placeholder comes first.
	 */
	private void buildArraySubSelect(String query, Long attributeId) throws Exception
	{
		// arrays also save a object id from the mailobject
		// -> build a sub select on arrays instead of a join

		AttributeValueStringArray avStringArray = new AttributeValueStringArray(new Integer(0));

		selectWhere.append("((");

		selectWhere.append("SELECT COUNT(");

		selectWhere.append("sub_avsa");
		selectWhere.append(".");
		selectWhere.append("objectid");

		selectWhere.append(") FROM ");

		// The table name comes from a throwaway AttributeValueStringArray instance, so it follows
		// wherever that class stores string arrays.
		selectWhere.append(avStringArray.getTableName());

		selectWhere.append(" sub_avsa WHERE ");
		selectWhere.append("(");

		selectWhere.append("sub_avsa");
		selectWhere.append(".");
		selectWhere.append("objectid");

		selectWhere.append(" = ");

		selectWhere.append("roi_0");
		selectWhere.append(".");
		selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);

		selectWhere.append(" AND ");

		selectWhere.append("sub_avsa");
		selectWhere.append(".");
		selectWhere.append("attributeid");
		selectWhere.append(dbInterface.getQualifierStatement(0, false));
		bindAttributesValues.add(attributeId);

		selectWhere.append(" AND ");

		selectWhere.append("sub_avsa");
		selectWhere.append(".");
		selectWhere.append("value");
		selectWhere.append(dbInterface.getQualifierStatement(8, true));
		bindAttributesValues.add(query);

		selectWhere.append(")");

		// The count must be positive, so objects without any entry for the attribute never match,
		// even for the pattern "%".
		selectWhere.append(") > 0");

		// close whole query
		selectWhere.append(")");
	}
}
