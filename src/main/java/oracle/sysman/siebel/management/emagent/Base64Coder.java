package oracle.sysman.siebel.management.emagent;

import java.util.Base64;

/**
 * Decodes the base64 text that a repository file holds.
 */
public class Base64Coder
{
 public static byte[] decode(String s)
 {
  return Base64.getDecoder().decode(s);
 }
}
