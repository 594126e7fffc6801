/*
 * Keeps an organization asset's parent organization and direct user members in the user directory
 * in step with the submitted form. On update, preUpdateItem compares the member ids posted in the
 * form with the organization's current child users and adds or removes the difference. On add,
 * postAddItem runs after the item exists: it first attaches the new organization to its parent
 * organization, then adds every posted member. getParentRepositoryItem falls back to the
 * directory's root organization when no parent is set. getAllMembers caches the organization's
 * child organizations and user members until setRepositoryId clears the cache.
 */
package atg.web.assetmanager.editor.profile;

import atg.droplet.DropletException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.UserDirectory;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * This form handler handles the input values for the organization item created/updated
 * through the Asset Manager user interface portal editor.
 */
public class OrganizationFormHandler extends BaseProfileFormHandler {

  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/OrganizationFormHandler.java#2 $$Change: 651448 $";



  //------------------------ ORG METHODS AND PROPERTIES

  private Collection mOrganizationAllMembers = null;
  /**
   * Passed unchanged as the sort argument to both member lookups in getAllMembers.
   */
  private int mSortingOrder = 1;


  public int getSortingOrder() {
    return mSortingOrder;
  }

  public void setSortingOrder(int pSortingOrder) {
    this.mSortingOrder = pSortingOrder;
  }

  // Gets the organization with the repository id given from the user directory.
  public Organization getOrganization() {
    // Returns null when the directory has no organization with the current repository id.
    return getUserDirectory().findOrganizationByPrimaryKey(getRepositoryId());
  }

