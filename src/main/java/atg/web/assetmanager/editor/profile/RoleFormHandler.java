package atg.web.assetmanager.editor.profile;

import atg.repository.RepositoryItem;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.UserDirectory;

/**
 * Form handler for roles. A role with no explicit parent is placed under the root organization.
 */
public class RoleFormHandler extends BaseProfileFormHandler {
  /**
   * Constructor
   */
  public RoleFormHandler() {
  }

  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/RoleFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Returns the Role for this id.
   */
  public Role getRole() {
    return getUserDirectory().findRoleByPrimaryKey(getRepositoryId());
  }

  //-------------------------------------
  /**
   * The parent of the RepositoryItem is found.  If it is null then it is
   * assigned the root organization.
   */
  public RepositoryItem getParentRepositoryItem() {
    UserDirectory userdir = getUserDirectoryTools().getUserDirectory();
    Organization rootorg = userdir.getRootOrganization();

    RepositoryItem parent = super.getParentRepositoryItem();

    // Falls back to the root organization's primary key and the organization descriptor. The
    // result stays null only when no root organization exists, and the setters persist, so later
    // calls return this parent directly.
    if ((parent == null) && (rootorg != null)) {
      setParentRepositoryId((String)rootorg.getPrimaryKey());
      setParentItemDescriptorName(getOrganizationItemDescriptorName());
      parent = super.getParentRepositoryItem();
    }

    return parent;
  }
}
