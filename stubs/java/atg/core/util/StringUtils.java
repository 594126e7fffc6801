// Stand-in for the host platform's StringUtils: the string helpers the UI calls.
package atg.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  public static String toUpperCase(String pString) {
    return pString == null ? null : pString.toUpperCase();
  }

  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return splitStringAtString(pString, String.valueOf(pSeparator));
  }

  public static String[] splitStringAtString(String pString, String pSeparator) {
    List parts = new ArrayList();
    int start = 0;
    for (int end; (end = pString.indexOf(pSeparator, start)) >= 0; start = end + pSeparator.length()) {
      parts.add(pString.substring(start, end));
    }
    parts.add(pString.substring(start));
    return (String[])parts.toArray(new String[parts.size()]);
  }

  /** The name without its last ".extension". */
  public static String removeExtension(String pName) {
    int dot = pName.lastIndexOf('.');
    return dot < 0 ? pName : pName.substring(0, dot);
  }
}
