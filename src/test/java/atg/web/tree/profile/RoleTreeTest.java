/*
 * Tests for the role tree: its browsing, its picker filter and its delete and move operations. The
 * tree, its definition and its filter are Nucleus components resolved by path. filter() configures
 * the shared TreeState with the checkable types and the AssetEditor with the edited item's asset
 * URI before resolving the filter, so the filter is read with those settings in place. accepts()
 * builds a node from a path of the form "/type:id" and asks the filter about it. The move and
 * delete checks call the definition with repository items directly and compare refusal messages
 * with the formatted resource text.
 */
package atg.web.tree.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.repository.RepositoryItem;
import atg.web.PersonalizationTestCase;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.editor.AssetEditor;
import atg.web.tree.CannotLinkNodeToItselfException;
import atg.web.tree.TreeException;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** The role tree, its picker filter, delete and move. */
public class RoleTreeTest extends PersonalizationTestCase {

  RoleTree tree() {
    return (RoleTree)mNucleus.resolveName("/atg/web/tree/profile/RoleTree");
  }

  RoleTreeDefinition definition() {
    return (RoleTreeDefinition)mNucleus.resolveName("/atg/web/tree/profile/RoleTreeDefinition");
  }

  RoleTreeNodeFilter filter(String pEditedType, String pEditedId, String... pCheckableTypes) {
    ((TreeState)mNucleus.resolveName("/atg/web/tree/TreeState")).setCheckableTypes(Arrays.asList(pCheckableTypes));
    ((AssetEditor)mNucleus.resolveName("/atg/web/assetmanager/editor/AssetEditor")).getAssetContext()
      .setAssetURI(pEditedId == null ? null : "atgasset:/ProfileAdapterRepository/" + pEditedType + "/" + pEditedId);
    return (RoleTreeNodeFilter)mNucleus.resolveName("/atg/web/tree/profile/RoleTreeNodeFilter");
  }

  boolean accepts(RoleTreeNodeFilter pFilter, String pType, String pId) {
    // A node path looks like "/organization:" plus the organization's id.
    return pFilter.accept(definition().createNode("/" + pType + ":" + pId));
  }

  List labels(List pNodes) {
    List labels = new ArrayList();
    for (Iterator nodes = pNodes.iterator(); nodes.hasNext();) {
      labels.add(((TreeNode)nodes.next()).getLabel());
    }
    return labels;
  }

  void assertRefused(String pKey, TreeException pException) {
    // A refusal is recognized by its message, formatted from the given resource key.
    assertEquals(AssetManagerResources.format(pKey), pException.getMessage());
  }

  //-------------------------------------
  // Browse

  @Test
  public void browseShowsRootFoldersThenRootItemsThenChildren() throws Exception {
    RoleTree tree = tree();
    List roots = tree.getRootNodes();
    assertEquals(Arrays.asList("Global Roles", "Organizations and Roles"), labels(roots));
    // The first child of the first root is the root role folder, and the first child of the second
    // root is the root organization.
    TreeNode rootFolder = (TreeNode)tree.getChildren((TreeNode)roots.get(0)).get(0);
    TreeNode rootOrg = (TreeNode)tree.getChildren((TreeNode)roots.get(1)).get(0);
    assertEquals("roleFolder", rootFolder.getType());
    assertEquals("organization", rootOrg.getType());

    String folder = addRoleFolder("Sales", null);
    String role = addGlobalRole("Buyer", folder);
    String acme = addOrganization("Acme", null);
    String manager = addOrganizationalRole("manager", acme);
    // Only the Sales folder appears under the root folder; the Buyer role sits one level lower,
    // inside Sales.
    assertEquals(Collections.singletonList("Sales"), labels(tree.getChildren(rootFolder)));
    assertEquals(Collections.singletonList("Acme"), labels(tree.getChildren(rootOrg)));
    TreeNode acmeNode = (TreeNode)tree.getChildren(rootOrg).get(0);
    assertEquals(Collections.singletonList("manager role"), labels(tree.getChildren(acmeNode)));

    RoleTreeDefinition definition = definition();
    // An organizational role's family path is its organization's node path followed by
    // "/organizationalRole:" and the role's id.
    assertEquals(Collections.singletonList(acmeNode.getPath() + "/organizationalRole:" + manager),
                 definition.getFamilyTreePaths(profile(manager, "organizationalRole")));
    assertEquals(Collections.singletonList(rootFolder.getPath() + "/roleFolder:" + folder + "/role:" + role),
                 definition.getFamilyTreePaths(profile(role, "role")));
  }

