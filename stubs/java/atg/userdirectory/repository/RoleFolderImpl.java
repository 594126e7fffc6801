// Stand-in for the host platform's RoleFolderImpl: a role folder item, holding global roles and folders.
package atg.userdirectory.repository;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;

public class RoleFolderImpl implements RoleFolder {

  RepositoryUserDirectoryImpl mDirectory;
  RepositoryItem mItem;

  public RoleFolderImpl(RepositoryUserDirectoryImpl pDirectory, RepositoryItem pItem) {
    mDirectory = pDirectory;
    mItem = pItem;
  }

  public RepositoryItem getRepositoryItem() {
    return mItem;
  }

  public void remove() throws DirectoryModificationException {
    mDirectory.removeItem(mItem);
  }

  public void setParentFolder(RoleFolderImpl pParent) throws DirectoryModificationException {
    ((MutableRepositoryItem)mItem).setPropertyValue("parentFolder", pParent.mItem);
  }

  public Role createGlobalRole(String pName) throws DirectoryModificationException {
    return new RoleImpl(mDirectory, mDirectory.addItem("role", "name", pName, "parentFolder", mItem));
  }

  public RoleFolder createRoleFolder(String pName) throws DirectoryModificationException {
    return new RoleFolderImpl(mDirectory, mDirectory.addItem("roleFolder", "name", pName, "parentFolder", mItem));
  }
}
