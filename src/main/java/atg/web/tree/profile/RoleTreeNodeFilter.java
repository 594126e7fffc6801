package atg.web.tree.profile;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.OrganizationalEntity;
import atg.userdirectory.RelativeRole;
import atg.userdirectory.Role;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryTools;
import atg.userdirectory.repository.UserDirectoryToolsRegistry;
import atg.web.assetmanager.SessionInfo;
import atg.web.assetmanager.Utils;
import atg.web.assetmanager.editor.AssetEditor;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeNodeFilter;
import atg.web.tree.TreeState;

import java.util.Collection;
import java.util.Iterator;

/**
 * A tree node filter that used to determine if an item is a child
 *  of the role specified in the asset uri (container/name).
 * 
 */
public class RoleTreeNodeFilter extends GenericService implements TreeNodeFilter {
  
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/profile/RoleTreeNodeFilter.java#2 $$Change: 651448 $";

  public RoleTreeNodeFilter() { }

  // ------------------------------------
  // accept: boolean
  // ------------------------------------
  /**
   * Determine if an item is a child of the item specified in the asset uri (containerName/id).
   * 
   * @param pNode
   * @return true is there is a match, false otherwise.
   */
  public boolean accept(TreeNode pNode) {
    if (isLoggingDebug())
      logDebug("accept( "+pNode.getPath()+" )");
    
    // lets test the type against the checkable types.
    String nodetype = pNode.getType();
        
    // Fake root nodes carry the fake type, so they are mapped to the type of their contents for
    // the type checks. The global roles folder counts as roleFolder and the organizations folder
    // counts as organization.
    if (nodetype.equals(TreeNode.sFakeNodeType)) {
      if (pNode.getId().equals(RoleTreeDefinition.sGlobalRolesResouceTag)) {
        nodetype = "roleFolder";
      } else if (pNode.getId().equals(RoleTreeDefinition.sOrgsRolesResouceTag)) {
        nodetype = "organization";
      }
    }
    
    // When organizations are checkable, every organization node, including the organizations root,
    // is accepted before any criteria check.
    if (nodetype.equals("organization") && getTreeState().getCheckableTypes().contains("organization"))
      return true;
    
    boolean typeOK = filterByType( nodetype, getTreeState().getCheckableTypes() );
    if (isLoggingDebug())
      logDebug("typeOK? "+typeOK);
    if (!typeOK)
      return false;    
    
    // The real type is restored here because the mapping above applies only to type filtering.
    // Fake root nodes therefore skip the organization branch and reach the final true.
    nodetype = pNode.getType();
    
    // if the item being tested is an organization, we need to make sure it is one of the
    //  organizations above the current item (if it is an org) OR it is an ancestor.
    OrganizationalEntity criteriaItem = getCurrentOrganizationalEntity();
        
    // if there is no criteria item
    if (criteriaItem == null)
      return true;
    
    // With ancestor roles disabled, a relative role whose target is one of the criteria item's
    // ancestor organizations is rejected. Roles with a non-organization target pass on to the
    // final true.
    if (!isEnabledAncOrgRoles() && nodetype.equals("organizationalRole")) {
   
      try {
        AssetWrapper aw = Utils.getAsset(getCurrentAssetURI());
        if (aw != null) {
          String repName = aw.getContainerName();
          if (pNode != null) {
            Role role = getUserDirectory(repName).findRoleByPrimaryKey(pNode.getId());
            if (role instanceof RelativeRole) {
              RelativeRole relativeRole = (RelativeRole)role;
              DirectoryPrincipal dirPrincipal = relativeRole.getTargetPrincipal();
              if (dirPrincipal instanceof Organization) {
                Organization org = (Organization) dirPrincipal;          

                Collection ancestors = criteriaItem.getAncestorOrganizations();

                // With no ancestors there is no ancestor role to exclude, so the role is accepted.
                if (ancestors == null || ancestors.size() == 0) {
                  return true;
                }
           
                if (isLoggingDebug()) {
                  logDebug("enabledAncOrgRoles is false, Iterating through criteria item's ancestors");
                }

                //
                // Iterate through the ancestral groups of the criteria item, the ancestors of selected principal.
                // 
                for (Iterator ancIter = ancestors.iterator(); ancIter.hasNext();) {
                  Organization ancOrg = (Organization) ancIter.next();
                  if (org.getPrimaryKey() != null && org.getPrimaryKey().equals(ancOrg.getPrimaryKey()))
                    return false;
                }
              }
            }
          }        
        }
      } catch (AssetResolverException e) {
        // A resolution failure is only logged, and the role then falls through to the final true.
        if (isLoggingError())
          logError(e);
      }
    }
    
    if (!StringUtils.isEmpty(nodetype) && nodetype.equals("organization")) {
      if (isLoggingDebug())
        logDebug("node type is an organization...");
        
      // The criteria organization itself is always accepted.
      if (criteriaItem instanceof Organization) {
        if (isLoggingDebug())
          logDebug("Critera is org with id: "+criteriaItem.getPrimaryKey()+" test node id = "+pNode.getId());
        
        if (pNode.getId() != null && pNode.getId().equals(criteriaItem.getPrimaryKey()))
          return true;
      }

      if (isLoggingDebug())
        logDebug("checking ancestors of the criteria item...");

      Collection ancestors = criteriaItem.getAncestorOrganizations();
      if (isLoggingDebug())
        logDebug("ancestors = "+ancestors);

      // A criteria item with no ancestors goes on to the sub-organization check below.
      if (ancestors != null) {
        for (Iterator ancIter = ancestors.iterator(); ancIter.hasNext();) {
          Organization ancOrg = (Organization) ancIter.next();
          if (pNode.getId() != null && pNode.getId().equals(ancOrg.getPrimaryKey()))
            return true;
        }
      }
      
      // This check runs only when the current asset is an organization; for a user asset it falls
      // through to false. For example, with criteria org A, a node org C whose ancestors are B and
      // A is accepted.
      if (isEnabledSubOrgRoles()) {
        try {
          AssetWrapper aw = Utils.getAsset(getCurrentAssetURI());
          if (aw != null) {
            String repName = aw.getContainerName();
            if (pNode != null && aw.getType().equals("organization")) {
              Organization org = getUserDirectory(repName).findOrganizationByPrimaryKey( pNode.getId());
              Collection ancs = org.getAncestorOrganizations();
              if (isLoggingDebug()) {
                logDebug("ancestors = "+ancs);
              }

              if (ancs == null || ancs.size() == 0) {
                return false;
              }

              if (isLoggingDebug()) {
                logDebug("enabledSubOrgRoles is true, Iterating through pNode's ancestors");
              }
            
              //
              // Iterate through the ancestors of the tested organization, looking for the criteria item.
              // 
              for (Iterator ancesIter = ancs.iterator(); ancesIter.hasNext();) {
                Organization ancOrg = (Organization) ancesIter.next();
                if (criteriaItem.getPrimaryKey() != null && 
                    criteriaItem.getPrimaryKey().equals(ancOrg.getPrimaryKey()))
                  return true;
              }
              return false;
            }
          }        
        } catch (AssetResolverException e) {
          if (isLoggingError())
            logError(e);
          // Here a resolution failure rejects the organization, whereas the role check above lets
          // the node through.
          return false;
        }
      }
      return false;
    }//end check for organization
    
    return true;
  }

