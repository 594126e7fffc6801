// Stand-in for the host platform's asset manager Utils.
package atg.web.assetmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

public class Utils {

  /** The asset of a URI "atgasset:/repository name/item type/id". */
  public static AssetWrapper getAsset(String pURI) throws AssetResolverException {
    String[] parts = pURI == null ? new String[0] : pURI.split("/");
    if (parts.length != 4 || !parts[0].equals("atgasset:")) {
      throw new AssetResolverException("Not an asset URI: " + pURI);
    }
    return new AssetWrapper(parts[1], parts[2], parts[3]);
  }

  public static boolean isItemOfType(RepositoryItem pItem, String pType) throws RepositoryException {
    return pItem.getItemDescriptor().getItemDescriptorName().equals(pType);
  }

  public static DynamoHttpServletRequest getCurrentRequest() {
    return ServletUtil.getCurrentRequest();
  }
}
