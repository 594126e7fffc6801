// Stand-in for the host platform's BucketingTreeImpl: gives the tree view the nodes of its tree
// definition that its filter accepts.
package atg.web.tree;

import atg.web.tree.repository.RepositoryTreeDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BucketingTreeImpl {

  RepositoryTreeDefinition mTreeDefinition;
  TreeNodeFilter mTreeNodeFilter;

  public void setTreeDefinition(RepositoryTreeDefinition pTreeDefinition) {
    mTreeDefinition = pTreeDefinition;
  }

  public void setTreeNodeFilter(TreeNodeFilter pTreeNodeFilter) {
    mTreeNodeFilter = pTreeNodeFilter;
  }

  public List getRootNodes() throws TreeException {
    return accepted(mTreeDefinition.getRootNodes(""));
  }

  /**
   * Unlike the platform's BucketingTreeImpl, this stub never groups children into bucket nodes; it
   * returns every child that the filter accepts.
   */
  public List getChildren(TreeNode pNode) throws TreeException {
    return accepted(mTreeDefinition.getChildren(pNode.getPath()));
  }

  List accepted(List pNodes) {
    List accepted = new ArrayList();
    for (Iterator nodes = pNodes.iterator(); nodes.hasNext();) {
      TreeNode node = (TreeNode)nodes.next();
      if (mTreeNodeFilter == null || mTreeNodeFilter.accept(node)) {
        accepted.add(node);
      }
    }
    return accepted;
  }
}
