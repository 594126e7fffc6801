// Stand-in for the host platform's User: a user item of the user directory.
package atg.userdirectory;

import atg.repository.RepositoryItem;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;

import java.util.Collection;

public class User implements OrganizationalEntity {

  RepositoryUserDirectoryImpl mDirectory;
  RepositoryItem mItem;

  public User(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem) {
    mDirectory = pDirectory;
    mItem = pItem;
  }

  public Object getPrimaryKey() {
    return mItem.getRepositoryId();
  }

  public Collection getAncestorOrganizations() {
    return Organization.withAncestors(mDirectory.toOrganization((RepositoryItem)mItem.getPropertyValue("parentOrganization")));
  }

  public String toString() {
    return (String)mItem.getPropertyValue("login");
  }
}
