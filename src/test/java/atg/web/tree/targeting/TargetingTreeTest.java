/*
 * Checks how the targeting tree definition reports parents, hidden child properties, child type
 * names and root nodes, how it refuses to delete folders that hold anything, and how the node
 * filter labels targeting files and accepts or rejects them by profile repository. Each helper
 * resolves its component by path when called. Items are made through the inherited file helper,
 * which takes a type, a name, a parent id or null, and optional property name and value pairs, and
 * returns the new item's id.
 */
package atg.web.tree.targeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.web.PersonalizationTestCase;
import atg.web.WebUIResources;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeNode;

import java.util.Collections;

import org.junit.Test;

/** The targeting tree's definition and filter, as the tree view asks them. */
public class TargetingTreeTest extends PersonalizationTestCase {

  /**
   * Component path of the profile repository the filter accepts below; a targeter naming another
   * path is rejected unless its node is a bucket.
   */
  static final String PROFILES = "/atg/userprofiling/ProfileAdapterRepository";

  TargetingTreeDefinition definition() {
    return (TargetingTreeDefinition)mNucleus.resolveName("/atg/web/tree/targeting/TargetingTreeDefinition");
  }

  TargetingTreeNodeFilter filter() {
    return (TargetingTreeNodeFilter)mNucleus.resolveName("/atg/web/tree/targeting/TargetingTreeNodeFilter");
  }

  /**
   * Gives null for an id with no item of that type, which the delete test relies on to see that a
   * folder is gone.
   */
  RepositoryItem item(String pId, String pType) throws Exception {
    return ((Repository)mNucleus.resolveName("/atg/targeting/TargetingFileRepository")).getItem(pId, pType);
  }

  String folder(String pName, String pParentId) throws Exception {
    return file("fileFolder", pName, pParentId);
  }

  /**
   * Builds the path the definition parses into a node: the type, a colon, then the id, after a
   * leading slash.
   */
  TreeNode node(String pType, String pId) {
    return definition().createNode("/" + pType + ":" + pId);
  }

  //-------------------------------------
  // Browse and delete

  @Test
  public void browseGivesParentsHiddenLinksAndChildTypeNames() throws Exception {
    TargetingTreeDefinition definition = definition();
    String root = folder("targeting", null);
    String home = folder("home", root);
    String homeTargeter = file("targetingFile", "Home.properties", home);
    String loose = file("targetingFile", "Loose.properties", null);

    // A folder or file with no parent gives an empty list, not null.
    assertTrue(definition.getParents(item(root, "fileFolder")).isEmpty());
    assertTrue(definition.getParents(item(loose, "targetingFile")).isEmpty());
    assertEquals(Collections.singletonList(item(home, "fileFolder")), definition.getParents(item(homeTargeter, "targetingFile")));
    // Folders hide their textFiles children, while files have no hidden child properties and give
    // null rather than an empty array.
    assertArrayEquals(new String[] { "textFiles" }, definition.getHiddenChildPropertyNames("fileFolder"));
    assertNull(definition.getHiddenChildPropertyNames("targetingFile"));
    assertEquals("Targeting File", definition.getDisplayNameForChildType("targetingFiles"));
  }

  @Test
  public void onlyAnEmptyFolderCanBeDeleted() throws Exception {
    TargetingTreeDefinition definition = definition();
    String withTargeter = folder("a", null);
    file("targetingFile", "Home.properties", withTargeter);
    String withHiddenFile = folder("b", null);
    file("textFile", "notes.txt", withHiddenFile);
    // One folder holds a visible targeter and the other only a hidden text file; both must be
    // refused, so hidden children still count as contents.
    String[] full = { withTargeter, withHiddenFile };
    for (int i = 0; i < full.length; i++) {
      try {
        definition.deleteItem(item(full[i], "fileFolder"));
        fail();
      } catch (CannotDeleteNonEmptyContainerException e) {
        assertEquals(WebUIResources.format("tree.message.errorCannotDeleteNonEmptyFolder"), e.getMessage());
      }
    }
    String empty = folder("c", null);
    definition.deleteItem(item(empty, "fileFolder"));
    assertNull(item(empty, "fileFolder"));
    // Only the two refused folders, both parentless, are left as roots after the empty one is
    // deleted.
    assertEquals(2, definition.getRootNodes("").size());
  }

  //-------------------------------------
  // Filter

  @Test
  public void filterLabelsTargetersAndAcceptsThoseOfItsProfileRepository() throws Exception {
    // The pairs after the parent argument set the targeter's content repository, profile
    // repository and profile view.
    String home = file("targetingFile", "Home.properties", null, "repository", "/atg/content/ContentRepository",
                       "profileRepository", PROFILES, "profileRepositoryViewName", "user");
    TreeNode homeNode = node("targetingFile", home);
    assertTrue(filter().accept(homeNode));
    // The label is the file name without its .properties extension.
    assertEquals("Home", homeNode.getLabel());
    // The tooltip joins the content repository, profile repository and profile type with
    // semicolons, giving each repository by its short name.
    assertEquals("Content: ContentRepository; Profiles: ProfileAdapterRepository; Profile type: user", homeNode.getToolTipText());

    TreeNode elsewhere = node("targetingFile", file("targetingFile", "Other.properties", null, "profileRepository", "/atg/other/Profiles"));
    assertFalse(filter().accept(elsewhere));
    // With no content repository set, that part is left out, and the unmatched profile path is
    // shown as it was given.
    assertEquals("Profiles: /atg/other/Profiles; Profile type: user", elsewhere.getToolTipText());
    // A bucket node is accepted whatever its profile repository.
    elsewhere.setIsBucket(true);
    assertTrue(filter().accept(elsewhere));
    assertTrue(filter().accept(node("fileFolder", folder("home", null))));
  }

  @Test
  public void aTargeterNamingNoProfileRepositoryGetsTheDefault() throws Exception {
    // Only rules are set, so the profile repository and profile type fall back to the defaults
    // shown in the tooltip.
    TreeNode node = node("targetingFile", file("targetingFile", "Plain.properties", null, "rules", "<ruleset/>"));
    assertTrue(filter().accept(node));
    assertEquals("Profiles: ProfileAdapterRepository; Profile type: user", node.getToolTipText());
  }
}
