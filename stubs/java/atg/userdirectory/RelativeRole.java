// Stand-in for the host platform's RelativeRole: a role of an organization, for one function.
package atg.userdirectory;

import atg.repository.RepositoryItem;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RoleImpl;

public class RelativeRole extends RoleImpl {

  public RelativeRole(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem) {
    super(pDirectory, pItem);
  }

  public DirectoryPrincipal getTargetPrincipal() {
    return mDirectory.toOrganization((RepositoryItem)mItem.getPropertyValue("relativeTo"));
  }
}
