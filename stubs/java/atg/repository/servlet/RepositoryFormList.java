// Stand-in for the host platform's RepositoryFormList: the item ids a form posts for a multi-valued property.
package atg.repository.servlet;

import atg.repository.Repository;
import atg.repository.RepositoryException;

import java.util.ArrayList;

public class RepositoryFormList extends ArrayList {

  Repository mRepository;
  String mItemType;

  public RepositoryFormList(Repository pRepository, String pItemType) {
    mRepository = pRepository;
    mItemType = pItemType;
  }

  /** The item of the id at that index. */
  public Object getValue(int pIndex) throws RepositoryException {
    return mRepository.getItem((String)get(pIndex), mItemType);
  }
}
