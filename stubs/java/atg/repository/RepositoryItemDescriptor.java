// Stand-in for the host platform's RepositoryItemDescriptor: an item type, its display name and properties.
package atg.repository;

import atg.beans.DynamicBeanInfo;

import java.beans.BeanDescriptor;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class in this stub, whereas the platform's RepositoryItemDescriptor is an interface.
 */
public class RepositoryItemDescriptor implements DynamicBeanInfo {

  String mName;
  BeanDescriptor mBeanDescriptor = new BeanDescriptor(RepositoryItem.class);
  Map mProperties = new LinkedHashMap();

  RepositoryItemDescriptor(String pName, String pDisplayName) {
    mName = pName;
    mBeanDescriptor.setDisplayName(pDisplayName);
  }

  public String getItemDescriptorName() {
    return mName;
  }

  public BeanDescriptor getBeanDescriptor() {
    return mBeanDescriptor;
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) {
    return (RepositoryPropertyDescriptor)mProperties.get(pName);
  }

  public boolean hasProperty(String pName) {
    return mProperties.containsKey(pName);
  }

  public Collection getPropertyDescriptors() {
    return mProperties.values();
  }
}
