package valdator.commons.string;

import java.util.Base64;

/**
 * Base64 of strings.
 */
public class StringBase64Utils
{
  /**
   * Decodes base64 (line breaks allowed).
   */
  public static byte[] decode(String base64)
  {
    return Base64.getMimeDecoder().decode(base64);
  }
}
