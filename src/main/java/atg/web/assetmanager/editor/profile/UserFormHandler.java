package atg.web.assetmanager.editor.profile;

import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userdirectory.User;
import atg.userprofiling.PasswordChangeException;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * Form handler for users. It keeps logins unique, applies password changes, and syncs organization
 * and role memberships from the form before the item is added or updated.
 */
public class UserFormHandler extends BaseProfileFormHandler {
  /**
   * Constructor
   */
  public UserFormHandler() {
  }

  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/UserFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * The password that will replace the exisitng password for the user item
   */
  String mChangedPassword;

  //---------------------------------------------------------------------------
  /**
   * @param pChangedPassword - the password that will replace the exisitng password
   * for the user item
   **/
  public void setChangedPassword(String pChangedPassword) {
    mChangedPassword = pChangedPassword;
  }

  //---------------------------------------------------------------------------
  /**
   * @return - the password that will replace the exisitng password for the user
   * item.
   **/
  public String getChangedPassword() {
    return mChangedPassword;
  }

  //-------------------------------------

  String mConfirmPassword;

  /**
   * Set the Confirm Password property.
   **/
  public void setConfirmPassword(String pConfirmPassword) {
    mConfirmPassword = pConfirmPassword;
  }

  /**
   * Get the Confirm Password property.
   **/
  public String getConfirmPassword() {
    return mConfirmPassword;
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
   * Returns the User for this id.
   */
  public User getUser() {
    return getUserDirectory().findUserByPrimaryKey(getRepositoryId());
  }

  //-------------------------------------
  /**
   * Clears the form.
   */
  public void clearForm() {
    // The two password fields are held apart from the value dictionary, so they are cleared here
    // as well as in super.clearForm.
    setChangedPassword(null);
    setConfirmPassword(null);
    super.clearForm();
  }

  //---------------------------------------------------------------------------
  /**
   * Performs validation on the login property as well as user related
   * properties (parent org and roles).  This method is called before ATG
   * updates the property values in the RepositoryItem.
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preUpdateItemProperties");
    }

    // The login check and password change run only when no error is pending. Organizations and
    // roles are updated only after both pass, so memberships stay untouched when the login or
    // password is rejected.
    if (!getFormError()) {
      checkLoginUnique(pRequest, pResponse);
      changePassword(pRequest, pResponse);
    }
    if (!getFormError()) {
      updateOrgs(pRequest, pResponse);
      updateRoles(pRequest, pResponse);
    }
    super.preUpdateItem(pRequest, pResponse);
  }

  //---------------------------------------------------------------------------
  /**
   * Performs validation on the login property as well as user related
   * properties (parent org and roles).  This method is called before ATG adds
   * the RepositoryItem to the repository.  checkForRequiredProperties() is
   * called to make sure that all required properties in the RepositoryItem
   * are set.
   */
  protected void preAddItem(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preAddItem");
    }

    if (!getFormError()) {
      checkLoginUnique(pRequest, pResponse);
      changePassword(pRequest, pResponse);
    }

    if (!getFormError()) {
      try {
        // Required properties are checked only on add, and only after the login and password steps
        // succeed.
        checkForRequiredProperties(null);
      }
      catch (RepositoryException e) {
        String msg = AssetManagerResources.format("userFormHandler.error.addItem", pRequest);
        addFormException(new DropletException(msg));
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
    if (!getFormError()) {
      updateOrgs(pRequest, pResponse);
      updateRoles(pRequest, pResponse);
    }

    super.preAddItem(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Checks to see if the login name is already use by another user and adds a
   * form error if so.
   *
   * @param pRequest - Request
   * @param pResponse - Response
   */
  public void checkLoginUnique(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse) {
    String loginPropertyName = getProfileTools().getPropertyManager().getLoginPropertyName();
    // The login is trimmed and written back, so the stored value and the lookup both use the
    // trimmed form; for example, " alice " becomes "alice".
    String login = (String)getValue().get(StringUtils.toUpperCase(loginPropertyName));
    if (!StringUtils.isEmpty(login)) {
      login = login.trim();
      getValue().put(StringUtils.toUpperCase(loginPropertyName), login);
    }

    // User has specified a login that matches an existing user.
    RepositoryItem existinguser = getProfileTools().getItem(login, null);
    // A match with this item's own repository id is the user being edited, not a conflict. The
    // error is tied to the value.<login> field path.
    if ((existinguser != null) && !existinguser.getRepositoryId().equals(getRepositoryId())) {
      String msg = AssetManagerResources.format("userFormHandler.error.userAlreadyExists", pRequest);
      addFormException(new DropletFormException(msg, null, getAbsoluteName() + ".value." +
                                                loginPropertyName, "userFormHandler.error.userAlreadyExists"));
    }
  }


  //-------------------------------------
  /**
   * Checks to see if the form or the password has been modified.  If either have
   * then that return true.
   *
   * @return - true if the form or the password has been modified.  If neither has
   * then false is returned.
   */
  public boolean isModified() {
    //Check to see if just the normal form has been modified first.
    boolean valueDictionaryModified = super.isModified();

    //then check to see if the password has been modified.
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler:isChangedPasswordModified? " +
               !StringUtils.isBlank(getChangedPassword()));
    }

    // A non-blank new password counts as a change even when no form value changed, so a
    // password-only edit is still saved. A whitespace-only password does not count.
    if (valueDictionaryModified || (!StringUtils.isBlank(getChangedPassword()))) {
      return true;
    }

    return false;
  }

  //-------------------------------------
  /**
   * Updates the parent organization of the user
   *
   * @param pRequest - the servlet's request
   * @param pResponse - the servlet's response
   */
  protected void updateOrgs(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    RepositoryItem item = getRepositoryItem();

    ArrayList propNames = new ArrayList();

    //figure out if orgs have been set, and get the new orgs
    boolean orgsSet = false;
    Collection newOrgs = new ArrayList();
    //Check to see if we are creating a user and we got here via a parent link.
    //In that case there is no parent organization property set on the user
    //so just set it to the link.

    try {
      RepositoryItem parentItem = getParentRepositoryItem();
      // When a new user is created from an organization's members link, that organization becomes
      // the only new one, and the form's organization property is not read.
      if (item.isTransient() && (parentItem != null) &&
          Utils.isItemOfType(parentItem, getOrganizationItemDescriptorName()) &&
          (getParentLinkPropertyName() != null) &&
          getParentLinkPropertyName().equals(getUserDirectoryProperties().getOrganizationMembersPropertyName())) {
        newOrgs.add(parentItem.getRepositoryId());
        orgsSet = true;
      }
      else {
        propNames.add(getProfileTools().getPropertyManager().getOrganizationPropertyName());
        // A null result means the form did not set organizations, and membership is left alone. An
        // empty collection removes the user from every organization.
        Collection temp = getRepIdsFromForm(propNames);
        if (temp != null) {
          orgsSet = true;
          newOrgs.addAll(temp);
        }
      }
    }
    catch (RepositoryException e) {
      // Any exception here is thrown before orgsSet becomes true, so membership is left unchanged
      // after the error.
      String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
      addFormException(new DropletException(msg));
      if (isLoggingError()) {
        logError("Failed to set parent organization for user.", e);
      }
    }

    if (!orgsSet) {
      return;
    }
    //get the old org ids from the item being modifed.
    Collection oldOrgs = getRepIdsFromItem(propNames);

    //figure out which orgs to add and remove
    Set orgsToRemove = new HashSet();
    Set orgsToAdd = new HashSet();

    //iterate through the old orgs, figure out which ones need to be removed.
    Iterator removeiter = oldOrgs.iterator();
    while (removeiter.hasNext()) {
      String org = (String)removeiter.next();
      if (!newOrgs.contains(org)) {
        orgsToRemove.add(org);
      }
    }

    //iterate through the new orgs, figure out which ones need to be added.
    Iterator additer = newOrgs.iterator();
    while (additer.hasNext()) {
      String org = (String)additer.next();
      if (!oldOrgs.contains(org)) {
        orgsToAdd.add(org);
      }
    }

    if (isLoggingDebug()) {
      logDebug("Removing Orgs from user = " + orgsToRemove);
      logDebug("Adding Orgs to user = " + orgsToAdd);
    }
    //add all the orgs that need to be added
    additer = orgsToAdd.iterator();
    // Additions are applied before removals.
    while (additer.hasNext()) {
      String org = (String)additer.next();
      getUserDirectoryTools().addUserToOrganization(item.getRepositoryId(), org);
    }

    //remove all the orgs that need to be removed
    removeiter = orgsToRemove.iterator();
    while (removeiter.hasNext()) {
      String org = (String)removeiter.next();
      getUserDirectoryTools().removeUserFromOrganization(item.getRepositoryId(), org);
    }
  }
  //-------------------------------------

  /**
   * Updates the roles of a user.
   *
   * @param pRequest - the servlet's request
   * @param pResponse - the servlet's response
   */
  protected void updateRoles(DynamoHttpServletRequest pRequest,
                             DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    RepositoryItem item = getRepositoryItem();

    ArrayList propNames = new ArrayList();

    propNames.add(getProfileTools().getPropertyManager().getRolesPropertyName());

    //figure out if roles have been set, and get the new roles
    Collection newRoles = getRepIdsFromForm(propNames);

    // A null result means the form did not set roles, and the user's roles are left unchanged. An
    // empty collection removes every role.
    if (newRoles == null) {
      return;
    }

    //get the old role ids from the item being modifed.
    Collection oldRoles = getRepIdsFromItem(propNames);

    //figure out which roles to add and remove
    Set rolesToRemove = new HashSet();
    Set rolesToAdd = new HashSet();

    //iterate through the old roles, figure out which ones need to be removed.
    Iterator removeiter = oldRoles.iterator();
    while (removeiter.hasNext()) {
      String role = (String)removeiter.next();
      if (!newRoles.contains(role)) {
        rolesToRemove.add(role);
      }
    }

    //iterate through the new roles, figure out which ones need to be added.
    Iterator additer = newRoles.iterator();
    while (additer.hasNext()) {
      String role = (String)additer.next();
      if (!oldRoles.contains(role)) {
        rolesToAdd.add(role);
      }
    }

    if (isLoggingDebug()) {
      logDebug("Remove Roles from user = " + rolesToRemove);
      logDebug("Adding Roles to user = " + rolesToAdd);
    }

    //add all the roles that need to be added
    getUserDirectoryTools().assignRolesToUser(rolesToAdd, item.getRepositoryId());

    //remove all the roles that need to be removed
    getUserDirectoryTools().removeRolesFromUser(rolesToRemove, item.getRepositoryId());
  }

  //-------------------------------------

  /**
   * Change the password of the user.
   *
   * @param pRequest - the servlet's request
   * @param pResponse - the servlet's response
   */
  protected void changePassword(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    // A blank new password means no password change; the confirmation is passed along unchanged.
    if (StringUtils.isBlank(getChangedPassword())) {
      return;
    }

    try {
      if (isLoggingDebug()) {
        logDebug("user id = " + getRepositoryId());
      }
      getProfileTools().changePassword(getRepositoryItem(), getChangedPassword(), getConfirmPassword(), null, true, false);
    }
    catch (PasswordChangeException e) {
      addFormException(new DropletException(e.getMessage()));
    }
    catch (RepositoryException e) {
      String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
      addFormException(new DropletException(msg));
      if (isLoggingError()) {
        logError(e);
      }
    }
    catch (PropertyNotFoundException e) {
      String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
      addFormException(new DropletException(msg));
      if (isLoggingError()) {
        logError(e);
      }
    }
  }
}
