/*
 * Creates role folders under a parent repository item as part of adding an item, and supplies a
 * default parent when none is given. preAddItem runs addToParent only if no form error is pending,
 * then hands off to the superclass add. addToParent creates a child folder named by the form's
 * folder-name value and makes that folder's repository item the form's transient item.
 * getParentRepositoryItem overrides the inherited lookup, so the parent that addToParent uses
 * falls back to the directory's root role folder.
 */
package atg.web.assetmanager.editor.profile;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.RoleFolder;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RoleFolderImpl;

import java.io.IOException;
import java.util.Dictionary;

import javax.servlet.ServletException;

//--------------------------------------------------------------------------
/**
 * Form handler for RoleFolders
 */
public class RoleFolderFormHandler extends BaseProfileFormHandler {
  /**
   * Constructor
   */
  public RoleFolderFormHandler() {
  }

  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/RoleFolderFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * This method is called before ATG adds the RepositoryItem to the repository.
   * addToParent() is called to create the folder under the parent
   * RepositoryItem.
   */
  protected void preAddItem(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preAddItem");
    }

    // Skipping addToParent after an earlier error keeps a folder from being created for a form
    // that already failed.
    if (!getFormError()) {
      addToParent(pRequest, pResponse);
    }
    super.preAddItem(pRequest, pResponse);
  }

  protected void addToParent(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    RepositoryItem parentitem = getParentRepositoryItem();
    if (parentitem != null) {
      try {
        RepositoryUserDirectoryImpl userdir = (RepositoryUserDirectoryImpl)getUserDirectory();
        RoleFolderImpl folder = new RoleFolderImpl(userdir, parentitem);
        Dictionary valuesDict = getValue();
        String folderNamePropertyName = getUserDirectoryProperties().getFolderNamePropertyName();
        // Form values are keyed by the upper-cased property name, so the lookup upper-cases it
        // too.
        Object folderNameObj = valuesDict.get(StringUtils.toUpperCase(folderNamePropertyName));
        // A missing name, or the literal text "null", returns without creating a folder or adding
        // a form error here.
        if ((folderNameObj == null) || (folderNameObj.equals("null"))) {
          return;
        }
        String relativePath = (String)folderNameObj;
        RoleFolder roleFolder = folder.createRoleFolder(relativePath);
        RepositoryItem folderItem = ((RoleFolderImpl)roleFolder).getRepositoryItem();
        // The clear-value-on-set flag is switched off only for the setTransientItem call, then
        // restored to the caller's setting.
        boolean holdClearValueOnSet = isClearValueOnSet();
        setClearValueOnSet(false);
        setTransientItem((MutableRepositoryItem)folderItem);
        setClearValueOnSet(holdClearValueOnSet);
      }
      catch (DirectoryModificationException e) {
        // Directory modification failures become form errors carrying the exception's own message.
        addFormException(new DropletException(e.getMessage()));
      }
    }
  }

  public RepositoryItem getParentRepositoryItem() {
    UserDirectory userdir = getUserDirectoryTools().getUserDirectory();
    RoleFolder rootfolder = userdir.getRootRoleFolder();

    RepositoryItem parent = super.getParentRepositoryItem();

    // The fallback needs a RoleFolderImpl to read the root's repository id. The parent id and
    // descriptor name are stored on this handler, so they remain set after this call.
    if ((parent == null) && (rootfolder != null) && (rootfolder instanceof RoleFolderImpl)) {
      setParentRepositoryId(((RoleFolderImpl)rootfolder).getRepositoryItem().getRepositoryId());
      setParentItemDescriptorName(getRoleFolderItemDescriptorName());
      parent = super.getParentRepositoryItem();
    }

    // Still null when there is no usable root folder, and addToParent then does nothing.
    return parent;
  }

}