  //-------------------------------------
  // Pick

  @Test
  public void pickLeavesOutTypesThatCannotBeCheckedOrHoldOne() throws Exception {
    String acme = addOrganization("Acme", null);
    String folder = addRoleFolder("Sales", null);
    RoleTreeNodeFilter roles = filter(null, null, "organizationalRole");
    // When organizational roles are picked, role folders are hidden, since they hold none, while
    // organizations are shown.
    assertFalse(accepts(roles, "roleFolder", folder));
    assertTrue(accepts(roles, "organization", acme));

    RoleTreeNodeFilter folders = filter(null, null, "roleFolder");
    // When role folders are picked, organizations and organizational roles are both hidden.
    assertFalse(accepts(folders, "organization", acme));
    assertFalse(accepts(folders, "organizationalRole", addOrganizationalRole("manager", acme)));
    assertTrue(accepts(folders, "roleFolder", folder));
  }

  @Test
  public void pickShowsOnlyTheEditedEntityAndItsAncestorOrganizations() throws Exception {
    String acme = addOrganization("Acme", null);
    String sales = addOrganization("Sales", acme);
    String other = addOrganization("Other", null);
    String alice = addUser("alice", sales);
    // The root organization's id, used to show that the edited organization's ancestors stay
    // visible.
    String root = (String)definition().getUserDirectory("ProfileAdapterRepository").getRootOrganization().getPrimaryKey();

    RoleTreeNodeFilter forAcme = filter("organization", acme, "organizationalRole");
    assertTrue(accepts(forAcme, "organization", acme));
    assertTrue(accepts(forAcme, "organization", root));
    // Acme's suborganization Sales is hidden until setEnabledSubOrgRoles(true) is called; Other is
    // hidden either way.
    assertFalse(accepts(forAcme, "organization", sales));
    assertFalse(accepts(forAcme, "organization", other));
    forAcme.setEnabledSubOrgRoles(true);
    assertTrue(accepts(forAcme, "organization", sales));
    assertFalse(accepts(forAcme, "organization", other));
    assertTrue(accepts(filter("organization", root, "organizationalRole"), "organization", sales));

    RoleTreeNodeFilter forAlice = filter("user", alice, "organizationalRole");
    // For a user, the user's organization Sales and its ancestor Acme are shown, but Other is not.
    assertTrue(accepts(forAlice, "organization", sales));
    assertTrue(accepts(forAlice, "organization", acme));
    assertFalse(accepts(forAlice, "organization", other));

    // When organizations themselves are checkable, an organization unrelated to the edited user is
    // shown too.
    assertTrue(accepts(filter("user", alice, "organization"), "organization", other));
  }

  @Test
  public void pickWithoutAncestorRolesLeavesOutRolesOfAncestorOrganizations() throws Exception {
    String acme = addOrganization("Acme", null);
    String sales = addOrganization("Sales", acme);
    String acmeRole = addOrganizationalRole("manager", acme);
    String salesRole = addOrganizationalRole("clerk", sales);
    RoleTreeNodeFilter forSales = filter("organization", sales, "organizationalRole");
    // Roles of ancestor organizations are shown by default and are hidden only after
    // setEnabledAncOrgRoles(false).
    assertTrue(accepts(forSales, "organizationalRole", acmeRole));
    forSales.setEnabledAncOrgRoles(false);
    assertFalse(accepts(forSales, "organizationalRole", acmeRole));
    assertTrue(accepts(forSales, "organizationalRole", salesRole));
  }

  //-------------------------------------
  // Delete

