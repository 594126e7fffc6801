package atg.web.tree.profile;

import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryModificationException;
import atg.userdirectory.Organization;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryTools;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RepositoryUserDirectoryProperties;
import atg.userdirectory.repository.RoleFolderImpl;
import atg.userdirectory.repository.UserDirectoryToolsRegistry;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.Utils;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.CannotLinkNodeToItselfException;
import atg.web.tree.LocalizedTreeException;
import atg.web.tree.TreeException;
import atg.web.tree.repository.MutableRepositoryTreeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A user directory tree. This is a union of roles and organizations.
 * <p>
 * This TreeDefinition interfaces with the UserDirectory Repository via
 * UserDirectoryTools. 
 */

public class UserDirectoryTreeDefinition
  extends MutableRepositoryTreeDefinition
{
  //--------------------------------------------------
  // Variables
  //--------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/profile/UserDirectoryTreeDefinition.java#2 $$Change: 651448 $";

  UserDirectoryToolsRegistry mUserDirectoryToolsRegistry;

  /**
   * A user directory tools registry nucleus component.  The tree uses this component's registry to
   * find various UserDirectoryTools implementations.
   *
   * @beaninfo description: A UserDirectoryToolsRegistry component
   **/
  public void setUserDirectoryToolsRegistry(UserDirectoryToolsRegistry pUserDirectoryToolsRegistry) {
      mUserDirectoryToolsRegistry = pUserDirectoryToolsRegistry;
  }

  /**
   * Return the user directory tools registry component.
   **/
  public UserDirectoryToolsRegistry getUserDirectoryToolsRegistry() {
      return mUserDirectoryToolsRegistry;
  }

  //---------------------------------------------------------------------------

  /**
   * Start the service.
   *
   * This starts the role hierarchy that is already in the repository.
   */
  public void doStartService()
    throws ServiceException
  {
    UserDirectory userdir = getUserDirectory(getRepositoryName());
    userdir.getRootOrganization();
    userdir.getRootRoleFolder();
  }

  //---------------------------------------------------------------------------
  // RepositoryTreeDefinition method overrides
  //---------------------------------------------------------------------------

  /**
   * Delete the given Role, RoleFolder, or Organization.
   *
   * @param pItemToDelete a RepositoryItem
   *
   * @exception RepositoryException if a repository exception occurs
   * @exception TreeException if a tree exception occurs
   * @exception CannotDeleteNonEmptyContainerException
   **/
  public void deleteItem(RepositoryItem pItemToDelete)
    throws RepositoryException, TreeException, CannotDeleteNonEmptyContainerException
  {
    // A null item is ignored and nothing is deleted.
    if (pItemToDelete  == null) { return; }
    
    if (isLoggingDebug()) {
      logDebug("[UserDirectoryTreeDefinition] deleteItem for : " + pItemToDelete);
    }

    // First get the UserDirectory for this repository.
    UserDirectory userdir = getUserDirectory(pItemToDelete.getRepository().getRepositoryName());

    // Items are tested as role, then role folder, then organization. Any other type falls through
    // to the superclass delete at the end.
    if(Utils.isItemOfType(pItemToDelete, getRoleTypeName())) {
      try {
        // Roles are removed through the user directory rather than the repository tree. A
        // DirectoryModificationException is rethrown as a LocalizedTreeException so callers only
        // deal with tree exceptions.
        userdir.findRoleByPrimaryKey(pItemToDelete.getRepositoryId()).remove();
      }
      catch(DirectoryModificationException e) {
        throw new LocalizedTreeException(e);
      }
      return;
    } else if(Utils.isItemOfType(pItemToDelete, getRoleFolderTypeName())) {
      // The cast assumes the directory's root role folder is a RoleFolderImpl. The root is
      // identified by comparing repository ids.
      RoleFolderImpl rootfolder = (RoleFolderImpl) userdir.getRootRoleFolder();
      String rootid = rootfolder.getRepositoryItem().getRepositoryId();

      if(rootid.equals(pItemToDelete.getRepositoryId())) {
        // The message is localized for the current request, so the caller sees the reason the root
        // folder is kept.
        String msg = AssetManagerResources.format("roleTreeDefinition.error.cannotDeleteRootRoleFolder",
                                                  ServletUtil.getCurrentRequest());
        throw new LocalizedTreeException(msg);
      }
      else {
        try {
          // The raw item is wrapped so the folder is removed through the directory. The cast
          // requires the directory to be a RepositoryUserDirectoryImpl.
          RoleFolderImpl item = new RoleFolderImpl((RepositoryUserDirectoryImpl) userdir, pItemToDelete);
          item.remove();
        } catch(DirectoryModificationException e) {
          throw new LocalizedTreeException(e);
        }
        return;
      }
    }
    else if(Utils.isItemOfType(pItemToDelete, getOrganizationTypeName())) {
      if (isLoggingDebug()) {
        logDebug("[UserDirectoryTreeDefinition] item to delete is an organization");
      }
      try {

        // The root organization's primary key is compared with the item's repository id using
        // equals. The check therefore only matches when the key equals that id string.
        Object rootid = userdir.getRootOrganization().getPrimaryKey();
        if(rootid.equals(pItemToDelete.getRepositoryId())) {
          String msg = AssetManagerResources.format("roleTreeDefinition.error.cannotDeleteRootOrganization",
                                                    ServletUtil.getCurrentRequest());
          throw new LocalizedTreeException(msg);
        }
        Organization org = userdir.findOrganizationByPrimaryKey(pItemToDelete.getRepositoryId());

        // The organization is detached from its parent before it is deleted. An organization with
        // no parent is deleted directly.
        Organization parentOrganization = org.getParentOrganization();
        if (parentOrganization != null) {
          parentOrganization.removeChild(org);
        }
        if (isLoggingDebug()) {
          logDebug("[UserDirectoryTreeDefinition] invoking userdirectry.deleteOrganization for org : " + org);
        }
        ((RepositoryUserDirectoryImpl)userdir).deleteOrganization(org);
      } catch(DirectoryModificationException e) {
        if (isLoggingDebug()) {
          logDebug(e);
        }
        throw new LocalizedTreeException(e);
      }
      return;
    }
    else {
      // Types that are not roles, role folders or organizations use the inherited delete
      // behaviour.
      super.deleteItem(pItemToDelete);
    }
  }

  /**
   *
   * Always throws a LocalizedTreeException because cloning is not allowed in this instance
   *
   * @param pSourceItem - the item being cloned
   *
   * @param pDestItem - the destination to which we are cloning
   *
   * @exception RepositoryException if an error occurs from the repository
   *
   * @see atg.web.tree.repository.MutableRepositoryTreeDefinition#cloneItem */
  public RepositoryItem cloneItem(RepositoryItem pSourceItem,
                                  RepositoryItem pDestItem)
    throws RepositoryException, TreeException {
    // Cloning is refused for every item. Neither argument is read.
    String msg = AssetManagerResources.format("roleTreeDefinition.error.cloneNotAllowed",
                                              ServletUtil.getCurrentRequest());
    throw new LocalizedTreeException(msg);
  }

  /**
   *
   * Organizations are moved to the new parent; for all other items this
   * is a no-op, which disables cut and paste in the Role hierarchy.
   *
   * @param pChild - the item being linked.
   * @param pNewParent - the item to which this item is linked.
   *
   * @exception RepositoryException if an error occurs
   * @exception TreeException if an error occurs
   */
  public void linkItem(RepositoryItem pChild, RepositoryItem pNewParent)
    throws RepositoryException, TreeException {
    // Linking an organization is carried out as a move with no old parent. For organizations,
    // moveItem never reads the old parent.
    if (Utils.isItemOfType(pChild, getOrganizationTypeName())) {
      // Linking for Organizations in effect involves moving the organization element.
      moveItem(pChild, null, pNewParent);
    }
    else {
      // Other item types are not linked at all. Only a debug message records the ignored request.
      if (isLoggingDebug())
        logDebug("linkItem() in the UserDirectoryTree is an intentional no-op. Use move instead");
    }
  }

  /** Moving organizational roles and global roles is not allowed, so this throws an exception
   * if someone tries to move one. Role folders and organizations are moved to the new parent.
   * @param pChild child item to be moved
   * @param pOldParent parent item from which the child is moved, null if not required
   * @param pNewParent parent item to which the child is moved, required
   * @exception RepositoryException if an error occurs in the repository directory service
   * @exception TreeException if the item cannot be moved
   */
  public void moveItem(RepositoryItem pChild, RepositoryItem pOldParent, RepositoryItem pNewParent)
    throws RepositoryException, TreeException {

    // pChild must not be null. The directory is taken from the child's own repository.
    UserDirectory userdir = getUserDirectory(pChild.getRepository().getRepositoryName());

    // This check and the global role check both throw. Because this one runs first, it decides the
    // message for an item that matches both types.
    if (Utils.isItemOfType(pChild, getOrganizationalRoleTypeName())) {
      String msg = AssetManagerResources.format("roleTreeDefinition.error.organizationalRolesCannotMove",
                                                ServletUtil.getCurrentRequest());
      throw new LocalizedTreeException(msg);
    }
    if (Utils.isItemOfType(pChild, getRoleTypeName())) {
      String msg = AssetManagerResources.format("roleTreeDefinition.error.globalRoleHierarchyCannotMove",
                                                ServletUtil.getCurrentRequest());
      throw new LocalizedTreeException(msg);
    }

    else if (Utils.isItemOfType(pChild, getRoleFolderTypeName())) {
      try {
        // pNewParent is wrapped as a role folder without a type check, so it must be a role folder
        // item.
        RoleFolderImpl child =
          new RoleFolderImpl((RepositoryUserDirectoryImpl) userdir, pChild);
        RoleFolderImpl parent =
          new RoleFolderImpl((RepositoryUserDirectoryImpl) userdir, pNewParent);
        child.setParentFolder(parent);
      } catch(DirectoryModificationException e) {
        throw new LocalizedTreeException(e);
      }
      return;
    }
    else if (Utils.isItemOfType(pChild, getOrganizationTypeName())) {
      String parentId = pNewParent.getRepositoryId();
      String childId = pChild.getRepositoryId();
      // Only a direct move of an organization into itself is refused. Ids are compared only when
      // both are non-null.
      if(parentId != null && childId != null && parentId.equals(childId)) {
        throw new CannotLinkNodeToItselfException("Cannot move item into itself: " + pChild);
      }
      Organization newParent =
          userdir.findOrganizationByPrimaryKey(pNewParent.getRepositoryId());
      Organization child =
          userdir.findOrganizationByPrimaryKey(pChild.getRepositoryId());

      // If either organization cannot be found, the move is skipped without an error.
      if (newParent != null && child != null) {
        try
        {
         // addChild attaches the child under the new parent. The old parent is not consulted on
         // this path.
         newParent.addChild(child);
        }
        catch(DirectoryModificationException e)
        {
          throw new LocalizedTreeException(e);
        }
      }
    }
    else {
      // Other item types use the inherited move behaviour.
      super.moveItem(pChild, pOldParent, pNewParent);
    }
  }

  /**
   * Utility method to return the userdirectory tools object
   * that corresponds to the target repository. 
   */
  public UserDirectoryTools getUserDirectoryTools(String pRepName)
  {
    // The registry must be configured before any tree operation runs. Tools are looked up by
    // repository name.
    return getUserDirectoryToolsRegistry().getUserDirectoryTools(pRepName);
  }

  /**
   * Utility method to return the user directory for the target repository.
   */
  UserDirectory getUserDirectory(String pRepName)
  {
    return getUserDirectoryTools(pRepName).getUserDirectory();
  }

  /**
   * Utility method to return the user directory properties for the target repository.
   */
  RepositoryUserDirectoryProperties getUserDirectoryProperties(String pRepName)
  {
    // The cast requires the directory for this repository to be a RepositoryUserDirectoryImpl.
    return ((RepositoryUserDirectoryImpl)getUserDirectory(pRepName)).getRepositoryUserDirectoryProperties();
  }
    
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  //-- Setters and getters for UserDirectory items.
  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  String mOrganizationTypeName = "organization";
  
  /**
   * Sets the string which identifies the repository item descriptor for 
   * organizations.
   */
  public void setOrganizationTypeName(String pOrganizationTypeName) 
  {
    mOrganizationTypeName = pOrganizationTypeName;
  }
  
  /**
   * Returns the string which identifies the repository item descriptor for 
   * organizations.
   */
  public String getOrganizationTypeName() 
  {
    return mOrganizationTypeName;
  }
    
  //---------------------------------------------------------------------------

  String mOrganizationalRoleTypeName = "organizationalRole";
  
  /**
   * Sets the string which identifies the repository item descriptor for 
   * organizational roles.
   */
  public void setOrganizationalRoleTypeName(String pOrganizationalRoleTypeName) 
  {
    mOrganizationalRoleTypeName = pOrganizationalRoleTypeName;
  }
  
  /**
   * Returns the string which identifies the repository item descriptor for 
   * organizational roles.
   */
  public String getOrganizationalRoleTypeName() 
  {
    return mOrganizationalRoleTypeName;
  }

  //---------------------------------------------------------------------------

  String mRoleTypeName = "role";
  
  /**
   * Sets the string which identifies the repository item descriptor for 
   * global roles.
   */
  public void setRoleTypeName(String pRoleTypeName) 
  {
    mRoleTypeName = pRoleTypeName;
  }
  
  /**
   * Returns the string which identifies the repository item descriptor for 
   * global roles.
   */
  public String getRoleTypeName() 
  {
    return mRoleTypeName;
  }

  //---------------------------------------------------------------------------

  String mRoleFolderTypeName = "roleFolder";
  
  /**
   * Sets the string which identifies the repository item descriptor for 
   * role folders.
   */
  public void setRoleFolderTypeName(String pRoleFolderTypeName) 
  {
    mRoleFolderTypeName = pRoleFolderTypeName;
  }
  
  /**
   * Returns the string which identifies the repository item descriptor for 
   * role folders.
   */
  public String getRoleFolderTypeName() 
  {
    return mRoleFolderTypeName;
  }
  
  //---------------------------------------------------------------------------
  // UserDirectoryTreeDefinition Utils Methods
  //---------------------------------------------------------------------------

  /**
   * Return a list of types that can serve as parents for objects with the given type name.
   *
   * @see atg.web.tree.repository.RepositoryTreeDefinition#getParentTypesForType
   */
  public List getParentTypesForType(String pType)
  {
    // A fresh list is built on each call, so callers may modify the result.
    List result = new ArrayList();

    if (pType == null)
      return result;

    // Organizational roles may only be placed under organizations. A null type yields an empty
    // list, and every other type defers to the superclass.
    if (pType.equals(getOrganizationalRoleTypeName()))
    {
      result.add(getOrganizationTypeName());
      return result;
    }

    return super.getParentTypesForType(pType);
  }
  
}
