/*
 * Tests for the content group, targeter and segment editors, which edit targeting files. Each test
 * writes a file straight into the targeting file repository with file(), points an editor at it by
 * repository id and edits the text through the editor's expression service. It then posts an
 * update and reads the stored content back as Properties through stored(), without going through
 * any editor. Some tests change the service on one resolved handler and then post the update
 * through a handler resolved in a later post, and their assertions expect that edit to be saved.
 * addSite() creates one site for the tests that need site override rules.
 */
package atg.web.assetmanager.editor.targeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.web.PersonalizationTestCase;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.expreditor.targeting.ContentTargeterExpressionContext;
import atg.web.expreditor.targeting.JspTargetingExpressionContext;
import atg.web.expreditor.targeting.SiteTargetingExpressionService;

import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Properties;

import org.junit.Test;

/** The content group, site override, targeter and segment editors. */
public class TargetingEditorsTest extends PersonalizationTestCase {

  static final String EDITORS = "/atg/web/assetmanager/editor/targeting/";
  static final String CONTENT = "/atg/content/ContentRepository";
  /**
   * RULES and OTHER_RULES are two different rule sets, so a rule set that was saved can be told
   * apart from one that was merely reloaded.
   */
  static final String RULES = "<ruleset><accepts><rule op=\"eq\"><valueof target=\"featured\"/><valueof constant=\"true\"/></rule></accepts></ruleset>";
  static final String OTHER_RULES = "<ruleset><accepts><rule op=\"eq\"><valueof target=\"author\"/><valueof constant=\"Ann\"/></rule></accepts></ruleset>";

  String targetingFile(String pFilename, String... pProperties) throws Exception {
    return file("targetingFile", pFilename, null, pProperties);
  }

  TargetingFormHandler open(String pEditor, String pFileId) {
    TargetingFormHandler editor = (TargetingFormHandler)post(EDITORS + pEditor);
    // Setting the id is what loads the stored file into the editor, as the checks that follow
    // show.
    editor.setRepositoryId(pFileId);
    return editor;
  }

  /** The file's properties as stored, read from the repository in no post of an editor. */
  Properties stored(String pFileId) throws Exception {
    Repository files = (Repository)mNucleus.resolveName("/atg/targeting/TargetingFileRepository");
    Properties properties = new Properties();
    // The stored content is parsed with Properties.load, so it is read the same way the file's
    // text is written.
    properties.load(new StringReader((String)files.getItem(pFileId, "targetingFile").getPropertyValue("content")));
    return properties;
  }

  void addSite() throws Exception {
    Repository sites = (Repository)mNucleus.resolveName("/atg/multisite/SiteRepository");
    // One siteConfiguration item is enough for the editor to find sites; the siteRules tests
    // depend on whether it exists.
    MutableRepositoryItem site = sites.createItem("siteConfiguration");
    site.setPropertyValue("name", "Store");
    sites.addItem(site);
  }

  //-------------------------------------
  // Content group rules

  @Test
  public void contentGroupRulesLoadIntoTheServiceAndSaveBack() throws Exception {
    String id = targetingFile("featured.properties", "repository", CONTENT, "repositoryViewName", "article", "rules", RULES);
    ContentGroupFormHandler groups = (ContentGroupFormHandler)open("ContentGroupFormHandler", id);
    SiteTargetingExpressionService service = groups.getSiteExpressionService();
    JspTargetingExpressionContext context = service.getJspExpressionContext();
    assertEquals(CONTENT, context.getItemRepository());
    assertEquals("article", context.getItemType());
    assertEquals(RULES, service.getExpressionText());
    // The group property is taken from the target named in RULES, "featured".
    assertEquals("featured", service.getGroupPropertyToFilter());
    // A file that was just loaded counts as unmodified until the expression text is changed.
    assertFalse(groups.isModified());

    service.setExpressionText(OTHER_RULES);
    assertTrue(groups.isModified());
    ((ContentGroupFormHandler)post(EDITORS + "ContentGroupFormHandler")).handleTabChange(request(), mResponse);
    groups = (ContentGroupFormHandler)post(EDITORS + "ContentGroupFormHandler");
    groups.handleUpdateItem(request(), mResponse);
    assertEquals(OTHER_RULES, stored(id).getProperty("rules"));

    // Setting the rules to an empty text removes the "rules" key from the stored file rather than
    // storing an empty value.
    service.setExpressionText("");
    groups.handleUpdateItem(request(), mResponse);
    assertNull(stored(id).getProperty("rules"));
  }

