// Stand-in for the host platform's RepositoryUserDirectoryProperties: the profile item types' property names.
package atg.userdirectory.repository;

/**
 * Each name is fixed in this stub, while the platform's class takes them from configuration.
 */
public class RepositoryUserDirectoryProperties {

  public String getRoleNamePropertyName() {
    return "name";
  }

  public String getFolderNamePropertyName() {
    return "name";
  }

  public String getOrganizationMembersPropertyName() {
    return "members";
  }

  public String getOrganizationRelativeRolesPropertyName() {
    return "relativeRoles";
  }

  public String getOrganizationalRoleFunctionPropertyName() {
    return "function";
  }

  public String getOrganizationalRoleRelativeToPropertyName() {
    return "relativeTo";
  }

  public String getUserParentOrganizationPropertyName() {
    return "parentOrganization";
  }
}
