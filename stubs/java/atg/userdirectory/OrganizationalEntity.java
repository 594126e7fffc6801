// Stand-in for the host platform's OrganizationalEntity: a principal that sits in organizations.
package atg.userdirectory;

import java.util.Collection;

public interface OrganizationalEntity extends DirectoryPrincipal {
  /** Its organizations from the nearest up to the root. */
  Collection getAncestorOrganizations();
}
