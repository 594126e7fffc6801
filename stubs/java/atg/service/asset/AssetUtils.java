// Stand-in for the host platform's AssetUtils.
package atg.service.asset;

import atg.repository.RepositoryItemDescriptor;

public class AssetUtils {
  public static String getRepositoryItemDescriptorDisplayName(RepositoryItemDescriptor pDescriptor) {
    return pDescriptor.getBeanDescriptor().getDisplayName();
  }
}
