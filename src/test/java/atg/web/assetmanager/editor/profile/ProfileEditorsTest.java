/*
 * Tests for the user, organization, role folder, global role and organizational role editors. They
 * create items through the base class's add helpers and then read the stored profile items back to
 * check the results. Tests that expect a refusal call handleAddItem or handleUpdateItem directly,
 * because add() asserts success. They then check the form exceptions and confirm that the
 * repository is unchanged, using userCount(), a query count or a reread property. The small
 * helpers at the top resolve a parentless user editor, count users, take the first error message
 * and gather a user's role ids.
 */
package atg.web.assetmanager.editor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.repository.RepositoryItem;
import atg.userdirectory.Organization;
import atg.web.PersonalizationTestCase;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/** The profile editors, each posted as a form. */
public class ProfileEditorsTest extends PersonalizationTestCase {

  UserFormHandler userEditor() {
    // A user editor with neither a parent id nor a parent type.
    return (UserFormHandler)profileEditor("UserFormHandler", null, null);
  }

  int userCount() throws Exception {
    // Counts every stored user through the "ALL" query, so the tests can show that refused adds
    // stored nothing.
    return profiles().executeQuery("user", "ALL").size();
  }

  String firstError(TreeAssetRepositoryFormHandler pHandler) {
    // Message of the first form exception; throws if the handler recorded none.
    return ((DropletException)pHandler.getFormExceptions().get(0)).getMessage();
  }

  Set roleIds(RepositoryItem pUser) {
    Set ids = new HashSet();
    // Gathers the role ids into a set, so comparisons ignore order and see only which roles are
    // held.
    for (Iterator roles = ((Collection)pUser.getPropertyValue("roles")).iterator(); roles.hasNext();) {
      ids.add(((RepositoryItem)roles.next()).getRepositoryId());
    }
    return ids;
  }

  //-------------------------------------
  // Create a user

  @Test
  public void addUserTrimsLoginSetsPasswordAndGivesOrganizationAndRoles() throws Exception {
    String org = addOrganization("Acme", null);
    String role = addGlobalRole("Buyer", null);
    UserFormHandler users = userEditor();
    // The password and its confirmation are handler properties, not entries of the value map.
    users.setChangedPassword("secret");
    users.setConfirmPassword("secret");
    // The login is posted with spaces around it, and the stored login checked below is "alice",
    // trimmed.
    String id = add(users, "LOGIN", " alice ", "PARENTORGANIZATION", ref(org), "ROLES", list("role", role));

    RepositoryItem alice = profile(id, "user");
    assertEquals("alice", alice.getPropertyValue("login"));
    assertEquals("secret", alice.getPropertyValue("password"));
    assertEquals(org, ((RepositoryItem)alice.getPropertyValue("parentOrganization")).getRepositoryId());
    assertEquals(Collections.singleton(role), roleIds(alice));
    // Looking the user up by login through the profile tools gives the very same item instance
    // that was read by id.
    assertSame(alice, users.getProfileTools().getItem("alice", null));
  }

  @Test
  public void userAddedFromAnOrganizationsMembersLinkJoinsIt() throws Exception {
    String org = addOrganization("Acme", null);
    UserFormHandler users = (UserFormHandler)profileEditor("UserFormHandler", org, "organization");
    // With the organization as parent and "members" as the link property, the new user joins that
    // organization even though no PARENTORGANIZATION was posted.
    users.setParentLinkPropertyName("members");
    String id = add(users, "LOGIN", "bob");
    assertEquals(org, ((RepositoryItem)profile(id, "user").getPropertyValue("parentOrganization")).getRepositoryId());
  }

