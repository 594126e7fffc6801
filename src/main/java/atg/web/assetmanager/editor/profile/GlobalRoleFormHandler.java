package atg.web.assetmanager.editor.profile;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Role;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RoleFolderImpl;
import atg.userdirectory.repository.RoleImpl;
import atg.web.assetmanager.Utils;

import java.io.IOException;
import java.util.Dictionary;

import javax.servlet.ServletException;

/**
 * This is a form handler for a global role repository item.
 */
public class GlobalRoleFormHandler extends RoleFormHandler {

  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/GlobalRoleFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: mRoleFolderItemDescriptorName
  //-------------------------------------

  String mRoleFolderItemDescriptorName = "roleFolder";

  /**
   * The item-descriptor name for a role folder item.  Defaults to "roleFolder".
   */
  public void setRoleFolderItemDescriptorName(String pRoleFolderItemDescriptorName) {
    mRoleFolderItemDescriptorName = pRoleFolderItemDescriptorName;
  }

  public String getRoleFolderItemDescriptorName() {
    return mRoleFolderItemDescriptorName;
  }

  //-----------------------------------------------------------------------

  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preAddItem");
    }
    // The role is created in the directory before the superclass add runs, and only if no earlier
    // form error was recorded.
    if (!getFormError()) {
      addToParent(pRequest, pResponse);
    }

    super.preAddItem(pRequest, pResponse);
  }

  protected void addToParent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    Dictionary valuesDict = getValue();

    // Create the role in its parent role folder of the user directory.
    String namePropertyName = getUserDirectoryProperties().getRoleNamePropertyName();
    Object nameObj = valuesDict.get(StringUtils.toUpperCase(namePropertyName));
    // A missing name or the string "null" means no role is created and no form error is raised.
    if (nameObj != null && !nameObj.equals("null")) {
      RepositoryItem parentitem = getParentRepositoryItem();
      if (parentitem != null) {
        try {
          // If the parent is not a role folder, nothing is created and no error is reported.
          if (Utils.isItemOfType(parentitem, getRoleFolderItemDescriptorName())) {
            // Get the folder object to find the underlying repository item.
            RepositoryUserDirectoryImpl userdir = (RepositoryUserDirectoryImpl)getUserDirectory();
            RoleFolderImpl folder = new RoleFolderImpl(userdir, parentitem);
            //Add the new role to the role folder.
            String roleNamePropertyName = getUserDirectoryProperties().getRoleNamePropertyName();
            String roleName = (String)valuesDict.get(StringUtils.toUpperCase(roleNamePropertyName));
            // The submitted role name is used directly as the path relative to the folder.
            Role role = folder.createGlobalRole(roleName);
            RepositoryItem roleItem = ((RoleImpl)role).getRepositoryItem();
            //Now we need to set the role item into transient mode.
            boolean holdClearValueOnSet = isClearValueOnSet();
            setClearValueOnSet(false);
            setTransientItem((MutableRepositoryItem)roleItem);
            setClearValueOnSet(holdClearValueOnSet);
          }
        } catch (DirectoryModificationException e) {
          addFormException(new DropletException(e.getMessage()));
        } catch (RepositoryException e) {
          addFormException(new DropletException(e.getMessage()));
        }
      }
    } 
  }

  public RepositoryItem getParentRepositoryItem() {
    UserDirectory userdir = getUserDirectoryTools().getUserDirectory();
    RoleFolder rootfolder = userdir.getRootRoleFolder();
    RepositoryItem parent = super.getParentRepositoryItem();
    // Falls back to the root role folder, but only when that root is a RoleFolderImpl. Setting the
    // parent id and descriptor name is a lasting side effect, so later calls find the parent
    // without this fallback.
    if (parent == null && rootfolder != null) {
      // If our parent item is null but the root folder is non-null, use that
      // folder as the parent.
      if (rootfolder instanceof RoleFolderImpl) {
        setParentRepositoryId(((RoleFolderImpl)rootfolder).getRepositoryItem().getRepositoryId());
        setParentItemDescriptorName(getRoleFolderItemDescriptorName());
        // Now get this newly-set parent item.
        parent = super.getParentRepositoryItem();
      }
    }
    return parent;
  }

}
