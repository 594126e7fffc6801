// Stand-in for the host platform's RepositoryPropertyDescriptor, read from "value type [required] [multi] [attribute=value]...".
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.util.Set;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {

  Repository mRepository;
  String mItemTypeName;
  boolean mRequired;
  boolean mMultiValued;

  RepositoryPropertyDescriptor(Repository pRepository, String pName, String pDefinition) {
    super(pName, null);
    String[] words = pDefinition.trim().split("\\s+");
    for (int i = 1; i < words.length; i++) {
      int equals = words[i].indexOf('=');
      if (equals > 0) {
        setValue(words[i].substring(0, equals), words[i].substring(equals + 1));
      }
      mRequired |= words[i].equals("required");
      mMultiValued |= words[i].equals("multi");
    }
    mRepository = pRepository;
    if (words[0].equals("String") || words[0].equals("Boolean")) {
      mPropertyType = words[0].equals("String") ? String.class : Boolean.class;
    } else {
      mItemTypeName = words[0];
      mPropertyType = mMultiValued ? Set.class : RepositoryItem.class;
    }
  }

  /** The item type of a single item-valued property, else null. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    return (mItemTypeName == null || mMultiValued) ? null : mRepository.getItemDescriptor(mItemTypeName);
  }

  /** The item type of the items this property holds, one or many. */
  public String getItemTypeName() {
    return mItemTypeName;
  }

  public boolean isMultiValued() {
    return mMultiValued;
  }

  public boolean isRequired() {
    return mRequired;
  }
}
