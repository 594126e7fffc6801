// Stand-in for the host platform's PropertyManager: the user item type's property names.
package atg.userprofiling;

public class PropertyManager {

  public String getLoginPropertyName() {
    return "login";
  }

  public String getPasswordPropertyName() {
    return "password";
  }

  public String getOrganizationPropertyName() {
    return "parentOrganization";
  }

  public String getRolesPropertyName() {
    return "roles";
  }
}
