// Stand-in for the host platform's UserDirectoryTools: memberships and role assignments of users.
package atg.userdirectory;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RoleImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class UserDirectoryTools {

  UserDirectory mUserDirectory;

  public void setUserDirectory(UserDirectory pUserDirectory) {
    mUserDirectory = pUserDirectory;
  }

  public UserDirectory getUserDirectory() {
    return mUserDirectory;
  }

  /** A user belongs to one organization: this one replaces the one before. */
  public void addUserToOrganization(String pUserId, String pOrganizationId) {
    user(pUserId).setPropertyValue("parentOrganization", directory().getItem(pOrganizationId, "organization"));
  }

  public void removeUserFromOrganization(String pUserId, String pOrganizationId) {
    MutableRepositoryItem user = user(pUserId);
    RepositoryItem organization = (RepositoryItem)user.getPropertyValue("parentOrganization");
    if (organization != null && organization.getRepositoryId().equals(pOrganizationId)) {
      user.setPropertyValue("parentOrganization", null);
    }
  }

  public void assignRolesToUser(Collection pRoleIds, String pUserId) {
    updateRoles(pRoleIds, pUserId, true);
  }

  public void removeRolesFromUser(Collection pRoleIds, String pUserId) {
    updateRoles(pRoleIds, pUserId, false);
  }

  void updateRoles(Collection pRoleIds, String pUserId, boolean pAssign) {
    MutableRepositoryItem user = user(pUserId);
    Set roles = new LinkedHashSet();
    if (user.getPropertyValue("roles") != null) {
      roles.addAll((Collection)user.getPropertyValue("roles"));
    }
    for (Iterator ids = pRoleIds.iterator(); ids.hasNext();) {
      RepositoryItem role = ((RoleImpl)mUserDirectory.findRoleByPrimaryKey((String)ids.next())).getRepositoryItem();
      if (pAssign) {
        roles.add(role);
      } else {
        roles.remove(role);
      }
    }
    user.setPropertyValue("roles", roles);
  }

  RepositoryUserDirectoryImpl directory() {
    return (RepositoryUserDirectoryImpl)mUserDirectory;
  }

  MutableRepositoryItem user(String pUserId) {
    return directory().getItem(pUserId, "user");
  }
}
