// Stand-in for the host platform's TreeNode: a node of a tree view at a path of "/type:id" segments.
package atg.web.tree;

import atg.web.tree.repository.RepositoryTreeDefinition;

public class TreeNode {

  public static String sFakeNodeType = "fakeNode";

  String mPath;
  String mId;
  String mType;
  String mLabel;
  String mToolTipText;
  boolean mIsBucket;
  RepositoryTreeDefinition mTreeDef;

  public TreeNode(String pPath, String pId, String pType, String pLabel, RepositoryTreeDefinition pTreeDef) {
    mPath = pPath;
    mId = pId;
    mType = pType;
    mLabel = pLabel;
    mTreeDef = pTreeDef;
  }

  public String getPath() {
    return mPath;
  }

  public String getId() {
    return mId;
  }

  public String getType() {
    return mType;
  }

  public RepositoryTreeDefinition getTreeDef() {
    return mTreeDef;
  }

  public void setLabel(String pLabel) {
    mLabel = pLabel;
  }

  public String getLabel() {
    return mLabel;
  }

  public void setToolTipText(String pToolTipText) {
    mToolTipText = pToolTipText;
  }

  public String getToolTipText() {
    return mToolTipText;
  }

  /** A bucket groups the children of a node that has too many to show at once. */
  public void setIsBucket(boolean pIsBucket) {
    mIsBucket = pIsBucket;
  }

  public boolean getIsBucket() {
    return mIsBucket;
  }
}
