package atg.web.tree.profile;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p><strong>Function:</strong> Determine the leaf roles that are not
 * children of any other role and the root folder node definitions.</p>
 *
 **/
public class RoleTreeDefinition extends UserDirectoryTreeDefinition {
  //---------------------------------------------------------
  /**
   * Revision string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/profile/RoleTreeDefinition.java#2 $$Change: 651448 $";

  /**
   * This tag serves as the resource key for the folder label and as the id of the fake root node.
   * getChildrenForFakeNode and RoleTreeNodeFilter match paths and ids against it, so renaming it
   * affects all of them.
   */
  protected static String sGlobalRolesResouceTag = "globalRoles";
  protected static String sOrgsRolesResouceTag = "orgsAndRoles";

  //---------------------------------------------------------
  /** Determines the leaf roles that are not children of any other
   * role and the root folder node definitions.
   */
  HashMap mGlobalRolesRootRQL;

  public void setGlobalRolesRootRQL(HashMap pGlobalRolesRootRQL) {
    mGlobalRolesRootRQL = pGlobalRolesRootRQL;
  }

  public HashMap getGlobalRolesRootRQL() {
    return mGlobalRolesRootRQL;
  }

  //---------------------------------------------------------
  /** Determines the top-level orgs and all orgs under "All users".
   */
  HashMap mOrganizationsRootRQL;

  public void setOrganizationsRootRQL(HashMap pOrganizationsRootRQL) {
    mOrganizationsRootRQL = pOrganizationsRootRQL;
  }

  public HashMap getOrganizationsRootRQL() {
    return mOrganizationsRootRQL;
  }

  //---------------------------------------------------------
  /**
   * <p>Constructs a list of TreeNode objects, that defines the root folder nodes in
   * the tree.</p>
   **/
  public List getRootNodes(String pPath) throws TreeException {
    if (isLoggingDebug())
      logDebug("RoleTreeDefinition.getRootNodes");

    ArrayList roots = new ArrayList();

    String globalRolesStr = AssetManagerResources.format(sGlobalRolesResouceTag, ServletUtil
        .getCurrentRequest());
    String orgsRolesStr = AssetManagerResources.format(sOrgsRolesResouceTag, ServletUtil
        .getCurrentRequest());

    // The label is formatted for the current request, but the node id stays the fixed tag, so
    // later matching never depends on the localized text.
    TreeNode globalRoles = getTreeNodeFactory().createFakeNode(globalRolesStr,
      										sGlobalRolesResouceTag, 
      										this);
    TreeNode orgsRoles = getTreeNodeFactory().createFakeNode(orgsRolesStr, 
        									sOrgsRolesResouceTag, 
        									this);

    // The returned order is the global roles folder first, then the organizations folder.
    roots.add(globalRoles);
    roots.add(orgsRoles);
    return roots;
  }

  //-----------------------------------
  @Override
  public List getFamilyTreePaths(RepositoryItem pItem) throws TreeException {
    try {
      String globalRolesStr = AssetManagerResources.format(sGlobalRolesResouceTag, ServletUtil
          .getCurrentRequest());
      String orgsRolesStr = AssetManagerResources.format(sOrgsRolesResouceTag, ServletUtil
          .getCurrentRequest());
      // These fake nodes are built the same way as in getRootNodes, only to read their paths so
      // each family path can be given the matching root as a prefix.
      String orgsRootPath = getTreeNodeFactory().createFakeNode(orgsRolesStr,
          sOrgsRolesResouceTag, this).getPath();
      String globalRolesRootPath = getTreeNodeFactory().createFakeNode(globalRolesStr,
          sGlobalRolesResouceTag, this).getPath();

      List pathList = super.getFamilyTreePaths(pItem);
      
      // for each path, determine the type of the node - organizations and organizational roles
      // go under the organizations root, everything else under the global roles root
      List newPathList = new ArrayList(); String path; TreeNode node; String newPath;

      for (Iterator iter = pathList.iterator(); iter.hasNext(); ) {
        path = (String)iter.next();
        node = createNode(path);

        // An organization or organizationalRole path gets orgsRootPath prepended. Any other type,
        // such as a plain role, gets globalRolesRootPath.
        if (node.getType().equals("organization") || node.getType().equals("organizationalRole")) {
          newPath = orgsRootPath + path;
          newPathList.add(newPath);

        } else {
          newPath = globalRolesRootPath + path;
          newPathList.add(newPath);
        }
      }
      
      return newPathList;

    } catch (RepositoryException e) { throw new TreeException(e); }
  }

  //---------------------------------------------------------
  /**
   * <p>Constructs a list of child TreeNode objects for the given TreeNode and
   * returns it.</p>
   **/
  public List getChildrenForFakeNode(String pPath) throws TreeException {
    if (isLoggingDebug())
      logDebug("RoleTreeDefinition.getChildren for path = " + pPath);

    try {
			// Matching uses indexOf, so a path containing the tag text anywhere selects that
			// branch, and the global tag is tested first. A path matching neither tag gets an
			// empty list rather than an exception.
			if (pPath.indexOf(sGlobalRolesResouceTag) != -1) {
				return repositoryItemsToNodes(pPath,
						executeRootRQLQuery(getGlobalRolesRootRQL()));
			} else if (pPath.indexOf(sOrgsRolesResouceTag) != -1) {
				return repositoryItemsToNodes(pPath,
						executeRootRQLQuery(getOrganizationsRootRQL()));
			}

    } catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      throw new TreeException(e);
    }

    return new ArrayList();
  } 

  HashMap mCombinedRootNodeRQL;

  public HashMap getRootNodeRQL() {
    // The combined map is built once and cached. It is rebuilt only while null or empty, so later
    // changes to either source map are not seen. On a shared key the organizations entry wins
    // because it is added last.
    if (mCombinedRootNodeRQL == null || mCombinedRootNodeRQL.size() == 0) {
      mCombinedRootNodeRQL = new HashMap();
      mCombinedRootNodeRQL.putAll(getGlobalRolesRootRQL());
      mCombinedRootNodeRQL.putAll(getOrganizationsRootRQL());

    }

    return mCombinedRootNodeRQL;
  }
}
