/*
 * Base class for the JUnit tests that drive the asset manager's profile editors as posted forms.
 * Before each test it builds a new Nucleus from two config directories and installs a current
 * request. post() installs a fresh request before resolving each component by name, and request()
 * hands back whichever request was installed last. add() fills a handler's value map, runs
 * handleAddItem and fails the test on any form error, and the addX helpers are built on
 * profileEditor() and add(). ref() and list() build form values, file() writes targeting files
 * straight into their repository, and profiles()/profile() read back what was stored.
 */
package atg.web;

import static org.junit.Assert.assertFalse;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.servlet.RepositoryFormList;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;

/**
 * Starts Nucleus on the host's and the project's config layers, as the example does, and posts
 * the profile editors' forms, each in a request of its own.
 */
public abstract class PersonalizationTestCase {

  /**
   * Handler component names are appended to this prefix, as in "UserFormHandler".
   */
  protected static final String PROFILE_EDITORS = "/atg/web/assetmanager/editor/profile/";

  protected Nucleus mNucleus;
  /**
   * One response is reused for every handler call in a test, and JUnit builds a new test instance,
   * and so a new response, for each test method.
   */
  protected DynamoHttpServletResponse mResponse = new DynamoHttpServletResponse();

  @Before
  public void startNucleus() {
    mNucleus = new Nucleus("stubs/config", "src/main/config");
    // Installs a request up front so request() returns a usable object even before the first post.
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest());
  }

  protected DynamoHttpServletRequest request() {
    // Returns the request installed most recently, by startNucleus or by post, so a handler
    // resolved earlier is run against this newer request.
    return ServletUtil.getCurrentRequest();
  }

  /** The component of that name for a new request. */
  protected Object post(String pName) {
    // A new request is installed before each lookup, so every post resolves its name through a
    // request of its own.
    ServletUtil.setCurrentRequest(new DynamoHttpServletRequest());
    return request().resolveName(pName);
  }

  protected TreeAssetRepositoryFormHandler profileEditor(String pHandler, String pParentId, String pParentType) {
    TreeAssetRepositoryFormHandler handler = (TreeAssetRepositoryFormHandler)post(PROFILE_EDITORS + pHandler);
    // A null id and a null type, as addUser passes, leave the new item with no parent.
    handler.setParentRepositoryId(pParentId);
    handler.setParentItemDescriptorName(pParentType);
    return handler;
  }

  /** Adds the item of a profile editor with the values given as name, value pairs. */
  protected String add(TreeAssetRepositoryFormHandler pHandler, Object... pValues) throws Exception {
    // Reads the values two at a time, so ("NAME", "Acme") puts NAME→Acme; an odd count throws
    // ArrayIndexOutOfBoundsException at pValues[i + 1].
    for (int i = 0; i < pValues.length; i += 2) {
      pHandler.getValue().put(pValues[i], pValues[i + 1]);
    }
    pHandler.handleAddItem(request(), mResponse);
    // Fails with the handler's form exceptions as the message, so add returns only after a
    // successful add.
    assertFalse(String.valueOf(pHandler.getFormExceptions()), pHandler.getFormError());
    return pHandler.getRepositoryId();
  }

  protected String addOrganization(String pName, String pParentId) throws Exception {
    return add(profileEditor("OrganizationFormHandler", pParentId, "organization"), "NAME", pName);
  }

  protected String addUser(String pLogin, String pOrganizationId) throws Exception {
    // A null organization id still posts a PARENTORGANIZATION entry, which ref() turns into the
    // string "null".
    return add(profileEditor("UserFormHandler", null, null), "LOGIN", pLogin, "PARENTORGANIZATION", ref(pOrganizationId));
  }

  protected String addRoleFolder(String pName, String pParentId) throws Exception {
    return add(profileEditor("RoleFolderFormHandler", pParentId, "roleFolder"), "NAME", pName);
  }

  protected String addGlobalRole(String pName, String pFolderId) throws Exception {
    return add(profileEditor("GlobalRoleFormHandler", pFolderId, "roleFolder"), "NAME", pName);
  }

  protected String addOrganizationalRole(String pFunction, String pOrganizationId) throws Exception {
    // The name comes from the function, so "manager" gives the name "manager role".
    return add(profileEditor("OrganizationalRoleFormHandler", pOrganizationId, "organization"),
               "NAME", pFunction + " role", "FUNCTION", pFunction);
  }

  /** The form value of an item-valued property. */
  protected Hashtable ref(String pId) {
    Hashtable ref = new Hashtable();
    // A null id is sent as the string "null", not as a null value: ref(null) gives
    // {REPOSITORYID="null"}.
    ref.put("REPOSITORYID", pId == null ? "null" : pId);
    return ref;
  }

  /** The form value of a multi-valued property. */
  protected RepositoryFormList list(String pType, String... pIds) {
    // The list is bound to the profile repository and the given item type, and the ids are added
    // as plain strings.
    RepositoryFormList list = new RepositoryFormList(profiles(), pType);
    list.addAll(Arrays.asList(pIds));
    return list;
  }

  /** An item of the targeting file repository, with the properties given as name, value pairs. */
  protected String file(String pType, String pFilename, String pFolderId, String... pProperties) throws Exception {
    Repository files = (Repository)mNucleus.resolveName("/atg/targeting/TargetingFileRepository");
    StringBuilder content = new StringBuilder();
    // Builds properties text with one line per pair, so ("rules", RULES) adds "rules=" + RULES +
    // "\n".
    for (int i = 0; i < pProperties.length; i += 2) {
      content.append(pProperties[i]).append('=').append(pProperties[i + 1]).append('\n');
    }
    MutableRepositoryItem file = files.createItem(pType);
    file.setPropertyValue("filename", pFilename);
    file.setPropertyValue("content", content.toString());
    // With no folder id the file has no parent folder; otherwise it is placed in the fileFolder
    // item with that id.
    file.setPropertyValue("parentFolder", pFolderId == null ? null : files.getItem(pFolderId, "fileFolder"));
    // The item is stored directly in the repository without going through any editor, so tests can
    // give an editor a ready-made file.
    files.addItem(file);
    return file.getRepositoryId();
  }

  protected Repository profiles() {
    return (Repository)mNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
  }

  protected RepositoryItem profile(String pId, String pType) throws RepositoryException {
    return profiles().getItem(pId, pType);
  }
}
