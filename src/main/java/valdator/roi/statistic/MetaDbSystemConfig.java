/*
 * Base for configuration pages whose settings are stored through SystemStatisticHelper under a
 * common key. A subclass sets the base key and then registers attributes, each with a default
 * value. getConfig reads every stored value into form fields keyed by an escaped name, and
 * setConfig writes the submitted values back by the same keys. The type of each field follows from
 * the runtime type of its default.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemConfigAttribute.ConfigDataType;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SystemStatisticHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MetaDbSystemConfig extends SystemConfig {
	private String baseKey;

	/**
	 * One setting: its storage path, its form key and a type derived from the default value.
	 */
	private static class Attribute {

		private final String basePath;
		private final String name;
		private final String nameEscaped;
		private final String path;
		private final ConfigDataType type;
		private final Object defaultValue;
		private final String description;

		public Attribute(String basePath, String name, Object defaultValue, String description) {
			super();
			this.basePath = basePath;
			this.name = name;
			// Every non-alphanumeric character becomes an underscore, so "cache.size" gives the
			// form key "cache_size"; two names that escape to the same key overwrite each other in
			// the form map.
			this.nameEscaped = name.replaceAll("[^A-Za-z0-9]", "_");
			this.path = basePath + "/" + name;

			if (defaultValue instanceof Boolean) {
				type = SystemConfigAttribute.ConfigDataType.BOOL;
			} else if (defaultValue instanceof Integer) {
				type = SystemConfigAttribute.ConfigDataType.INT;
			} else if (defaultValue instanceof Long) {
				type = SystemConfigAttribute.ConfigDataType.LONG;
			} else if (defaultValue instanceof String) {
				type = SystemConfigAttribute.ConfigDataType.STRING;
			} else if (defaultValue instanceof String[]) {
				type = SystemConfigAttribute.ConfigDataType.STRING_ARRAY;
			} else {
				type = SystemConfigAttribute.ConfigDataType.STRING;
			}

			this.defaultValue = defaultValue;
			this.description = description;
		}

		public void load(Map<String, SystemConfigAttribute> configTypes, Map<String, Object> tmpValues) {
			ConfigDataType type;
			Object value;
			String description;

			value = getValue();

			// string arrays are shown as a comma separated string
			if (this.type == ConfigDataType.STRING_ARRAY) {
				type = ConfigDataType.STRING;
				value = String.join(", ", (String[]) value);
				description = this.description + " (default: " + String.join(", ", (String[]) this.defaultValue) + ")";
			} else {
				type = this.type;
				value = getValue();
				description = this.description + " (default: " + this.defaultValue + ")";
			}
			SystemConfigAttribute attr = new SystemConfigAttribute(this.nameEscaped, value, type, tmpValues);
			attr.setDescription(description);
			configTypes.put(this.nameEscaped, attr);
		}

		public void save(Map<String, Object> configData) throws Exception {
			// Values are passed on as strings; a missing key becomes the text "null".
			String strValue = String.valueOf(configData.get(this.nameEscaped));

			String fullPath = this.basePath + "/" + this.name;
			// Splitting at the last slash lets a name containing slashes extend the path; e.g.
			// base "a" and name "b/c" are saved as name "c" under "a/b".
			int i = fullPath.lastIndexOf("/");
			String basePath = fullPath.substring(0, i);
			String name = fullPath.substring(i + 1);

			if (this.type == ConfigDataType.STRING_ARRAY) {
				// Splits on ", ", the same separator load uses to join, so an array round-trips as
				// long as no element contains it.
				SystemStatisticHelper.setConfigValue(basePath, name, strValue.split(", "));
			} else {
				SystemStatisticHelper.setConfigValue(basePath, name, strValue);
			}
		}

		private Object getValue() {
			switch (this.type) {
				case BOOL:
					return SystemStatisticHelper.getConfigValue(this.path, (boolean) this.defaultValue);
				case INT:
					return SystemStatisticHelper.getConfigValue(this.path, (int) this.defaultValue);
				case LONG:
					return SystemStatisticHelper.getConfigValue(this.path, (long) this.defaultValue);
				case STRING:
					return SystemStatisticHelper.getConfigValue(this.path, String.valueOf(this.defaultValue));
				case STRING_ARRAY:
					return SystemStatisticHelper.getConfigValue(this.path, (String[]) this.defaultValue);
				default:
					throw new UnsupportedOperationException("Unsupported type: " + this.type);
			}
		}
	}

	private List<Attribute> attributes = new ArrayList<>();

	protected MetaDbSystemConfig(String name, SystemStatistic parent) {
		super(name, parent);
	}

	protected void setBaseKey(String key) {
		this.baseKey = key;
	}

	protected void addAttribute(String name, Object defaultValue, String description) {
		// The attribute takes the base key current at this call, so setBaseKey must come first;
		// otherwise the path starts with "null/".
		this.attributes.add(new Attribute(this.baseKey, name, defaultValue, description));
	}

	@Override
	public void setConfig(Map<String, Object> configData) throws Exception {
		// Attributes are saved in registration order; an exception from one stops the remaining
		// saves.
		for (Attribute attr : attributes) {
			attr.save(configData);
		}
	}

	@Override
	public Map<String, SystemConfigAttribute> getConfig(Map<String, Object> tmpValues) {
		Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<>();
		// LinkedHashMap keeps the fields in registration order.
		for (Attribute attr : attributes) {
			attr.load(configTypes, tmpValues);
		}
		return configTypes;
	}
}