  @Test
  public void addUserRefusesATakenLoginADifferentConfirmationAndAMissingLogin() throws Exception {
    addUser("alice", addOrganization("Acme", null));
    // Counted before the refused adds, and compared again at the end to show that none of them
    // stored a user.
    int users = userCount();

    UserFormHandler taken = userEditor();
    // Posted by hand rather than through add(), which would fail the test on the expected error.
    taken.getValue().put("LOGIN", "alice");
    taken.handleAddItem(request(), mResponse);
    DropletFormException error = (DropletFormException)taken.getFormExceptions().get(0);
    assertEquals(AssetManagerResources.format("userFormHandler.error.userAlreadyExists"), error.getMessage());
    assertEquals("userFormHandler.error.userAlreadyExists", error.getErrorCode());
    // The error is bound to the lowercase "login" property path even though the value was posted
    // under "LOGIN".
    assertEquals(PROFILE_EDITORS + "UserFormHandler.value.login", error.getPropertyPath());

    UserFormHandler mismatch = userEditor();
    mismatch.getValue().put("LOGIN", "bob");
    mismatch.setChangedPassword("secret");
    mismatch.setConfirmPassword("secrets");
    mismatch.handleAddItem(request(), mResponse);
    // This message is a literal text, not a resource key formatted through AssetManagerResources.
    assertEquals("The password and its confirmation differ.", firstError(mismatch));

    UserFormHandler noLogin = userEditor();
    // An empty value map means no login was given; the error still points at the login property.
    noLogin.handleAddItem(request(), mResponse);
    assertEquals(PROFILE_EDITORS + "UserFormHandler.value.login",
                 ((DropletFormException)noLogin.getFormExceptions().get(0)).getPropertyPath());

    assertEquals(users, userCount());
  }

  //-------------------------------------
  // Edit a user

  @Test
  public void updateUserMovesOrganizationAndReplacesRoles() throws Exception {
    String acme = addOrganization("Acme", null);
    String globex = addOrganization("Globex", null);
    String buyer = addGlobalRole("Buyer", null);
    String seller = addGlobalRole("Seller", null);
    UserFormHandler add = userEditor();
    String id = add(add, "LOGIN", "alice", "PARENTORGANIZATION", ref(acme), "ROLES", list("role", buyer));

    UserFormHandler users = userEditor();
    // Setting the repository id turns the post into an edit of that existing user.
    users.setRepositoryId(id);
    // Alice's own login is posted again and, as the assertion on getFormError shows, it raises no
    // "already exists" error.
    users.getValue().put("LOGIN", "alice");
    users.getValue().put("PARENTORGANIZATION", ref(globex));
    users.getValue().put("ROLES", list("role", seller));
    users.handleUpdateItem(request(), mResponse);

    assertFalse(users.getFormError());
    RepositoryItem alice = profile(id, "user");
    assertEquals(globex, ((RepositoryItem)alice.getPropertyValue("parentOrganization")).getRepositoryId());
    // The roles are replaced, not merged, so only Seller remains and Buyer is gone.
    assertEquals(Collections.singleton(seller), roleIds(alice));
  }

  @Test
  public void updateUserRefusesAnotherUsersLogin() throws Exception {
    String org = addOrganization("Acme", null);
    addUser("alice", org);
    String bob = addUser("bob", org);
    UserFormHandler users = userEditor();
    users.setRepositoryId(bob);
    users.getValue().put("LOGIN", "alice");
    users.handleUpdateItem(request(), mResponse);
    assertEquals("userFormHandler.error.userAlreadyExists", ((DropletFormException)users.getFormExceptions().get(0)).getErrorCode());
    // Because the update was refused, bob keeps his own login.
    assertEquals("bob", profile(bob, "user").getPropertyValue("login"));
  }

  @Test
  public void aPasswordOnlyEditIsAModificationAndIsApplied() throws Exception {
    String id = addUser("alice", addOrganization("Acme", null));
    UserFormHandler users = userEditor();
    users.setRepositoryId(id);
    // Pointing the handler at a user counts as no change; only the password fields at 273–274 make
    // isModified true.
    assertFalse(users.isModified());
    users.setChangedPassword("new");
    users.setConfirmPassword("new");
    assertTrue(users.isModified());
    users.handleUpdateItem(request(), mResponse);
    assertEquals("new", profile(id, "user").getPropertyValue("password"));

    // clearForm resets both password fields, so a password set in one post does not carry over
    // into the next.
    users.clearForm();
    assertNull(users.getChangedPassword());
    assertNull(users.getConfirmPassword());
  }

