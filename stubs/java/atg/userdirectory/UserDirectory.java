// Stand-in for the host platform's UserDirectory.
package atg.userdirectory;

public interface UserDirectory {
  Role findRoleByPrimaryKey(String pKey);
  Organization findOrganizationByPrimaryKey(String pKey);
  User findUserByPrimaryKey(String pKey);
  Organization getRootOrganization();
  RoleFolder getRootRoleFolder();
}
