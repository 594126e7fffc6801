// Stand-in for the host platform's RepositoryTreeDefinition: a tree of repository items. The roots
// are the items that the root RQL map (item type -> RQL) finds; the children of an item are the
// items of the child properties that childPropertyNamesMap (item type -> "a;b") names.
package atg.web.tree.repository;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeNodeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepositoryTreeDefinition extends GenericService {

  Repository mRepository;
  Map mRootNodeRQL;
  Map mChildPropertyNamesMap;
  TreeNodeFactory mTreeNodeFactory = new TreeNodeFactory();

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() {
    return mRepository;
  }

  public String getRepositoryName() {
    return mRepository.getRepositoryName();
  }

  public void setRootNodeRQL(Map pRootNodeRQL) {
    mRootNodeRQL = pRootNodeRQL;
  }

  public Map getRootNodeRQL() {
    return mRootNodeRQL;
  }

  public void setChildPropertyNamesMap(Map pChildPropertyNamesMap) {
    mChildPropertyNamesMap = pChildPropertyNamesMap;
  }

  public TreeNodeFactory getTreeNodeFactory() {
    return mTreeNodeFactory;
  }

  public int getDebugLevel() {
    return 0;
  }

  public String[] getChildPropertyNames(String pType) {
    String names = (String)mChildPropertyNamesMap.get(pType);
    return names == null ? null : StringUtils.splitStringAtCharacter(names, ';');
  }

  /** The child properties of an item type. */
  List getChildProperties(String pType) {
    List properties = new ArrayList();
    String[] names = getChildPropertyNames(pType);
    for (int i = 0; names != null && i < names.length; i++) {
      properties.add(mRepository.getItemDescriptor(pType).getPropertyDescriptor(names[i]));
    }
    return properties;
  }

  public int countChildrenForType(RepositoryItem pItem, String pChildPropertyName) throws RepositoryException {
    Collection children = (Collection)pItem.getPropertyValue(pChildPropertyName);
    return children == null ? 0 : children.size();
  }

  /**
   * Empty in this stub, so every item may be deleted; the platform's RepositoryTreeDefinition
   * instead throws CannotDeleteNonEmptyContainerException for a container that still holds
   * children.
   */
  public void checkDeleteConstraints(RepositoryItem pItem) throws CannotDeleteNonEmptyContainerException, RepositoryException {
  }

  /** The item type that a child property holds. */
  public String getChildViewName(String pChildAccessor) {
    for (Iterator types = mChildPropertyNamesMap.keySet().iterator(); types.hasNext();) {
      for (Iterator properties = getChildProperties((String)types.next()).iterator(); properties.hasNext();) {
        RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor)properties.next();
        if (property.getName().equals(pChildAccessor)) {
          return property.getItemTypeName();
        }
      }
    }
    return pChildAccessor;
  }

  /** The item types that hold items of this type as children. */
  public List getParentTypesForType(String pType) {
    List parentTypes = new ArrayList();
    for (Iterator types = mChildPropertyNamesMap.keySet().iterator(); types.hasNext();) {
      String type = (String)types.next();
      for (Iterator properties = getChildProperties(type).iterator(); properties.hasNext();) {
        if (pType.equals(((RepositoryPropertyDescriptor)properties.next()).getItemTypeName()) && !parentTypes.contains(type)) {
          parentTypes.add(type);
        }
      }
    }
    return parentTypes;
  }

  public List getParents(RepositoryItem pItem) throws RepositoryException {
    List parents = new ArrayList();
    for (Iterator types = getParentTypesForType(pItem.getItemDescriptor().getItemDescriptorName()).iterator(); types.hasNext();) {
      String type = (String)types.next();
      for (Iterator candidates = mRepository.executeQuery(type, "ALL").iterator(); candidates.hasNext();) {
        RepositoryItem candidate = (RepositoryItem)candidates.next();
        if (getChildItems(candidate).contains(pItem)) {
          parents.add(candidate);
        }
      }
    }
    return parents;
  }

  List getChildItems(RepositoryItem pItem) throws RepositoryException {
    List children = new ArrayList();
    for (Iterator properties = getChildProperties(pItem.getItemDescriptor().getItemDescriptorName()).iterator(); properties.hasNext();) {
      Collection items = (Collection)pItem.getPropertyValue(((RepositoryPropertyDescriptor)properties.next()).getName());
      if (items != null) {
        children.addAll(items);
      }
    }
    return children;
  }

  /** The paths from a root of the tree to the item. */
  public List getFamilyTreePaths(RepositoryItem pItem) throws RepositoryException, TreeException {
    return familyTreePaths(pItem);
  }

  List familyTreePaths(RepositoryItem pItem) throws RepositoryException {
    String segment = "/" + pItem.getItemDescriptor().getItemDescriptorName() + ":" + pItem.getRepositoryId();
    List paths = new ArrayList();
    List parents = getParents(pItem);
    if (parents.isEmpty()) {
      paths.add(segment);
    }
    for (Iterator iter = parents.iterator(); iter.hasNext();) {
      for (Iterator parentPaths = familyTreePaths((RepositoryItem)iter.next()).iterator(); parentPaths.hasNext();) {
        paths.add(parentPaths.next() + segment);
      }
    }
    return paths;
  }

  public List getRootRepositoryItemNodes() throws RepositoryException {
    return executeRootRQLQuery(getRootNodeRQL());
  }

  public List executeRootRQLQuery(Map pRQL) throws RepositoryException {
    List items = new ArrayList();
    for (Iterator entries = pRQL.entrySet().iterator(); entries.hasNext();) {
      Map.Entry entry = (Map.Entry)entries.next();
      items.addAll(mRepository.executeQuery((String)entry.getKey(), (String)entry.getValue()));
    }
    return items;
  }

  /** The node of a path, labelled with its id. */
  public TreeNode createNode(String pPath) {
    String segment = pPath.substring(pPath.lastIndexOf('/') + 1);
    int colon = segment.indexOf(':');
    return new TreeNode(pPath, segment.substring(colon + 1), segment.substring(0, colon), segment.substring(colon + 1), this);
  }

  /** Nodes under pPath for the items, labelled with their names. */
  public List repositoryItemsToNodes(String pPath, Collection pItems) throws RepositoryException {
    List nodes = new ArrayList();
    for (Iterator items = pItems.iterator(); items.hasNext();) {
      RepositoryItem item = (RepositoryItem)items.next();
      TreeNode node = createNode(pPath + "/" + item.getItemDescriptor().getItemDescriptorName() + ":" + item.getRepositoryId());
      if (item.getPropertyValue("name") != null) {
        node.setLabel((String)item.getPropertyValue("name"));
      }
      nodes.add(node);
    }
    return nodes;
  }

  public List getRootNodes(String pPath) throws TreeException {
    try {
      return repositoryItemsToNodes(pPath, getRootRepositoryItemNodes());
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
  }

  public List getChildrenForFakeNode(String pPath) throws TreeException {
    return new ArrayList();
  }

  public List getChildren(String pPath) throws TreeException {
    TreeNode node = createNode(pPath);
    if (node.getType().equals(TreeNode.sFakeNodeType)) {
      return getChildrenForFakeNode(pPath);
    }
    try {
      return repositoryItemsToNodes(pPath, getChildItems(mRepository.getItem(node.getId(), node.getType())));
    } catch (RepositoryException e) {
      throw new TreeException(e);
    }
  }
}
