// Stand-in for the host platform's AssetManagerResources: texts of the UI's bundle, src/main/resources.
package atg.web.assetmanager;

import atg.servlet.DynamoHttpServletRequest;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class AssetManagerResources {

  static final String BUNDLE_NAME = "atg.web.personalization.WebAppResources";

  public static String format(String pKey) {
    return ResourceBundle.getBundle(BUNDLE_NAME).getString(pKey);
  }

  /**
   * Ignores the request here, while the platform's method uses the request's locale.
   */
  public static String format(String pKey, DynamoHttpServletRequest pRequest) {
    return format(pKey);
  }

  public static String format(String pKey, Object pArgument, DynamoHttpServletRequest pRequest) {
    return MessageFormat.format(format(pKey), new Object[] { pArgument });
  }
}
