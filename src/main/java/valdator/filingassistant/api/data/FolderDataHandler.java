/*
 * Turns the items of a repository folder into value/text rows. read resolves the folder from the
 * parameters or MetaDb, fills template placeholders from the filter map, optionally descends to a
 * sub-folder, fetches items with an optional query and maps each item to a row. filter narrows
 * items through each item's BeanHandler, and getStringValue flattens attribute values into
 * strings.
 */
package valdator.filingassistant.api.data;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.Objects;
import valdator.api.object.data.BaseDataHandler;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.providers.SortingProviderContext;
import valdator.commons.logging.Log;
import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderDataHandler extends BaseDataHandler
{
	/**
	 * Returns one map per folder item, or an empty list when the template stays unresolved, the
	 * folder is not found, or fetching items fails.
	 */
	@Override
	public List<Map<String, Object>> read(SessionController sessionController, String metaDbPath, String query, PropertyMap parameters)
	{
		String folder = parameters.getString("folder");
		String subFolder = null;
		PropertyMap filter = parameters.getMap("filter");
		String valueAttribute = null;
		String textAttribute = null;
		if (filter != null)
		{
			subFolder = filter.getString("subFolder");
		}

		try
		{
			MetaDb metaDb = sessionController.getMetaDbInstance();
			if (folder == null)
			{
				// A folder passed in the parameters wins; the MetaDb Folder entry is only a
				// fallback, while ValueAttribute and TextAttribute are always read from MetaDb.
				folder = metaDb.getString(metaDbPath + "/Folder");
			}
			valueAttribute = metaDb.getString(metaDbPath + "/ValueAttribute");
			textAttribute = metaDb.getString(metaDbPath + "/TextAttribute");
		} catch (Exception e)
		{
			throw new ApiInternalServerErrorException("Could not read MetaDb configuration at " + metaDbPath, e);
		}
		// Checked outside the try, so a folder missing from both sources is reported as a missing
		// parameter rather than a server error.
		if (folder == null)
			throw new ApiMissingParameterException("Missing folder");

		if (TemplateUtil.hasPlaceholders(folder))
		{
			try
			{
				folder = TemplateUtil.fillTemplate((Map) Property.unwrap(filter), folder);
			} catch (Exception e)
			{
				throw new ApiInternalServerErrorException("Could not fill folder template", e);
			}
			// If placeholders remain after filling from the filter, no rows are returned instead
			// of looking up a partly filled path.
			if (TemplateUtil.hasPlaceholders(folder))
			{
				return new ArrayList<Map<String, Object>>();
			}
		}

		// An unknown folder yields an empty list, whereas an unknown sub-folder raises a not-found
		// error.
		FolderObjectClientBean folderObject = (FolderObjectClientBean) Objects.tryFind(sessionController, folder);
		if (folderObject == null)
			return new ArrayList<Map<String, Object>>();
		if (subFolder != null)
		{
			try
			{
				folderObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(folderObject, subFolder);
			} catch (Exception e)
			{
				throw new ApiNotFoundException("Could not find sub-folder: " + subFolder, e);
			}
		}

		GlobalObjectClientBean[] items = null;
		try
		{
			// Without a TextAttribute the query goes to getItems wrapped in wildcards, so "inv"
			// becomes "%inv%"; with one, all items are matched in memory by filter.
			if (query != null && query.length() > 0)
			{
				if (textAttribute == null)
					items = folderObject.getItems("%" + query + "%");
				else
					items = filter(sessionController, folderObject.getItems(), textAttribute, query);
			}
			else
			{
				items = folderObject.getItems();
			}
		} catch (Exception e)
		{
			// The failure is only logged; items stays null and an empty list is returned.
			Log.error(e);
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (items != null)
		{
			for (GlobalObjectClientBean item : items)
			{
				Map<String, Object> row = new HashMap<String, Object>();
				String value = null;
				String text = null;
				try
				{
					if (valueAttribute != null)
					{
						Object valueObject = Beans.get(sessionController, item, valueAttribute);
						if (valueObject == null)
						{
							valueObject = item.getExtendedAttributeAll(valueAttribute);
						}
						value = getStringValue(valueObject);
					}
					else
					{
						// Without a ValueAttribute the item id is the value, and without a
						// TextAttribute the item name is the text.
						value = item.getId().toString();
					}

					if (textAttribute != null)
					{
						text = getStringValue(Beans.get(sessionController, item, textAttribute));
					}
					else
					{
						text = item.getName();
					}
				} catch (Exception e)
				{
					// A failing item is logged and still added as an empty row, so the list keeps
					// one entry per item.
					Log.warning(e);
				}
				if (value != null && text != null)
				{
					row.put("value", value);
					row.put("text", text);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Keeps items whose BeanHandler matches a filter mapping the text attribute to the lower-cased
	 * query; null input returns null.
	 */
	private GlobalObjectClientBean[] filter(SessionController sessionController, GlobalObjectClientBean[] items, String property,
			String value)
	{
		if (items == null)
			return null;
		SortingProviderContext.FilterContext fc = new SortingProviderContext.FilterContext();
		fc.filterInfo = new HashMap<>();
		fc.filterInfo.put(property, value.toLowerCase());
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		for (GlobalObjectClientBean item : items)
		{
			if (BeanHandler.getHandler(sessionController, item, null).matches(fc))
				result.add(item);
		}
		return result.toArray(new GlobalObjectClientBean[result.size()]);
	}

	/**
	 * Uses only the first element of an array and unwraps an AttributeValue to its object before
	 * calling toString.
	 */
	private String getStringValue(Object valueObject)
	{
		if (valueObject == null)
			return null;
		if (valueObject instanceof Object[])
			valueObject = ((Object[]) valueObject)[0];
		if (valueObject instanceof AttributeValue)
			valueObject = ((AttributeValue) valueObject).getObject();
		return valueObject.toString();
	}
}
