// Stand-in for the host platform's TreeNodeFactory: fake nodes, which stand for no item.
package atg.web.tree;

import atg.web.tree.repository.RepositoryTreeDefinition;

public class TreeNodeFactory {
  public TreeNode createFakeNode(String pLabel, String pId, RepositoryTreeDefinition pTreeDef) {
    return new TreeNode("/" + TreeNode.sFakeNodeType + ":" + pId, pId, TreeNode.sFakeNodeType, pLabel, pTreeDef);
  }
}