  @Test
  public void invalidRulesGiveAFormErrorAndAreNotSaved() throws Exception {
    String id = targetingFile("featured.properties", "repository", CONTENT, "repositoryViewName", "article", "rules", RULES);
    ContentGroupFormHandler groups = (ContentGroupFormHandler)open("ContentGroupFormHandler", id);
    // An unclosed ruleset is not valid, so the update gives one error and the stored rules stay as
    // they were.
    groups.getSiteExpressionService().setExpressionText("<ruleset>");
    assertTrue(groups.isModified());
    groups.handleUpdateItem(request(), mResponse);
    assertEquals(1, groups.getFormExceptions().size());
    assertTrue(((Exception)groups.getFormExceptions().get(0)).getMessage().startsWith("The rules are not valid: "));
    assertEquals(RULES, stored(id).getProperty("rules"));
  }

  //-------------------------------------
  // Site override rules

  @Test
  public void siteRulesLoadAndSaveWhenThereAreSitesAndAnEmptyOverrideStoresNull() throws Exception {
    addSite();
    String id = targetingFile("featured.properties", "repository", CONTENT, "repositoryViewName", "article", "siteRules", RULES);
    ContentGroupFormHandler groups = (ContentGroupFormHandler)open("ContentGroupFormHandler", id);
    SiteTargetingExpressionService service = groups.getSiteExpressionService();
    assertEquals(RULES, service.getOverrideText());

    service.setOverrideText(OTHER_RULES);
    assertTrue(groups.isModified());
    groups.handleUpdateItem(request(), mResponse);
    assertEquals(OTHER_RULES, stored(id).getProperty("siteRules"));
    // While an override is set, no "siteRules^" key is stored.
    assertNull(stored(id).getProperty("siteRules^"));

    service.setOverrideText(null);
    groups.handleUpdateItem(request(), mResponse);
    assertNull(stored(id).getProperty("siteRules"));
    // Clearing the override removes "siteRules" and stores "siteRules^" with the value
    // "/Constants.null" instead.
    assertEquals("/Constants.null", stored(id).getProperty("siteRules^"));
  }

  @Test
  public void siteRulesWithoutSitesWarnOnce() throws Exception {
    String id = targetingFile("featured.properties", "repository", CONTENT, "repositoryViewName", "article", "siteRules", RULES);
    ContentGroupFormHandler groups = (ContentGroupFormHandler)open("ContentGroupFormHandler", id);
    // With no sites defined, a tab change gives exactly one "nosites" warning and does not load
    // the override text.
    groups.handleTabChange(request(), mResponse);
    assertEquals(1, groups.getFormExceptions().size());
    assertEquals(AssetManagerResources.format("nosites.warning"), ((Exception)groups.getFormExceptions().get(0)).getMessage());
    assertNull(groups.getSiteExpressionService().getOverrideText());

    groups = (ContentGroupFormHandler)post(EDITORS + "ContentGroupFormHandler");
    // The update that follows succeeds and stores the override as cleared, as in the test above.
    groups.handleUpdateItem(request(), mResponse);
    assertFalse(groups.getFormError());
    assertNull(stored(id).getProperty("siteRules"));
    assertEquals("/Constants.null", stored(id).getProperty("siteRules^"));
  }

  //-------------------------------------
  // Naming a new content group

