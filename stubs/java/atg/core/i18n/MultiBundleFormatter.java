// Stand-in for the host platform's MultiBundleFormatter: texts read from the first of its bundles that has the key.
package atg.core.i18n;

import java.util.ResourceBundle;

public class MultiBundleFormatter {

  String[] mBundleNames = new String[0];

  public void setBundleNames(String[] pBundleNames) {
    mBundleNames = pBundleNames;
  }

  public String format(String pKey) {
    for (int i = 0; i < mBundleNames.length; i++) {
      ResourceBundle bundle = ResourceBundle.getBundle(mBundleNames[i]);
      if (bundle.containsKey(pKey)) {
        return bundle.getString(pKey);
      }
    }
    return pKey;
  }
}