  @Test
  public void deleteRemovesRolesFoldersAndOrganizationsButNotTheRoots() throws Exception {
    RoleTreeDefinition definition = definition();
    String folder = addRoleFolder("Sales", null);
    String role = addGlobalRole("Buyer", folder);
    RepositoryItem sales = profile(addOrganization("Sales", addOrganization("Acme", null)), "organization");

    // The role is deleted first, then its folder, then the Sales organization.
    definition.deleteItem(profile(role, "role"));
    definition.deleteItem(profile(folder, "roleFolder"));
    definition.deleteItem(sales);
    assertNull(profile(role, "role"));
    assertNull(profile(folder, "roleFolder"));
    assertNull(profile(sales.getRepositoryId(), "organization"));
    // The deleted organization's item, still held here, also has its parent organization cleared.
    assertNull(sales.getPropertyValue("parentOrganization"));

    try {
      // Trying to delete the root folder or the root organization throws a TreeException with the
      // matching message.
      definition.deleteItem(profile("rootRoleFolder", "roleFolder"));
      fail();
    } catch (TreeException e) {
      assertRefused("roleTreeDefinition.error.cannotDeleteRootRoleFolder", e);
    }
    try {
      definition.deleteItem(profile("rootOrganization", "organization"));
      fail();
    } catch (TreeException e) {
      assertRefused("roleTreeDefinition.error.cannotDeleteRootOrganization", e);
    }
  }

  //-------------------------------------
  // Move

  @Test
  public void moveAndLinkOrganizationsAndFoldersButNotRoles() throws Exception {
    RoleTreeDefinition definition = definition();
    RepositoryItem acme = profile(addOrganization("Acme", null), "organization");
    RepositoryItem other = profile(addOrganization("Other", null), "organization");
    RepositoryItem sales = profile(addOrganization("Sales", acme.getRepositoryId()), "organization");

    // moveItem takes the item, its current parent and its new parent, so Sales moves from Acme to
    // Other.
    definition.moveItem(sales, acme, other);
    assertEquals(other, sales.getPropertyValue("parentOrganization"));
    // linkItem gives Sales Acme as its parent once more.
    definition.linkItem(sales, acme);
    assertEquals(acme, sales.getPropertyValue("parentOrganization"));
    try {
      // Moving an item onto itself throws CannotLinkNodeToItselfException, and the stored item
      // stays equal to the one held here.
      definition.moveItem(acme, null, acme);
      fail();
    } catch (CannotLinkNodeToItselfException e) {
      assertEquals(acme, profile(acme.getRepositoryId(), "organization"));
    }

    RepositoryItem folder = profile(addRoleFolder("Sales", null), "roleFolder");
    RepositoryItem target = profile(addRoleFolder("Europe", null), "roleFolder");
    // A folder can be moved with a null current parent given.
    definition.moveItem(folder, null, target);
    assertEquals(target, folder.getPropertyValue("parentFolder"));

    RepositoryItem role = profile(addGlobalRole("Buyer", folder.getRepositoryId()), "role");
    RepositoryItem manager = profile(addOrganizationalRole("manager", acme.getRepositoryId()), "organizationalRole");
    try {
      // Global roles and organizational roles cannot be moved, and global roles cannot be cloned;
      // each attempt is refused with its own message.
      definition.moveItem(role, folder, target);
      fail();
    } catch (TreeException e) {
      assertRefused("roleTreeDefinition.error.globalRoleHierarchyCannotMove", e);
    }
    try {
      definition.moveItem(manager, acme, other);
      fail();
    } catch (TreeException e) {
      assertRefused("roleTreeDefinition.error.organizationalRolesCannotMove", e);
    }
    try {
      definition.cloneItem(role, target);
      fail();
    } catch (TreeException e) {
      assertRefused("roleTreeDefinition.error.cloneNotAllowed", e);
    }
    // The only type that can be parent to an organizational role is organization.
    assertEquals(Collections.singletonList("organization"), definition.getParentTypesForType("organizationalRole"));
  }
}
