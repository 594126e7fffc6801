package atg.web.assetmanager.editor.profile;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.repository.RoleImpl;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.Utils;

import java.io.IOException;
import java.util.Dictionary;

import javax.servlet.ServletException;

/**
 * Form handler for roles that belong to an organization. On add, the role is created through its
 * parent organization, and the new role's item becomes the transient item that the rest of the add
 * fills in.
 */
public class OrganizationalRoleFormHandler extends RoleFormHandler {
  /**
   * Constructor
   */
  public OrganizationalRoleFormHandler() {
  }

  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/OrganizationalRoleFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Specifies the name of the property in the RepositoryItem representing a
   * User.
   **/
  String mUserItemDescriptorName = "user";

  //---------------------------------------------------------------------------
  /**
   * @param pUserItemDescriptorName - the name of the property in the
   * RepositoryItem representing a User.
   **/
  public void setUserItemDescriptorName(String pUserItemDescriptorName) {
    mUserItemDescriptorName = pUserItemDescriptorName;
  }

  //---------------------------------------------------------------------------
  /**
   * @return - the name of the property in the RepositoryItem representing a
   * User.
   **/
  public String getUserItemDescriptorName() {
    return mUserItemDescriptorName;
  }

  //-------------------------------------
  /**
   * Specifies the name of the property in the RepositoryItem representing an
   * Organization.
   **/
  String mOrganizationItemDescriptorName = "organization";

  //---------------------------------------------------------------------------
  /**
   * @param pOrganizationItemDescriptorName - the name of the property in the
   * RepositoryItem representing an Organization.
   **/
  public void setOrganizationItemDescriptorName(String pOrganizationItemDescriptorName) {
    mOrganizationItemDescriptorName = pOrganizationItemDescriptorName;
  }

  //---------------------------------------------------------------------------
  /**
   * @return - the name of the property in the RepositoryItem representing an
   * Organization.
   **/
  public String getOrganizationItemDescriptorName() {
    return mOrganizationItemDescriptorName;
  }

  //-------------------------------------

  /**
   * This method is called before ATG updates the property values in the
   * RepositoryItem.  checkFunctionAndParent() is called to validate the
   * parent and the function of the role.
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preUpdateItemProperties");
    }

    // Validation runs only when no earlier step has flagged an error. The superclass hook is still
    // called either way.
    if (!getFormError()) {
      checkFunctionAndParent(pRequest, pResponse, true);
    }
    super.preUpdateItem(pRequest, pResponse);
  }

  //---------------------------------------------------------------------------
  /**
   * This method is called before ATG adds the RepositoryItem to the repository.
   * checkFunctionAndParent() is called to validate the parent and the function
   * of the role and to create the relative role.
   */
  protected void preAddItem(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preAddItem");
    }