  // ------------------------------------
  // filterByType: boolean
  // ------------------------------------
  /**
   * Filter by type.
   * 
   * @param pTestType
   * @param pCheckableTypes
   * @return whether it can be checked by type
   */
  public boolean filterByType(String pTestType, Collection pCheckableTypes) {
    if (isLoggingDebug())
      logDebug("filterByType for testtype = "+pTestType+" and pCheckableTypes = "+pCheckableTypes);
    
    // Null or empty checkable types place no restriction on type.
    if (pCheckableTypes == null || pCheckableTypes.size() == 0)
      return true;
    
    // if the checkable types contains the test type, we're all set
    if (pCheckableTypes.contains(pTestType))
      return true;
    
    // reject role and folder types when none of the related types is checkable
    if (!pCheckableTypes.contains("role") && 
        !pCheckableTypes.contains("roleFolder") &&
        !pCheckableTypes.contains("genericFolder") && 
        (pTestType.equals("role") || pTestType.equals("roleFolder")))
      return false;
    
    if (!pCheckableTypes.contains("role") && 
        !pCheckableTypes.contains("organizationalRole") &&
        !pCheckableTypes.contains("organization") && 
        (pTestType.equals("organization") || pTestType.equals("organizationa")))
      return false;
    
    // Role and organizationalRole nodes are rejected when neither role type is checkable.
    if (!pCheckableTypes.contains("role") && 
        !pCheckableTypes.contains("organizationalRole") &&
        (pTestType.equals("role") || pTestType.equals("organizationalRole")))
      return false;
    
    // the default is to return true.
    return true;
  }
  
  /**
   * @param pRepName The repository name associated with a UserDirectoryTools object
   * @return UserDirectoryTools for the specified repository name 
   */
  public UserDirectoryTools getUserDirectoryTools(String pRepName) {	
    return getUserDirectoryToolsRegistry().getUserDirectoryTools(pRepName);
  }
  
