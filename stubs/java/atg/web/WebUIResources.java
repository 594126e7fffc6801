// Stand-in for the host platform's WebUIResources: texts of the UI's bundle.
package atg.web;

import atg.web.assetmanager.AssetManagerResources;

public class WebUIResources {
  public static String format(String pKey) {
    return AssetManagerResources.format(pKey);
  }
}
