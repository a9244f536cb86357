package valdator.tools.language;

import java.util.List;
import java.util.PropertyResourceBundle;

public class LanguagePackage {
	PropertyResourceBundle baseLanguage; // language the translations are made from
	PropertyResourceBundle language; // target language of the translation

	/**
	 * Base-file order: "key: <key>" or "line: <comment or blank line>". Only filled when order is
	 * collected.
	 */
	List<String> orderLines;
}
