package valdator.roi.common.utils;

import valdator.commons.string.StringUtils;

/**
 * encodeName is an identity mapping; null stays null.
 */
public class FileCodingUtils {
  
  StringUtils stringUtils = new StringUtils();

  /**
   * Returns the name unchanged.
   * @param name
   * @return name
   */
  public String encodeName(String name) {
    return name;
  }

}
