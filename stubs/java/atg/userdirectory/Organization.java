// Stand-in for the host platform's Organization: an organization item of the user directory, its
// child organizations, member users and relative roles.
package atg.userdirectory;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Organization implements OrganizationalEntity {

  RepositoryUserDirectoryImpl mDirectory;
  RepositoryItem mItem;

  public Organization(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem) {
    mDirectory = pDirectory;
    mItem = pItem;
  }

  public Object getPrimaryKey() {
    return mItem.getRepositoryId();
  }

  public Organization getParentOrganization() {
    return mDirectory.toOrganization((RepositoryItem)mItem.getPropertyValue("parentOrganization"));
  }

  public Collection getAncestorOrganizations() {
    return withAncestors(getParentOrganization());
  }

  static List withAncestors(Organization pOrganization) {
    List organizations = new ArrayList();
    for (Organization org = pOrganization; org != null; org = org.getParentOrganization()) {
      organizations.add(org);
    }
    return organizations;
  }

  public void addChild(Organization pChild) throws DirectoryModificationException {
    ((MutableRepositoryItem)pChild.mItem).setPropertyValue("parentOrganization", mItem);
  }

  public void removeChild(Organization pChild) throws DirectoryModificationException {
    if (pChild.mItem.getPropertyValue("parentOrganization") == mItem) {
      ((MutableRepositoryItem)pChild.mItem).setPropertyValue("parentOrganization", null);
    }
  }

  public Collection getChildUsers() {
    return getUserMembersSortOnLogin(0, -1, 1);
  }

  /** Child organizations sorted on name; pOrder below 0 sorts descending, pCount -1 takes all. */
  public Collection getOrganizationMembersSortOnName(int pStart, int pCount, int pOrder) {
    return sortMembers("childOrganizations", "name", pStart, pCount, pOrder);
  }

  public Collection getUserMembersSortOnLogin(int pStart, int pCount, int pOrder) {
    return sortMembers("members", "login", pStart, pCount, pOrder);
  }

  List sortMembers(String pProperty, final String pSortProperty, int pStart, int pCount, final int pOrder) {
    List items = new ArrayList((Collection)mItem.getPropertyValue(pProperty));
    Collections.sort(items, new Comparator() {
      public int compare(Object pFirst, Object pSecond) {
        String first = (String)((RepositoryItem)pFirst).getPropertyValue(pSortProperty);
        String second = (String)((RepositoryItem)pSecond).getPropertyValue(pSortProperty);
        return pOrder < 0 ? second.compareTo(first) : first.compareTo(second);
      }
    });
    int end = pCount < 0 ? items.size() : Math.min(items.size(), pStart + pCount);
    List members = new ArrayList();
    for (Iterator iter = items.subList(Math.min(pStart, end), end).iterator(); iter.hasNext();) {
      RepositoryItem item = (RepositoryItem)iter.next();
      members.add(pProperty.equals("members") ? (Object)new User(mDirectory, item) : new Organization(mDirectory, item));
    }
    return members;
  }

  public RelativeRole getRelativeRole(String pFunction) {
    for (Iterator roles = ((Collection)mItem.getPropertyValue("relativeRoles")).iterator(); roles.hasNext();) {
      RepositoryItem role = (RepositoryItem)roles.next();
      if (pFunction.equals(role.getPropertyValue("function"))) {
        return new RelativeRole(mDirectory, role);
      }
    }
    return null;
  }

  public RelativeRole createRelativeRole(String pFunction) throws DirectoryModificationException {
    return new RelativeRole(mDirectory, mDirectory.addItem("organizationalRole", "function", pFunction, "relativeTo", mItem));
  }

  public String toString() {
    return (String)mItem.getPropertyValue("name");
  }
}