  //-------------------------------------
  // Organizations

  @Test
  public void addOrganizationUnderItsParentOrTheRootWithItsMembers() throws Exception {
    String acme = addOrganization("Acme", null);
    String alice = addUser("alice", acme);
    OrganizationFormHandler organizations = (OrganizationFormHandler)profileEditor("OrganizationFormHandler", acme, "organization");
    // Alice starts in Acme, and listing her under MEMBERS of the new Sales organization moves her
    // into Sales.
    String sales = add(organizations, "NAME", "Sales", "MEMBERS", list("user", alice));

    Organization salesOrg = organizations.getOrganization();
    assertEquals(acme, salesOrg.getParentOrganization().getPrimaryKey());
    assertEquals(sales, ((RepositoryItem)profile(alice, "user").getPropertyValue("parentOrganization")).getRepositoryId());
    // Acme was added with no parent, so it sits directly under the user directory's root
    // organization.
    assertEquals(organizations.getUserDirectory().getRootOrganization().getPrimaryKey(),
                 organizations.getUserDirectory().findOrganizationByPrimaryKey(acme).getParentOrganization().getPrimaryKey());
  }

  @Test
  public void updateOrganizationReplacesMembersAndListsOrganizationsThenUsers() throws Exception {
    String acme = addOrganization("Acme", null);
    addOrganization("Zeta", acme);
    addOrganization("Beta", acme);
    String u1 = addUser("carol", acme);
    String u2 = addUser("bob", acme);
    String u3 = addUser("alice", null);

    OrganizationFormHandler organizations = (OrganizationFormHandler)post(PROFILE_EDITORS + "OrganizationFormHandler");
    organizations.setRepositoryId(acme);
    // Members are replaced: carol is left out and loses her organization, while alice, who had
    // none, joins Acme.
    organizations.getValue().put("MEMBERS", list("user", u2, u3));
    organizations.handleUpdateItem(request(), mResponse);

    assertNull(profile(u1, "user").getPropertyValue("parentOrganization"));
    // Child organizations come before users, each group in name order: Zeta was added before Beta
    // but is listed after it.
    assertEquals("[Beta, Zeta, alice, bob]", organizations.getAllMembers().toString());
    assertEquals(4, organizations.getAllMembersCount());
  }

  //-------------------------------------
  // Role folders and global roles

  @Test
  public void addRoleFolderUnderTheChosenFolderOrTheRootFolder() throws Exception {
    String top = addRoleFolder("Sales", null);
    String sub = addRoleFolder("Europe", top);
    RepositoryItem topFolder = profile(top, "roleFolder");
    assertEquals("Sales", topFolder.getPropertyValue("name"));
    // A folder added with no parent is placed under the folder with id rootRoleFolder.
    assertEquals("rootRoleFolder", ((RepositoryItem)topFolder.getPropertyValue("parentFolder")).getRepositoryId());
    // assertSame shows that the subfolder's parent is the same item instance as the folder read by
    // id.
    assertSame(topFolder, profile(sub, "roleFolder").getPropertyValue("parentFolder"));
  }

  @Test
  public void addGlobalRoleInItsFolderFilledInFromTheForm() throws Exception {
    String folder = addRoleFolder("Sales", null);
    GlobalRoleFormHandler roles = (GlobalRoleFormHandler)profileEditor("GlobalRoleFormHandler", folder, "roleFolder");
    String id = add(roles, "NAME", "Buyer", "DESCRIPTION", "Buys things");
    // After the add, the handler's role object carries the id of the new item.
    assertEquals(id, roles.getRole().getPrimaryKey());
    RepositoryItem role = profile(id, "role");
    assertEquals(folder, ((RepositoryItem)role.getPropertyValue("parentFolder")).getRepositoryId());
    assertEquals("Buys things", role.getPropertyValue("description"));
  }

  //-------------------------------------
  // Organizational roles

