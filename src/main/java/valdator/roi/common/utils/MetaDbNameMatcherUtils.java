package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaDbNameMatcherUtils {

    private final MetaDb metaDb;

    public MetaDbNameMatcherUtils(MetaDb metaDb) {
        this.metaDb = metaDb;
    }

    /**
     * Checks whether a given String matches one or more regular expression.
     * OR OPERATION - The key values can positives regular expression (just write the expression)
     * or negative regular expression, first value signed as "!".
     * If positive regular expression matches name, then true will be the return value.
     * If negative regular expression matches name, then true will be the return value.
     * false when no regular expression matches the name.
     */
    public boolean nameMatches(String name, String mdbKey) {
        // Case-insensitive find(), so a pattern hits anywhere in the name unless anchored. A
        // leading "!" is stripped and the rest is matched like any other pattern.
        boolean matches = false;

        try {
            // A null name or metaDb, a missing key or an invalid pattern all give false.
            if (name != null && metaDb != null) {
                String[] nameMatches = metaDb.getSimplePropertyValue(mdbKey);
                int lenNI = nameMatches.length;
                for (int ni = 0; ni < lenNI; ni++) {
                    if (nameMatches[ni] != null) {
                        if (nameMatches[ni].startsWith("!")) {
                            nameMatches[ni] = nameMatches[ni].substring(1);
                        }
                        int options = Pattern.CASE_INSENSITIVE;
                        Pattern pattern = Pattern.compile(nameMatches[ni], options);
                        Matcher myMatcher = pattern.matcher(name);
                        if (myMatcher.find()) {
                            matches = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            //no property found
        }

        return matches;
    }

    /**
     * Checks whether a given String matches none of the regular expressions.
     * AND OPERATION - The key values can positives regular expression (just write the expression)
     * or negative regular expression, key must be signet with "!".
     * If one or more positive regular expression matches name, then the return value is "false".
     * If one or more negative regular expression doesn't match name, then the return value is "false".
     * true when no positive regular expression matches name and all negative regular
     * expressions match name.
     */
    public boolean nameNotMatches(String name, String mdbKey) {
        // A null name or metaDb gives true.
        boolean matches = true;
        try {
            if (name != null && metaDb != null) {
                String[] nameMatches = metaDb.getSimplePropertyValue(mdbKey);
                if (nameMatches != null) {
                    int lenNI = nameMatches.length;
                    for (int ni = 0; ni < lenNI; ni++) {
                        if (nameMatches[ni] != null) {
                            // A "!" pattern must match the name, and a plain pattern must not. The
                            // first violation returns false. For example, with {"^tmp",
                            // "!\.pdf$"}, "report.pdf" gives true, "tmp.pdf" false and
                            // "report.doc" false.
                            boolean reverse = false;
                            String myMatchString = nameMatches[ni];
                            if (myMatchString.startsWith("!")) {
                                myMatchString = myMatchString.substring(1);
                                reverse = true;
                            }

                            int options = Pattern.CASE_INSENSITIVE;
                            Pattern pattern = Pattern.compile(myMatchString, options);
                            Matcher myMatcher = pattern.matcher(name);
                            if (myMatcher.find()) {
                                if (!reverse) {
                                    matches = false;
                                    break;
                                }
                            } else {
                                if (reverse) {
                                    matches = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // The loop stops at the first false, so an exception, such as an invalid pattern, can
            // only occur while the result is still true, and true is returned.
            t.printStackTrace(System.err);
        }
        return matches;
    }

}
