package atg.web.assetmanager.editor.targeting;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.multisite.SiteManager;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.targeting.html.TargetingConstants;
import atg.web.expreditor.targeting.JspTargetingExpressionContext;
import atg.web.expreditor.targeting.SiteTargetingExpressionService;

import java.util.Properties;

/**
 * This form handler provides support for the targeting user interface used when
 * creating and editing content groups.
 * 
 */
public class SiteTargetingFormHandler
      extends TargetingFormHandler 
      implements TargetingConstants 
{
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/targeting/SiteTargetingFormHandler.java#2 $" + "$Change: 651448 $";
    
  //--------------------------------------------------
  // "multiBundleFormatter" property (see MultiBundleFormatter)
  //-----------------------------------
  private MultiBundleFormatter mMultiBundleFormatter;
  /**
   * 
   * @param pMultiBundleFormatter     MultiBundleFormatter
   */
  public void setMultiBundleFormatter( MultiBundleFormatter
      pMultiBundleFormatter ) 
  {
    this.mMultiBundleFormatter = pMultiBundleFormatter;
  }
  /** 
   * Get a multi bundle formatter.
   * @return a {@link MultiBundleFormatter} object.
   */
  public MultiBundleFormatter getMultiBundleFormatter() 
  {
    return this.mMultiBundleFormatter;
  }

  //-----------------------------------
  private boolean mOverrideExpressionInitialized = false;

  /**
   * Returns true if override expression is initialized.
   * 
   * @return The override expression initialized flag
   */
  public boolean isOverrideExpressionInitialized ()
  {
    return mOverrideExpressionInitialized;
  }

  //-----------------------------------
  // "siteManager" property
  //-----------------------------------

  private SiteManager mSiteManager;

  /**
   * Returns the site manager.
   * 
   * @return Site Manager
   */
  public SiteManager getSiteManager ()
  {
    return mSiteManager;
  }

  /**
   * Sets the site manager.
   * 
   * @param pSiteManager
   *          the site manager
   */
  public void setSiteManager (SiteManager pSiteManager)
  {
    mSiteManager = pSiteManager;
  }

  //-------------------------------------
  //The Site Rules property
  private String mSiteRulesPropertyName = "siteRules";

  public void setSiteRulesPropertyName (String pSiteRulesPropertyName)
  {
    mSiteRulesPropertyName = pSiteRulesPropertyName;
  }

  public String getSiteRulesPropertyName ()
  {
    return mSiteRulesPropertyName;
  }

  //---------------------------------------------------------------------------
  /**
   * Returns true if we are in multi-site mode. Otherwise returns false.
   * @return true, if we are in multi-site mode.
   */

  public boolean isMultisiteMode ()
  {
    // Any non-null result counts as multi-site, even an empty array; a RepositoryException leaves
    // null and so gives false.
    RepositoryItem[] sites = null;
    try {
      sites = getSiteManager().getAllSites();
    } catch (RepositoryException ex) {
      if (isLoggingError()) {
        logError("Unable to find sites " + ex);
      }
    }

    return sites != null;
  }

  /**
   * Returns the targeting expression service used by this form handler.
   * @return a {@link SiteTargetingExpressionService} object.
   */
  public SiteTargetingExpressionService getSiteExpressionService ()
  {
    // The configured expression service must be a SiteTargetingExpressionService, or this cast
    // throws ClassCastException.
    return (SiteTargetingExpressionService) super.getExpressionService();
  }

  //----------------------------------------
  // properties
  //----------------------------------------

  //-----------------------------------
  /**
   * This is the repository id of the item being targeted by the targeter.
   * This is a JavaBeans property.
   */

  public void setRepositoryId (String pId)
  {

    // reset override expression
    mOverrideExpressionInitialized = false;

    // The flag is cleared before calling super because the superclass reinitializes through the
    // overridable initializeExpression; clearing it afterwards would skip reloading the override
    // rules for the new id.
    super.setRepositoryId(pId);
  }

  /**
   * Returns true if the targeting rules, override rules or filename have changed since this 
   * component was read from disk.  A targeter expression with validation
   * errors is always considered modified.
   */
  public boolean isModified() 
  {

    if (super.isModified()) return true;

    //get the saved value and the new value
    String oldValue = getProperties().getProperty(getSiteRulesPropertyName());

    SiteTargetingExpressionService ses = getSiteExpressionService();
    String newValue = ses.getOverrideText();

    // Null-safe comparison: both null means unchanged, and null on only one side means modified.
    return (oldValue == null && newValue != null) || 
           (oldValue != null && !oldValue.equals(newValue));
  }

  //----------------------------------------
  // protected methods
  //----------------------------------------

  /**
   * This method reads text from the targeting expression service and stores it
   * to the Site Rules of this component's properties
   */

  protected void updateRulesProperty (DynamoHttpServletRequest pRequest)
  {
    super.updateRulesProperty(pRequest);

    // Any form exception, including validation errors raised by super, leaves the site rules
    // untouched.
    if (getFormExceptions().size() > 0) return;

    SiteTargetingExpressionService svc = getSiteExpressionService();

    //set null value constructor if the ruleset is empty
    String nullPropertyName = getSiteRulesPropertyName() + "^";

    // Exactly one of the two keys remains. With the default name, an empty ruleset stores
    // "siteRules^" = "/Constants.null" and drops "siteRules".
    if (svc.getOverrideRulesetGroups().isEmpty()) {
      getProperties().remove(getSiteRulesPropertyName());
      getProperties().put(nullPropertyName, 
                          "/Constants.null");
    } else {
      getProperties().remove(nullPropertyName);
      getProperties().put(getSiteRulesPropertyName(), 
                          svc.getOverrideText());
    }
  }

  /** Initialize the expression service. */
  public void initializeExpression ()
  {
    super.initializeExpression();

    // Override rules load once per repository id; setRepositoryId clears the flag.
    if (isOverrideExpressionInitialized()) return;

    //if the expression isn't already initialized, do it now
    try {
      //get the current component properties
      Properties props = getProperties();

      //Set up the targeting expression service
      SiteTargetingExpressionService svc = getSiteExpressionService();
      JspTargetingExpressionContext ctx = 
        (JspTargetingExpressionContext) svc.getJspExpressionContext();

      // get repository and repository name constants
      String repositoryName = props.getProperty(getRepositoryPropertyName());
      String itemType = props.getProperty(getRepositoryViewNamePropertyName());

      /*
       * In order to do this initialization, you must know the repository and
       * the repository itemType
       */
      if (StringUtils.isBlank(repositoryName)) return;
      // Returning here leaves the flag false, so a later call tries again.
      if (StringUtils.isBlank(itemType)) return;

      String strOverrideRules = getProperties().getProperty(
                                  getSiteRulesPropertyName());
      // Override text is loaded only when sites exist. Without sites, saved override rules raise a
      // warning instead; the flag is still set, so the warning appears once per id.
      if (isMultisiteMode()) {
        svc.setOverrideText(strOverrideRules);
      } else if (!StringUtils.isBlank(strOverrideRules)) {
        String errorMsg = mMultiBundleFormatter.format("nosites.warning");
        addFormException(new DropletException(errorMsg));
      }

      mOverrideExpressionInitialized = true;

    } catch (Exception e) {
      // The flag stays false after a failure, so the next call retries.
      if (isLoggingError()) {
        logError(e);
      }
    }

  }

}
