// Stand-in for the host platform's JspTargetingExpressionContext: the repository and item type of
// the content being targeted.
package atg.web.expreditor.targeting;

import atg.beans.DynamicBeanInfo;
import atg.nucleus.GenericService;
import atg.repository.Repository;

public class JspTargetingExpressionContext extends GenericService {

  String mItemRepository;
  String mItemType;

  public void setItemRepository(String pItemRepository) {
    mItemRepository = pItemRepository;
  }

  public String getItemRepository() {
    return mItemRepository;
  }

  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  public String getItemType() {
    return mItemType;
  }

  /** The item type of the content items. */
  public DynamicBeanInfo getContentItemBeanInfo() {
    return ((Repository)resolveName(mItemRepository)).getItemDescriptor(mItemType);
  }
}