  /**
   * Member changes are applied before the base update runs, and only if no form error has been
   * recorded yet.
   */
  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("UserRepositoryFormHandler.preUpdateItemProperties");
    }
    if (!getFormError()) {
      updateMembers(pRequest, pResponse, false);
    }

    super.preUpdateItem(pRequest, pResponse);
  }

  /**
   * Runs after the base add, so getRepositoryId names the newly created organization that
   * addToParent and updateMembers look up.
   */
  protected void postAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
      if (isLoggingDebug()) {
        logDebug("UserRepositoryFormHandler.preAddItem");
      }
      if (!getFormError()) {
        addToParent(pRequest, pResponse);
      }
  
      // Checked again because addToParent may have added a form exception.
      if (!getFormError()) {
        updateMembers(pRequest, pResponse, true);
      }

      super.postAddItem(pRequest, pResponse);
    }

  /**
   * Links the organization under its parent only when the parent item is an organization and both
   * sides resolve in the directory; otherwise nothing is linked and no error is raised.
   */
  protected void addToParent(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws ServletException, IOException {
      try {
        RepositoryItem parentitem = getParentRepositoryItem();
        if (parentitem != null) {
            UserDirectory userdir = getUserDirectoryTools().getUserDirectory();
            Organization child = userdir.findOrganizationByPrimaryKey(getRepositoryId());
            if (Utils.isItemOfType(parentitem, getOrganizationItemDescriptorName())) {
              Organization parent = userdir.findOrganizationByPrimaryKey(parentitem.getRepositoryId());
              if (parent != null && child != null) {
                try {
                  parent.addChild(child);
                } catch (DirectoryModificationException e) {
                  addFormException(new DropletException(e.getMessage()));
                }
              }
            }
          }
      } catch (RepositoryException e) {
        String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
        addFormException(new DropletException(msg));
        if (isLoggingError()) logError("Failed to set parent value.", e);
      }
    }

  /**
   * With pIsAdd false, the current child users are read so that members missing from the form can
   * be removed; with pIsAdd true, the old list stays empty and every posted member is added.
   */
  protected void updateMembers(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, boolean pIsAdd)
    throws ServletException, IOException {

    RepositoryItem item = getRepositoryItem();

    ArrayList propNames = new ArrayList();
    propNames.add(getUserDirectoryProperties().getOrganizationMembersPropertyName());

    // Null means the members property had no value in the form, which is different from an empty
    // list.
    Collection newMembers = getRepIdsFromForm(propNames);
    // If we're on a user page and the
    // parentPropertyName is the same as the organization
    // user parent property, then add in the parent
    // also.
    try {
      RepositoryItem parentitem = getParentRepositoryItem();
      // When the editor was opened from a user whose parent-organization link points here, that
      // user's id is counted as a member even if the form left it out.
      if (parentitem != null &&
          Utils.isItemOfType(parentitem, getUserItemDescriptorName()) &&
          getParentLinkPropertyName().equals(getUserDirectoryProperties().getUserParentOrganizationPropertyName()))
      {
        if (newMembers == null) {
          newMembers = new ArrayList();
        }
        newMembers.add(parentitem.getRepositoryId());
      }

    } catch (RepositoryException e) {
      // Something went wrong, so raise form exception.
      String msg = AssetManagerResources.format("singleAssetRepositoryFormHandler.error.addItem", pRequest);
      addFormException(new DropletException(msg));
      if (isLoggingError())
        logError("Failed to get the click thru user id.", e);
      return;
    }
    if (isLoggingDebug()) {
      logDebug("updateMembers for org.  newMembers = " + newMembers);
    }

    // Returning here means a form with no members value changes nothing, instead of removing every
    // current member.
    if (newMembers == null) {
      //No members to add.
      return;
    }

    Collection oldMembers = new ArrayList();
    // getOrganization is not null-checked here, so this path needs an organization that already
    // exists for the current repository id.
    if (! pIsAdd) {
      //We'll only have oldMembers if we're going to remove some later
      oldMembers = getOrganization().getChildUsers();
      if (isLoggingDebug()) {
        logDebug("oldMembers size = " + oldMembers.size());
      }
    }

    ArrayList oldMemberIds = new ArrayList();
    if (oldMembers != null && oldMembers.size() > 0) {
      //hold all id's as we'll be comparing later
      Iterator omiter = oldMembers.iterator();
      while (omiter.hasNext()) {
        DirectoryPrincipal member = (DirectoryPrincipal)omiter.next();
        oldMemberIds.add(member.getPrimaryKey());
      }
    }

    if (isLoggingDebug()) {
      logDebug("oldMemberIds = " + oldMemberIds);
    }

    // Example: old ids [u1, u2] and new ids [u2, u3] give membersToRemove {u1} and membersToAdd
    // {u3}; u2 is left alone. The sets also collapse duplicate ids from the form.
    Set membersToRemove = new HashSet();
    Set membersToAdd = new HashSet();
    Iterator removeiter = oldMemberIds.iterator();
    while (removeiter.hasNext()) {
      String member = (String)removeiter.next();
      if (!newMembers.contains(member)) {
        membersToRemove.add(member);
      }
    }

    Iterator additer = newMembers.iterator();
    while (additer.hasNext()) {
      String member = (String)additer.next();
      if (!oldMemberIds.contains(member)) {
        membersToAdd.add(member);
      }
    }

    if (isLoggingDebug()) {
      logDebug("Removing Members from org = " + membersToRemove);
      logDebug("Adding Members to org = "+membersToAdd);
    }

    //Iterate through and add all remaining items
    additer = membersToAdd.iterator();
    while (additer.hasNext()) {
      String member = (String)additer.next();
      // All additions are made before any removal, each as a separate directory call keyed by the
      // user id and this organization's repository id.
      getUserDirectoryTools().addUserToOrganization(member, item.getRepositoryId());
    }

    //Iterate through remaining members removing those not in new list
    removeiter = membersToRemove.iterator();
    while (removeiter.hasNext()) {
      String member = (String)removeiter.next();
      getUserDirectoryTools().removeUserFromOrganization(member, item.getRepositoryId());
    }
  }

  /**
   * Switching to another item drops the cached member list so getAllMembers reloads it for the new
   * organization.
   */
  public void setRepositoryId(String pId) {
    super.setRepositoryId(pId);
    mOrganizationAllMembers = null;
  }

  /**
   * The list holds child organizations first, in name order, then users, in login order; it stays
   * null when the organization cannot be found, so the lookup is tried again on the next call.
   */
  public Collection getAllMembers() {
    if (mOrganizationAllMembers == null) {
      Organization org = getOrganization();
      if (org != null) {
        List retVal = new ArrayList();
        // The arguments 0 and -1 are passed as the start and end bounds of the range; this method
        // gives no other meaning for them.
        Collection orgmembers = org.getOrganizationMembersSortOnName(0, -1, getSortingOrder());
        if (orgmembers != null) {
          retVal.addAll(orgmembers);
        }
        Collection usermembers = org.getUserMembersSortOnLogin(0, -1, getSortingOrder());
        if (usermembers != null) {
          retVal.addAll(usermembers);
        }
        // Wrapped as unmodifiable because the same cached list is handed to every caller until the
        // cache is cleared.
        mOrganizationAllMembers = Collections.unmodifiableList(retVal);
      }
    }
    return mOrganizationAllMembers;
  }

  /**
   * Gives 0 instead of failing when no organization matches the current repository id.
   */
  public int getAllMembersCount() {
    // If mOrganizationAllMembers is null, initialize it.
    if (mOrganizationAllMembers == null) {
      getAllMembers();
    }

    // Return number of members of mOrganizationAllMembers (which might now be non-null).
    return (mOrganizationAllMembers == null) ? 0 : mOrganizationAllMembers.size();
  }

  public RepositoryItem getParentRepositoryItem() {
    UserDirectory userdir = getUserDirectoryTools().getUserDirectory();
    Organization rootorg = userdir.getRootOrganization();
    RepositoryItem parent = super.getParentRepositoryItem();
    // Setting the parent id and descriptor name changes the handler's state, so later calls find
    // the root organization through the base lookup without falling back again.
    if (parent == null && rootorg != null) {
      // If our parent item is null but the root organization is non-null, use that
      // organization as the parent.
      setParentRepositoryId((String)rootorg.getPrimaryKey());
      setParentItemDescriptorName(getOrganizationItemDescriptorName());
      // Now get this newly-set parent item.
      parent = super.getParentRepositoryItem();
    }
    return parent;
  }
}
