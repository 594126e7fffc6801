// Stand-in for the host platform's repository user directory: users, organizations, roles and role
// folders as items of its repository, with a root organization and a root role folder made on first use.
package atg.userdirectory.repository;

import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;

public class RepositoryUserDirectoryImpl extends GenericService implements UserDirectory {

  Repository mRepository;
  RepositoryUserDirectoryProperties mProperties = new RepositoryUserDirectoryProperties();

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() {
    return mRepository;
  }

  public RepositoryUserDirectoryProperties getRepositoryUserDirectoryProperties() {
    return mProperties;
  }

  public Role findRoleByPrimaryKey(String pKey) {
    RepositoryItem item = getItem(pKey, "role");
    if (item != null) {
      return new RoleImpl(this, item);
    }
    item = getItem(pKey, "organizationalRole");
    return item == null ? null : new RelativeRole(this, item);
  }

  public Organization findOrganizationByPrimaryKey(String pKey) {
    return toOrganization(getItem(pKey, "organization"));
  }

  public User findUserByPrimaryKey(String pKey) {
    RepositoryItem item = getItem(pKey, "user");
    return item == null ? null : new User(this, item);
  }

  public Organization getRootOrganization() {
    return toOrganization(getRootItem("rootOrganization", "organization"));
  }

  public RoleFolder getRootRoleFolder() {
    return new RoleFolderImpl(this, getRootItem("rootRoleFolder", "roleFolder"));
  }

  public void deleteOrganization(Organization pOrganization) throws DirectoryModificationException {
    removeItem(getItem((String)pOrganization.getPrimaryKey(), "organization"));
  }

  //-------------------------------------

  public Organization toOrganization(RepositoryItem pItem) {
    return pItem == null ? null : new Organization(this, pItem);
  }

  public MutableRepositoryItem getItem(String pId, String pType) {
    try {
      return (MutableRepositoryItem)mRepository.getItem(pId, pType);
    } catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
  }

  RepositoryItem getRootItem(String pId, String pType) {
    RepositoryItem root = getItem(pId, pType);
    if (root == null) {
      try {
        MutableRepositoryItem item = mRepository.createItem(pId, pType);
        item.setPropertyValue("name", pId);
        root = mRepository.addItem(item);
      } catch (RepositoryException e) {
        throw new IllegalStateException(e);
      }
    }
    return root;
  }

  /** Adds an item of that type with two property values. */
  public MutableRepositoryItem addItem(String pType, String pProperty, Object pValue, String pOtherProperty, Object pOtherValue)
    throws DirectoryModificationException {
    try {
      MutableRepositoryItem item = mRepository.createItem(pType);
      item.setPropertyValue(pProperty, pValue);
      item.setPropertyValue(pOtherProperty, pOtherValue);
      mRepository.addItem(item);
      return item;
    } catch (RepositoryException e) {
      throw new DirectoryModificationException(e.getMessage());
    }
  }

  void removeItem(RepositoryItem pItem) throws DirectoryModificationException {
    try {
      mRepository.removeItem(pItem);
    } catch (RepositoryException e) {
      throw new DirectoryModificationException(e.getMessage());
    }
  }
}
