// Stand-in for the host platform's TreeNodeFilter.
package atg.web.tree;

public interface TreeNodeFilter {
  boolean accept(TreeNode pNode);
}