    if (!getFormError()) {
      checkFunctionAndParent(pRequest, pResponse, false);
    }
    super.preAddItem(pRequest, pResponse);
  }

  //---------------------------------------------------------------------------
  /**
   * Performs validation on the parent RepositoryItem property as well as the
   * Organization (parent org of user or organization) and the function value.
   * This method is called before ATG updates the property values in the
   * RepositoryItem.
   *
   * @param pRequest - the servlet's request
   * @param pResponse - the servlet's response
   * @param pEdit - true if this is for an edit
   */
  protected void checkFunctionAndParent(DynamoHttpServletRequest pRequest,
                                        DynamoHttpServletResponse pResponse,
                                        boolean pEdit) throws ServletException, IOException {
    RepositoryItem parentitem = getParentRepositoryItem();
    // On add a parent is required. The inherited getParentRepositoryItem already falls back to the
    // root organization, so this is null only when there is no root organization either.
    if (!pEdit) {
      if (parentitem == null) {
        String msg = AssetManagerResources.format("organizationalRoleFormHandler.error.parentRequired", pRequest);
        addFormException(new DropletException(msg));
        return;
      }
    }
    else {
      // On edit, any parent given by the form is ignored. The parent is read from the stored
      // item's relative-to property instead.
      String relativeToPropertyName = getUserDirectoryProperties().getOrganizationalRoleRelativeToPropertyName();
      parentitem = (RepositoryItem)(getRepositoryItem().getPropertyValue(relativeToPropertyName));
    }
    Organization parentOrg = null;
    try {
      // A role relative to a user belongs to that user's parent organization, and a user without
      // one is rejected. A role relative to an organization belongs to that organization.
      if ((parentitem != null) && Utils.isItemOfType(parentitem, getUserItemDescriptorName())) {
        String userParentOrgPropertyName = getUserDirectoryProperties().getUserParentOrganizationPropertyName();
        Object parentOrgObj = parentitem.getPropertyValue(userParentOrgPropertyName);
        if (parentOrgObj == null) {
          String msg = AssetManagerResources.format("organizationalRoleFormHandler.error.parentOrgOfUserRequired", pRequest);
          addFormException(new DropletException(msg));
          return;
        }
        RepositoryItem parentOrgRepItem = (RepositoryItem)parentOrgObj;
        parentOrg = getUserDirectory().findOrganizationByPrimaryKey(parentOrgRepItem.getRepositoryId());
      }

      else if ((parentitem != null) && Utils.isItemOfType(parentitem, getOrganizationItemDescriptorName())) {
        parentOrg = getUserDirectory().findOrganizationByPrimaryKey(parentitem.getRepositoryId());
      }

      Dictionary valuesDict = getValue();
      String namePropertyName = getUserDirectoryProperties().getRoleNamePropertyName();
      // Submitted values are keyed by the upper-cased property name. When the form did not submit
      // the name, the stored item's value is used, and the literal string "null" counts as
      // missing.
      Object nameObj = valuesDict.get(StringUtils.toUpperCase(namePropertyName));
      if (nameObj == null) {
        nameObj = getRepositoryItem().getPropertyValue(namePropertyName);
      }
      if ((nameObj == null) || (nameObj.equals("null"))) {
        getErrorHandler().errorMissingRequiredProperty(getItemDescriptor(),
                                                       getItemDescriptor().getPropertyDescriptor(namePropertyName));
      }
      // Name and function are both checked before the error test below, so a form missing both can
      // report both at once.
      String functionPropertyName = getUserDirectoryProperties().getOrganizationalRoleFunctionPropertyName();
      Object functionObj = valuesDict.get(StringUtils.toUpperCase(functionPropertyName));
      if (functionObj == null) {
        functionObj = getRepositoryItem().getPropertyValue(functionPropertyName);
      }
      if ((functionObj == null) || (functionObj.equals("null"))) {
        getErrorHandler().errorMissingRequiredProperty(getItemDescriptor(),
                                                       getItemDescriptor().getPropertyDescriptor(functionPropertyName));
      }

      if (getFormError()) {
        return;
      }
      String function = (String)functionObj;

      // On edit the function may not change. An unchanged value passes, any other value adds an
      // error, and no relative role is created on edit.
      if (pEdit) {
        String oldFunction = (String)getRepositoryItem().getPropertyValue(functionPropertyName);
        if (oldFunction.equals(function)) {
          return;
        }
        String msg = AssetManagerResources.format("organizationalRoleFormHandler.error.cannotChangeFunction", pRequest);
        addFormException(new DropletException(msg));
        return;
      }
      if (parentOrg == null) {
        String msg = AssetManagerResources.format("organizationalRoleFormHandler.error.parentRequired", pRequest);
        addFormException(new DropletException(msg));
        return;
      }
      // A function may appear only once within an organization, so a second role with the same
      // function is rejected.
      RelativeRole existingRole = parentOrg.getRelativeRole(function);
      if (existingRole != null) {
        String msg = AssetManagerResources.format("organizationalRoleFormHandler.error.functionAlreadyExists", pRequest);
        addFormException(new DropletException(msg));
        return;
      }

      //create the relative role and use its item as the transient item

      try {
        RelativeRole rr = parentOrg.createRelativeRole(function);
        RepositoryItem rrItem = ((RoleImpl)rr).getRepositoryItem();
        // The clearValueOnSet setting is switched off only around setTransientItem and then
        // restored, so the caller's setting is unchanged afterwards.
        boolean holdClearValueOnSet = isClearValueOnSet();
        setClearValueOnSet(false);
        setTransientItem((MutableRepositoryItem)rrItem);
        setClearValueOnSet(holdClearValueOnSet);

        // Since the relative role was explicitly added to parentOrg
        // (via its createRelativeRole method) this item doesn't need to
        // get added as the relative role member parentOrg as well.
        if ((getParentLinkPropertyName() != null) &&
            getParentLinkPropertyName().equals(getUserDirectoryProperties().getOrganizationRelativeRolesPropertyName())) {
          setParentLinkPropertyName(null);
        }
      }
      catch (DirectoryModificationException e) {
        // Failures from creating the relative role are shown to the user with the directory's own
        // message.
        addFormException(new DropletException(e.getMessage()));
      }
    }
    catch (RepositoryException e) {
      // Repository failures are logged and reported with the generic add-item message, for edits
      // as well as adds.
      if (isLoggingError())
        logError(e);
      String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
      addFormException(new DropletException(msg));
      return;
    }
  }
}