  @Test
  public void addOrganizationalRoleInTheOrganizationOrTheUsersOrganization() throws Exception {
    String acme = addOrganization("Acme", null);
    String id = addOrganizationalRole("manager", acme);
    Organization org = ((OrganizationFormHandler)post(PROFILE_EDITORS + "OrganizationFormHandler")).getUserDirectory()
      .findOrganizationByPrimaryKey(acme);
    // The new role can be found on the organization by its function.
    assertEquals(id, org.getRelativeRole("manager").getPrimaryKey());
    assertEquals("manager role", profile(id, "organizationalRole").getPropertyValue("name"));

    String alice = addUser("alice", acme);
    // When a user is the parent, the role is created in that user's organization, Acme.
    String viaUser = add(profileEditor("OrganizationalRoleFormHandler", alice, "user"), "NAME", "Clerk", "FUNCTION", "clerk");
    assertEquals(viaUser, org.getRelativeRole("clerk").getPrimaryKey());
  }

  @Test
  public void addOrganizationalRoleRefusesATakenFunctionMissingValuesAndAUserWithoutOrganization() throws Exception {
    String acme = addOrganization("Acme", null);
    addOrganizationalRole("manager", acme);

    // The function "manager" is already taken in Acme by the role added at 364.
    TreeAssetRepositoryFormHandler taken = profileEditor("OrganizationalRoleFormHandler", acme, "organization");
    taken.getValue().put("NAME", "Boss");
    taken.getValue().put("FUNCTION", "manager");
    taken.handleAddItem(request(), mResponse);
    assertEquals(AssetManagerResources.format("organizationalRoleFormHandler.error.functionAlreadyExists"), firstError(taken));

    TreeAssetRepositoryFormHandler missing = profileEditor("OrganizationalRoleFormHandler", acme, "organization");
    missing.handleAddItem(request(), mResponse);
    // Neither NAME nor FUNCTION was posted, and each missing value gives an error of its own, two
    // in all.
    assertEquals(2, missing.getFormExceptions().size());

    String loner = addUser("loner", null);
    TreeAssetRepositoryFormHandler noOrg = profileEditor("OrganizationalRoleFormHandler", loner, "user");
    noOrg.getValue().put("NAME", "Clerk");
    noOrg.getValue().put("FUNCTION", "clerk");
    // The user was added with no organization, so there is no organization to hold the role.
    noOrg.handleAddItem(request(), mResponse);
    assertEquals(AssetManagerResources.format("organizationalRoleFormHandler.error.parentOrgOfUserRequired"), firstError(noOrg));

    // Of all the attempts, only the manager role from 364 was stored.
    assertEquals(1, profiles().executeQuery("organizationalRole", "ALL").size());
  }

  @Test
  public void updateOrganizationalRoleKeepsItsFunction() throws Exception {
    String id = addOrganizationalRole("manager", addOrganization("Acme", null));
    TreeAssetRepositoryFormHandler same = (TreeAssetRepositoryFormHandler)post(PROFILE_EDITORS + "OrganizationalRoleFormHandler");
    same.setRepositoryId(id);
    same.getValue().put("NAME", "Head");
    // Posting the unchanged function along with a new name is accepted.
    same.getValue().put("FUNCTION", "manager");
    same.handleUpdateItem(request(), mResponse);
    assertFalse(same.getFormError());
    assertEquals("Head", profile(id, "organizationalRole").getPropertyValue("name"));

    TreeAssetRepositoryFormHandler changed = (TreeAssetRepositoryFormHandler)post(PROFILE_EDITORS + "OrganizationalRoleFormHandler");
    changed.setRepositoryId(id);
    // Changing the function of an existing role is refused, and the stored function stays
    // "manager".
    changed.getValue().put("FUNCTION", "boss");
    changed.handleUpdateItem(request(), mResponse);
    assertEquals(AssetManagerResources.format("organizationalRoleFormHandler.error.cannotChangeFunction"), firstError(changed));
    assertEquals("manager", profile(id, "organizationalRole").getPropertyValue("function"));
  }
}
