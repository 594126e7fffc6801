// Stand-in for the host platform's MutableRepositoryItem: an item's values, transient until added.
package atg.repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A concrete class keeping values in a map in this stub, whereas the platform's
 * MutableRepositoryItem is an interface that each repository implements.
 */
public class MutableRepositoryItem implements RepositoryItem {

  Repository mRepository;
  RepositoryItemDescriptor mDescriptor;
  String mId;
  Map mValues = new HashMap();
  boolean mTransient = true;

  MutableRepositoryItem(Repository pRepository, RepositoryItemDescriptor pDescriptor, String pId) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
    mId = pId;
  }

  public String getRepositoryId() {
    return mId;
  }

  public Object getPropertyValue(String pName) {
    String reverse = reverseOf(pName);
    if (reverse == null) {
      return mValues.get(pName);
    }
    Set items = new LinkedHashSet();
    Iterator candidates = mRepository.getItems(mDescriptor.getPropertyDescriptor(pName).getItemTypeName()).iterator();
    while (candidates.hasNext()) {
      RepositoryItem candidate = (RepositoryItem)candidates.next();
      if (candidate.getPropertyValue(reverse) == this) {
        items.add(candidate);
      }
    }
    return items;
  }

  /** Sets a stored value; a reverse property follows its items and is not set. */
  public void setPropertyValue(String pName, Object pValue) {
    if (reverseOf(pName) == null) {
      mValues.put(pName, pValue);
    }
  }

  String reverseOf(String pName) {
    RepositoryPropertyDescriptor property = mDescriptor.getPropertyDescriptor(pName);
    return property == null ? null : (String)property.getValue("reverse");
  }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mDescriptor;
  }

  public Repository getRepository() {
    return mRepository;
  }

  public boolean isTransient() {
    return mTransient;
  }

  public String toString() {
    return mDescriptor.getItemDescriptorName() + ":" + mId;
  }
}