  @Test
  public void aNewContentGroupMayNotBeNamedAfterAContentPropertyThatIsNoGroup() throws Exception {
    // Only "title" is refused as a name, because it is a content property that is no group; the
    // other two names are accepted.
    String[] names = { "title.properties", "featured.properties", "onSale.properties" };
    for (int i = 0; i < names.length; i++) {
      ContentGroupFormHandler groups = (ContentGroupFormHandler)post(EDITORS + "ContentGroupFormHandler");
      groups.setRepositoryId(null);
      groups.setFilename(names[i]);
      groups.getProperties().setProperty("repository", CONTENT);
      groups.getProperties().setProperty("repositoryViewName", "article");
      groups.handleAddItem(request(), mResponse);
      // Error expected only for index 0, and only that add leaves the repository id null.
      assertEquals(names[i], i == 0, groups.getFormError());
      assertEquals(names[i], i == 0, groups.getRepositoryId() == null);
      if (i == 0) {
        // The message is filled in with the property name, "title", which is the file name without
        // ".properties".
        assertEquals(MessageFormat.format(AssetManagerResources.format("contentGroupFormHandler.error.invalidFileName"), "title"),
                     ((Exception)groups.getFormExceptions().get(0)).getMessage());
      }
    }
  }

  //-------------------------------------
  // Targeter

  @Test
  public void targeterSetsItsProfilesInTheContextAndNamesWhatItTargets() throws Exception {
    // Besides the content repository and view, a targeter file names the profile repository and
    // profile view to target.
    String id = targetingFile("Home.properties", "repository", CONTENT, "repositoryViewName", "article", "rules", RULES,
                     "profileRepository", "/atg/userprofiling/ProfileAdapterRepository", "profileRepositoryViewName", "user");
    TargeterFormHandler targeters = (TargeterFormHandler)open("TargeterFormHandler", id);
    ContentTargeterExpressionContext context = (ContentTargeterExpressionContext)targeters.getExpressionService().getJspExpressionContext();
    assertEquals("/atg/userprofiling/ProfileAdapterRepository", context.getProfileRepositoryPath());
    assertEquals("user", context.getProfileType());
    assertEquals(CONTENT, context.getItemRepository());
    // The repository path and the view names are shown as display names: "article" becomes
    // "Article" and "user" becomes "User".
    assertEquals("ContentRepository", targeters.getTargetedRepository());
    assertEquals("Article", targeters.getTargetedRepositoryView());
    assertEquals("User", targeters.getTargetedProfileRepositoryView());

    targeters.getExpressionService().setExpressionText(OTHER_RULES);
    targeters.handleUpdateItem(request(), mResponse);
    assertEquals(OTHER_RULES, stored(id).getProperty("rules"));
  }

  @Test
  public void targeterNamesItsTargetsRawWhenTheyDoNotResolve() throws Exception {
    String id = targetingFile("Lost.properties", "repository", "/nowhere/Repository", "repositoryViewName", "thing",
                     "profileRepository", "/atg/userprofiling/ProfileAdapterRepository", "profileRepositoryViewName", "member");
    TargeterFormHandler targeters = (TargeterFormHandler)open("TargeterFormHandler", id);
    // A repository path that does not resolve is shown as it stands, and so are its view names.
    assertEquals("/nowhere/Repository", targeters.getTargetedRepository());
    assertEquals("thing", targeters.getTargetedRepositoryView());
    assertEquals("member", targeters.getTargetedProfileRepositoryView());
  }

  //-------------------------------------
  // Segment

  @Test
  public void segmentIsEditableUnlessItsEditablePropertySaysOtherwise() throws Exception {
    // With no "editable" property the segment is editable; "TRUE" also counts as editable; only
    // "false" makes it not editable.
    assertTrue(((SegmentFormHandler)open("SegmentFormHandler", targetingFile("a.properties"))).isEditable());
    assertTrue(((SegmentFormHandler)open("SegmentFormHandler", targetingFile("b.properties", "editable", "TRUE"))).isEditable());
    assertFalse(((SegmentFormHandler)open("SegmentFormHandler", targetingFile("c.properties", "editable", "false"))).isEditable());
  }
}
