// Stand-in for the host platform's RoleImpl: a global role item of the user directory.
package atg.userdirectory.repository;

import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;

public class RoleImpl implements Role {

  protected RepositoryUserDirectoryImpl mDirectory;
  protected RepositoryItem mItem;

  public RoleImpl(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem) {
    mDirectory = pDirectory;
    mItem = pItem;
  }

  public RepositoryItem getRepositoryItem() {
    return mItem;
  }

  public Object getPrimaryKey() {
    return mItem.getRepositoryId();
  }

  public void remove() throws DirectoryModificationException {
    mDirectory.removeItem(mItem);
  }
}
