/*
 * Presents an audit entry's snapshot of an object's attributes for display, pairing each stored
 * value with readable text. getDirect("attributes") takes the class name of the audited object
 * from the audit bean and walks from that class up through its superclasses. On each pass it loads
 * the class's attribute definitions, parses the JSON in "attributesblob" and writes a {value,
 * text} map for every key the current class defines. References become object names, timestamps
 * become formatted dates, and the FLAGS, SYSTEMFLAGS and LOCKSTATE numbers become labels from
 * three recursive decoders. Two ACL list keys are expanded per id on every pass, and other
 * properties go to the superclass.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.InternalObjectHandler;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class ValdatorCoreAuditSearchHandler extends InternalObjectHandler
{
	public ValdatorCoreAuditSearchHandler()
	{
		// Calling this constructor only maps the audit bean class to this handler class; the
		// instance carries no session or object.
		BeanHandler.registerHandler(ValdatorCoreAuditClientBean.class, ValdatorCoreAuditSearchHandler.class);
	}

	public ValdatorCoreAuditSearchHandler(SessionController sessionController, Object object, ProviderContext providerContext)
	{
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException
	{
		if (id == null || id.isEmpty())
		{
			// A null or empty id gives a handler with no object instead of a lookup.
			return new ValdatorCoreAuditSearchHandler(sessionController, null, null);
		}
		return super.getHandler(sessionController, id);
	}

	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException
	{
		return null;
	}

	@Override
	public Object getDirect(String property) throws ApiException
	{
		// property must not be null, since equals is called on it directly.
		if (property.equals("attributes"))
		{
			String className = null;
			ClassObjectClientBean classObj = null;

			try
			{
				// object must be an ValdatorCoreAuditClientBean. A failed cast is reported as an
				// internal server error, with className still null in the message.
				className = ((ValdatorCoreAuditClientBean) object).getObjectClassName();
				// The walk starts at the audited object's class as named in the audit record, not
				// at the audit class itself.
				classObj = sessionController.getClassObject(className);
			}
			catch (Exception e)
			{
				throw new ApiInternalServerErrorException("Error getting classobject for: " + className, e);
			}

			// One map is filled across every pass; when a superclass pass handles a key again, its
			// put replaces the earlier entry for that key.
			PropertyMap resultMap = new PropertyMap();

			// Attribute der Klasse und ihrer Oberklassen durchlaufen
			do
			{
				Hashtable myAttributes;

				try
				{
					// The keys of this table decide which blob entries get a result on this pass;
					// only the two ACL keys bypass it.
					myAttributes = this.sessionController.getAllAttributesFromClassId(classObj.getId());
				}
				catch (Exception e)
				{
					throw new ApiInternalServerErrorException("Error getting attributes for: " + className, e);
				}

				// The blob is fetched and parsed again on each pass of the hierarchy loop; a null
				// blob leaves the pass without entries.
				byte[] attributes = (byte[]) super.getDirect("attributesblob");

				if (attributes != null)
				{
					try
					{
						String json = new String(attributes, "UTF-8");
						PropertyMap pMap = PropertyMap.fromString(json);

						for (String attrName : pMap.keySet())
						{
							String textValue = null;

							// The ACL keys match case-insensitively and are handled before the
							// attribute table lookup, so they appear whether or not the class
							// defines them; each element becomes its own {value, text} map in a
							// new array.
							if (attrName.equalsIgnoreCase("setScopeAcls") || attrName.equalsIgnoreCase("deleteScopeAcls"))
							{
								PropertyArray pArr = pMap.getArray(attrName);
								PropertyArray resultArr = new PropertyArray();
								for (Property p : pArr)
								{
									Long id = p.getLong();
									GlobalObjectClientBean gocb = null;
									PropertyMap pMapSub = new PropertyMap();
									// value is set before the name lookup so the element is kept,
									// with value only, when the lookup throws.
									pMapSub.put("value", id);

									try
									{
										gocb = sessionController.getGlobalObjectById(id);
										textValue = gocb.getName();
										pMapSub.put("text", textValue);
									}
									catch (Exception e)
									{
									}
									resultArr.add(pMapSub);
								}

								resultMap.put(attrName, resultArr);

								// Skips the generic value/text handling below for these keys.
								continue;
							}
							// Keys this class does not define are skipped on this pass and may
							// still be written by a later superclass pass.
							AttributeObjectClientBean ao = (AttributeObjectClientBean) myAttributes.get(attrName);

							if (ao != null)
							{
								// Any exception while resolving the referenced object yields the
								// text "-" instead of reaching the outer catch.
								if (ao.getDataTypeInt() == 11 || ao.getDataTypeInt() == 7) // Verweis auf ein Objekt
								{
									Long id = pMap.getLong(attrName);
									GlobalObjectClientBean gocb = null;

									try
									{
										gocb = this.sessionController.getGlobalObjectById(id);
										textValue = gocb.getName();
									}
									catch (Exception e)
									{
										textValue = "-";
									}
								}
								else if (ao.getDataTypeInt() == 5 || ao.getDataTypeInt() == 8) // Zahlenwert, ggf. Flags
								{
									// Only the attribute names FLAGS, SYSTEMFLAGS and LOCKSTATE
									// get a text; other numbers of these types are returned with
									// value only. Unboxing into a long throws on a missing value,
									// which ends the pass in the outer catch.
									long type = pMap.getLong(attrName);
									if ("FLAGS".equals(attrName))
									{
										StringBuffer sbTextValue = new StringBuffer();
										checkFlags(type, sbTextValue);
										// Decoders end most labels with " / "; the trailing one is
										// cut here, so "system / hidden / " becomes "system /
										// hidden", while endings such as "readonly" or "none" stay
										// as they are.
										if (sbTextValue.toString().endsWith(" / "))
											sbTextValue.delete(sbTextValue.toString().lastIndexOf(" / "), sbTextValue.toString().length());
										textValue = sbTextValue.toString();
									}
									if ("SYSTEMFLAGS".equals(attrName))
									{
										StringBuffer sbTextValue = new StringBuffer();
										checkSystemFlags(type, sbTextValue);
										if (sbTextValue.toString().endsWith(" / "))
											sbTextValue.delete(sbTextValue.toString().lastIndexOf(" / "), sbTextValue.toString().length());
										textValue = sbTextValue.toString();
									}
									if ("LOCKSTATE".equals(attrName))
									{
										StringBuffer sbTextValue = new StringBuffer();
										checkLockState(type, sbTextValue);
										if (sbTextValue.toString().endsWith(" / "))
											sbTextValue.delete(sbTextValue.toString().lastIndexOf(" / "), sbTextValue.toString().length());
										textValue = sbTextValue.toString();
									}
								}
								else if (ao.getDataTypeInt() == 1) // Zeitstempel
								{
									// The stored number is read as epoch milliseconds and
									// formatted in the default time zone; the single y prints the
									// full year rather than two digits.
									Long ts = pMap.getLong(attrName);
									Date d = new Date(ts.longValue());
									SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.y, HH:mm:ss.SSS", Locale.getDefault());
									textValue = formatter.format(d);
								}

								// value keeps the raw stored value whatever the type; text is
								// present only when a branch above produced it, so an attribute of
								// any other type has value only.
								PropertyMap newValue = new PropertyMap();
								newValue.put("value", pMap.get(attrName));
								if (textValue != null)
								{
									newValue.put("text", textValue);
								}
								resultMap.put(attrName, newValue);
							}
						}
					}
					catch (Exception e)
					{
						// This catch encloses the whole key loop, so an exception on one key ends
						// the current pass early; entries already written stay in resultMap and
						// the walk still moves on to the superclass.
						e.printStackTrace();
					}
				}

				try
				{
					// Each pass records the name of the class just processed in className and
					// moves classObj to its superclass; the else branch ends the loop, as does a
					// null superclass at the while check.
					if (className != classObj.getName())
					{
						className = classObj.getName();
						classObj = classObj.getSuperClass(this.sessionController);
					}
					else // Root-Klasse erreicht
					{
						classObj = null;
					}
				}
				catch (Exception e)
				{
					// The exception thrown here does not carry the cause.
					throw new ApiInternalServerErrorException("Error gettings superclass from: " + className);
				}

			}
			while (classObj != null);

			return resultMap;
		}

		return super.getDirect(property);
	}

	/**
	 * Decodes a flag number by testing the constants from FLAG_NO_SCRUB_DATA down to FLAG_HIDDEN:
	 * the first one not above the remaining value appends its label and is subtracted, and the
	 * method recurses on the rest. Labels therefore come out in that check order, and a value
	 * built from distinct flags yields each of them once. Every recursive call appends to the same
	 * sbTextValue, which is how the caller sees the whole result.
	 */
	private void checkFlags(long type, StringBuffer sbTextValue)
	{
		if (type >= GlobalObjectClientBean.FLAG_NO_SCRUB_DATA)
		{
			sbTextValue.append("no_scrub_data / ");
			type -= GlobalObjectClientBean.FLAG_NO_SCRUB_DATA;
			checkFlags(type, sbTextValue);
		}
		else
		{
			if (type >= GlobalObjectClientBean.FLAG_VIRTUAL)
			{
				sbTextValue.append("virtual / ");
				type -= GlobalObjectClientBean.FLAG_VIRTUAL;
				checkFlags(type, sbTextValue);
			}
			else
			{
				if (type >= GlobalObjectClientBean.FLAG_INTEGRITY_STREAM)
				{
					sbTextValue.append("integrity_stream / ");
					type -= GlobalObjectClientBean.FLAG_INTEGRITY_STREAM;
					checkFlags(type, sbTextValue);
				}
				else
				{
					if (type >= GlobalObjectClientBean.FLAG_ENCRYPTED)
					{
						sbTextValue.append("encrypted / ");
						type -= GlobalObjectClientBean.FLAG_ENCRYPTED;
						checkFlags(type, sbTextValue);
					}
					else
					{
						if (type >= GlobalObjectClientBean.FLAG_NOT_CONTENT_INDEXED)
						{
							sbTextValue.append("not_content_indexed / ");
							type -= GlobalObjectClientBean.FLAG_NOT_CONTENT_INDEXED;
							checkFlags(type, sbTextValue);
						}
						else
						{
							if (type >= GlobalObjectClientBean.FLAG_OFFLINE)
							{
								sbTextValue.append("offline / ");
								type -= GlobalObjectClientBean.FLAG_OFFLINE;
								checkFlags(type, sbTextValue);
							}
							else
							{
								if (type >= GlobalObjectClientBean.FLAG_COMPRESSED)
								{
									sbTextValue.append("compressed / ");
									type -= GlobalObjectClientBean.FLAG_COMPRESSED;
									checkFlags(type, sbTextValue);
								}
								else
								{
									if (type >= GlobalObjectClientBean.FLAG_REPARSE_POINT)
									{
										sbTextValue.append("reparse_point / ");
										type -= GlobalObjectClientBean.FLAG_REPARSE_POINT;
										checkFlags(type, sbTextValue);
									}
									else
									{
										if (type >= GlobalObjectClientBean.FLAG_SPARSE_FILE)
										{
											sbTextValue.append("sparse_file / ");
											type -= GlobalObjectClientBean.FLAG_SPARSE_FILE;
											checkFlags(type, sbTextValue);
										}
										else
										{
											if (type >= GlobalObjectClientBean.FLAG_TEMPORARY)
											{
												sbTextValue.append("temporary / ");
												type -= GlobalObjectClientBean.FLAG_TEMPORARY;
												checkFlags(type, sbTextValue);
											}
											else
											{
												if (type >= GlobalObjectClientBean.FLAG_NORMAL)
												{
													sbTextValue.append("normal / ");
													type -= GlobalObjectClientBean.FLAG_NORMAL;
													checkFlags(type, sbTextValue);
												}
												else
												{
													if (type >= GlobalObjectClientBean.FLAG_DEVICE)
													{
														sbTextValue.append("device / ");
														type -= GlobalObjectClientBean.FLAG_DEVICE;
														checkFlags(type, sbTextValue);
													}
													else
													{
														if (type >= GlobalObjectClientBean.FLAG_ARCHIVE)
														{
															sbTextValue.append("archive / ");
															type -= GlobalObjectClientBean.FLAG_ARCHIVE;
															checkFlags(type, sbTextValue);
														}
														else
														{
															if (type >= GlobalObjectClientBean.FLAG_DIRECTORY)
															{
																sbTextValue.append("directory / ");
																type -= GlobalObjectClientBean.FLAG_DIRECTORY;
																checkFlags(type, sbTextValue);
															}
															else
															{
																if (type >= GlobalObjectClientBean.FLAG_SYSTEM)
																{
																	sbTextValue.append("system / ");
																	type -= GlobalObjectClientBean.FLAG_SYSTEM;
																	checkFlags(type, sbTextValue);
																}
																else
																{
																	if (type >= GlobalObjectClientBean.FLAG_HIDDEN)
																	{
																		sbTextValue.append("hidden / ");
																		type -= GlobalObjectClientBean.FLAG_HIDDEN;
																		checkFlags(type, sbTextValue);
																	}
																	else
																	{
																		// FLAG_READONLY is matched exactly, not with >=, and
																		// is appended without a separator; a leftover that
																		// matches no check gives "none" only when nothing
																		// was written before, otherwise nothing.
																		if (type == GlobalObjectClientBean.FLAG_READONLY)
																		{
																			sbTextValue.append("readonly");
																		}
																		else
																		{
																			if (sbTextValue.length() == 0)
																			{
																				sbTextValue.append("none");
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same subtract-and-recurse scheme with the literals 4 and 1. Tracing 5: 5 ≥ 4
	 * appends "locked_for_session / " and recurses with 1, which appends "hard_lock / " and
	 * recurses with 0, which adds nothing because text already exists. The caller trims this to
	 * "locked_for_session / hard_lock". Zero as the first value gives "no_lock", and a negative
	 * value gives an empty string.
	 */
	private void checkLockState(long type, StringBuffer sbTextValue)
	{
		if (type >= 4L)
		{
			sbTextValue.append("locked_for_session / ");
			type -= 4L;
			checkLockState(type, sbTextValue);
		}
		else
		{
			if (type >= 1L)
			{
				sbTextValue.append("hard_lock / ");
				type -= 1L;
				checkLockState(type, sbTextValue);
			}
			else
			{
				if (type == 0L)
				{
					if (sbTextValue.length() == 0)
					{
						sbTextValue.append("no_lock");
					}
				}
			}
		}
	}

	/**
	 * Mirrors checkFlags for the system flag constants, testing from
	 * SYSTEMFLAG_ONLYOWNERCHANGENAME down to SYSTEMFLAG_NOTDELETE, with every label carrying a
	 * trailing " / " for the caller to trim.
	 */
	private void checkSystemFlags(long type, StringBuffer sbTextValue)
	{
		if (type >= GlobalObjectClientBean.SYSTEMFLAG_ONLYOWNERCHANGENAME)
		{
			sbTextValue.append("only_owner_change_name / ");
			type -= GlobalObjectClientBean.SYSTEMFLAG_ONLYOWNERCHANGENAME;
			checkSystemFlags(type, sbTextValue);
		}
		else
		{
			if (type >= GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY)
			{
				sbTextValue.append("temporary / ");
				type -= GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY;
				checkSystemFlags(type, sbTextValue);
			}
			else
			{
				if (type >= GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR)
				{
					sbTextValue.append("special_behaviour / ");
					type -= GlobalObjectClientBean.SYSTEMFLAG_SPECIALBEHAVIOUR;
					checkSystemFlags(type, sbTextValue);
				}
				else
				{
					if (type >= GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT)
					{
						sbTextValue.append("proto_history_object / ");
						type -= GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT;
						checkSystemFlags(type, sbTextValue);
					}
					else
					{
						if (type >= GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK)
						{
							sbTextValue.append("not_delete_lock / ");
							type -= GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK;
							checkSystemFlags(type, sbTextValue);
						}
						else
						{
							if (type >= GlobalObjectClientBean.SYSTEMFLAG_EMPTYPASSWORDLOCK)
							{
								sbTextValue.append("empty_password_lock / ");
								type -= GlobalObjectClientBean.SYSTEMFLAG_EMPTYPASSWORDLOCK;
								checkSystemFlags(type, sbTextValue);
							}
							else
							{
								if (type >= GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT)
								{
									sbTextValue.append("in_history_object / ");
									type -= GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT;
									checkSystemFlags(type, sbTextValue);
								}
								else
								{
									if (type >= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE)
									{
										sbTextValue.append("history_object_restore / ");
										type -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE;
										checkSystemFlags(type, sbTextValue);
									}
									else
									{
										if (type >= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT)
										{
											sbTextValue.append("history_object / ");
											type -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT;
											checkSystemFlags(type, sbTextValue);
										}
										else
										{
											if (type >= GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM)
											{
												sbTextValue.append("not_remove_item / ");
												type -= GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM;
												checkSystemFlags(type, sbTextValue);
											}
											else
											{
												if (type >= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME)
												{
													sbTextValue.append("note_change_name / ");
													type -= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME;
													checkSystemFlags(type, sbTextValue);
												}
												else
												{
													if (type >= GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY)
													{
														sbTextValue.append("admin_remove_only / ");
														type -= GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY;
														checkSystemFlags(type, sbTextValue);
													}
													else
													{
														if (type >= GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY)
														{
															sbTextValue.append("admin_change_only / ");
															type -= GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY;
															checkSystemFlags(type, sbTextValue);
														}
														else
														{
															if (type >= GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY)
															{
																sbTextValue.append("admin_delete_only / ");
																type -= GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY;
																checkSystemFlags(type, sbTextValue);
															}
															else
															{
																if (type >= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE)
																{
																	sbTextValue.append("not_change / ");
																	type -= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE;
																	checkSystemFlags(type, sbTextValue);
																}
																else
																{
																	if (type >= GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE)
																	{
																		sbTextValue.append("not_delete / ");
																		type -= GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE;
																		checkSystemFlags(type, sbTextValue);
																	}
																	else
																	{
																		// "none" is written only when the remainder equals
																		// SYSTEMFLAGS_NOFLAGS and nothing was appended
																		// before; any other leftover adds nothing, so the
																		// text may be empty.
																		if (type == GlobalObjectClientBean.SYSTEMFLAGS_NOFLAGS)
																		{
																			if (sbTextValue.length() == 0)
																			{
																				sbTextValue.append("none");
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