  /**
   * @param pRepName name of the repository
   * @return UserDirectory for the specified repository name 
   */
  UserDirectory getUserDirectory(String pRepName) {
    return getUserDirectoryTools(pRepName).getUserDirectory();
  }
  
  // ------------------------------------
  // getCurrentOrganizationalEntity: OrganizationalEntity
  // ------------------------------------
  /**
   * Retrieve the organizational entity specified in the asset uri (it's either an org or a user).
   * 
   * @return the organizational entity
   */
  OrganizationalEntity getCurrentOrganizationalEntity() {
    try {
     
      if (isLoggingDebug())
        logDebug("current asset uri = "+getCurrentAssetURI());
      
      // A blank URI, an unresolvable asset, or an asset type other than organization or user all
      // give null, which accept treats as having no criteria.
      if (StringUtils.isBlank(getCurrentAssetURI())) {
        return null;
      } else {
        AssetWrapper aw = Utils.getAsset(getCurrentAssetURI());
        if (aw != null) {
          String repName = aw.getContainerName();
          String entityId = aw.getId();
          if (aw.getType().equals("organization")) {
            return getUserDirectory(repName).findOrganizationByPrimaryKey(entityId);
          } else if (aw.getType().equals("user")) {
            return getUserDirectory(repName).findUserByPrimaryKey(entityId);
          }
        } else {
          return null;
        }
      }      
    } catch (AssetResolverException e) {
      if (isLoggingError()) 
        logError(e);
      return null;
    }
    return null;
  }
  
  /**
   * Return the current asset uri (if it exists).
   * 
   * @return the uri representing the current asset
   */
  public String getCurrentAssetURI() {
    AssetEditor assetEditor = getAssetEditor();
    if (isLoggingDebug())
      logDebug("getAssetEditor().getAssetContext() = "+(assetEditor != null ? assetEditor.getAssetContext() : null));
      
    // Returns null when no editor is resolved or when the editor has no asset context.
    if (assetEditor != null && assetEditor.getAssetContext() != null)
      return getAssetEditor().getAssetContext().getAssetURI();
    else
      return null;
  }
  
  //==================================================================
  // Properties
  //==================================================================
  
  TreeState mTreeState;
  public void setTreeState(TreeState pTreeState) { mTreeState = pTreeState; }
  public TreeState getTreeState() { return mTreeState; }
  
  // ----------------------------
  // Session Information
  // ----------------------------
  
  SessionInfo mSessionInfo;
  
  /**
   * @beaninfo description:
   *           "Component containing session specific information" 
   */
  public void setSessionInfo(SessionInfo pSessionInfo) { mSessionInfo = pSessionInfo; }
  public SessionInfo getSessionInfo() { return mSessionInfo; }
  
  /**
   * The editor is resolved by name on the current request, so this needs an active request.
   * Missing session info or a missing view path gives null.
   */
  public AssetEditor getAssetEditor() {
    if (getSessionInfo() == null)
      return null;
    
    String path = getSessionInfo().getAssetEditorViewPath();
    if (path == null)
      return null;
    else
      return (AssetEditor) ServletUtil.getCurrentRequest().resolveName(path);
  }
      
  // ---------------------------------
  // Organizations
  // ---------------------------------
  
  /** 
   * The main organization manager
   */
  UserDirectoryToolsRegistry mUserDirectoryToolsRegistry;

  /**
   * @beaninfo description: "The Main UserDirectoryToolsRegistry"
   */
  public void setUserDirectoryToolsRegistry(UserDirectoryToolsRegistry pUserDirectoryToolsRegistry) { 
    mUserDirectoryToolsRegistry = pUserDirectoryToolsRegistry; 
  }
  public UserDirectoryToolsRegistry getUserDirectoryToolsRegistry() { return mUserDirectoryToolsRegistry; }
  
  /**
   * By default ancestor organization roles pass and the sub-organization check is off.
   * Organizations then match only the criteria organization or its ancestors.
   */
  boolean mEnabledAncOrgRoles = true;
  /**
   * @beaninfo description: Whether or not if this org's roles are enabled for ancestral orgs
   */
  public void setEnabledAncOrgRoles(boolean pEnabledAncOrgRoles) {mEnabledAncOrgRoles = pEnabledAncOrgRoles;}
  public boolean isEnabledAncOrgRoles() {return mEnabledAncOrgRoles;}
  
  boolean mEnabledSubOrgRoles = false;
  /**
   * @beaninfo description: Whether or not if this org's roles are enabled for the sub orgs
   */
  public void setEnabledSubOrgRoles(boolean pEnabledSubOrgRoles) {mEnabledSubOrgRoles = pEnabledSubOrgRoles;}
  public boolean isEnabledSubOrgRoles() {return mEnabledSubOrgRoles;}
  
} // end of RoleTreeNodeFilter
