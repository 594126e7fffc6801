package atg.web.assetmanager.editor.targeting;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.repository.Repository;
import atg.service.asset.AssetUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.targeting.TargetingValidationException;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.editor.NucleusFileFormHandler;
import atg.web.expreditor.targeting.JspTargetingExpressionContext;
import atg.web.expreditor.targeting.TargetingExpressionService;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * This form handler provides support for the targeting user interface used
 * when creating and editing content groups.
 * 
 */
public class TargetingFormHandler
  extends NucleusFileFormHandler
{
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/targeting/TargetingFormHandler.java#2 $" + "$Change: 651448 $";

  /**
   * True only after the rules were loaded for the current repository id with a non-blank
   * repository and item type.
   */
  private boolean mExpressionInitialized = false;
  private TargetingExpressionService mExpressionService = null;

  //----------------------------------------
  // properties
  //----------------------------------------

  //----------------------------------
  /**
   * This is the targeting expression service used by this form handler.
   * This is a JavaBeans property.
   *
   * @see atg.web.expreditor.targeting.TargetingExpressionService
   * @see atg.web.expreditor.targeting.JspTargetingExpressionContext
   */
  public void setExpressionService (TargetingExpressionService pExpressionService)
  {
    mExpressionService = pExpressionService;
  }
  public TargetingExpressionService getExpressionService ()
  {
    return mExpressionService;
  }

  //----------------------------------
  /**
   * This is the name of the property on the component that contains the 
   * repository properties.  This property must have other properties that
   * hold repository name and itemType.
   * 
   * Defaults to "repository".
   */
  private String mRepositoryPropertyName = "repository";
  public void setRepositoryPropertyName (String pRepositoryPropertyName)
  {
    mRepositoryPropertyName = pRepositoryPropertyName;
  }
  public String getRepositoryPropertyName ()
  {
    return mRepositoryPropertyName;
  }

  //----------------------------------
  /**
   * This is the name of property on the properties object that contains the
   * repository descriptor name of the repository that is being targeted. 
   * 
   * Defaults to "repositoryViewName".
   */
  private String mRepositoryViewNamePropertyName = 
                          "repositoryViewName";
  public void setRepositoryViewNamePropertyName (String pRepositoryViewNamePropertyName)
  {
    mRepositoryViewNamePropertyName = pRepositoryViewNamePropertyName;
  }
  public String getRepositoryViewNamePropertyName ()
  {
    return mRepositoryViewNamePropertyName;
  }

  /**
   * This is the name of the Rules property.
   * Defaults to "rules".
   */
  private String mRulesPropertyName = "rules";
  public void setRulesPropertyName (String pRulesPropertyName)
  {
    mRulesPropertyName = pRulesPropertyName;
  }
  public String getRulesPropertyName ()
  {
    return mRulesPropertyName;
  }

  //----------------------------------
  /**
   * This is the repository id of the item being targeted by the targeter.
   * This is a JavaBeans property.
   */
  public void setRepositoryId (String pId)
  {
    super.setRepositoryId(pId);

    //make sure we reset the initialized flag
    mExpressionInitialized = false;

    // Runs after super has taken the new id. Clearing the flag first forces a reload; since
    // initializeExpression is overridable, subclass versions run here too.
    initializeExpression();
  }

  //----------------------------------------
  // handler methods
  //----------------------------------------

  /**
   * Adds an item to the file. This method is called just before the doAddItem
   * method executes. The current JavaBeans model and index are not updated,
   * they are synchronized when the doAddItem method is invoked. The preAddItem
   * method is the perfect place to make any last minute updates to the
   * component's properties before it is added to the repository. Overrides
   * <i>preAddItem</i> as defined on NucleusFileFormHandler. This method reads
   * the text from the targeting expression service and stores it to the Rules
   * Property of this component's properties.
   *
   * @param pRequest servlet request
   * @param pResponse servlet response
   * @exception ServletException an error occurred processing the servlet
   * @exception IOException an error occurred reading data from the request or
   * writing data to the response.
   */
  protected void preAddItem (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    //store the rules from the expression service
    updateRulesProperty(pRequest);

    //don't add if there is any kind of error
    if (!getFormError()) {
      // Validation errors from updateRulesProperty are form errors, so invalid rules are never
      // passed on to be added.
      super.preAddItem(pRequest, pResponse);
    }
  }

  //----------------------------------------
  /**
   * Updates the item in the file. This method is called just before the
   * doUpdateItem method executes. The current JavaBeans model and index are
   * not updated, they are synchronized with the repository when the
   * doUpdateItem method is invoked. The preUpdateItem method is the perfect
   * place to make any last minute updates to the component's properties before
   * committing it to the repository. Overrides <i>preUpdateItem</i> as defined
   * on NucleusFileFormHandler. This method reads the text from the targeting
   * expression service and stores it to the Rules Property of this
   * component's properties.
   *
   * @param pRequest servlet request
   * @param pResponse servlet response
   * @exception ServletException an error occurred processing the servlet
   * @exception IOException an error occurred reading data from the request or
   * writing data to the response.
   */
  protected void preUpdateItem (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
     throws ServletException, IOException
  {
    //store the rules from the expression service
    updateRulesProperty(pRequest);

    //don't update if there is any kind of error
    if (!getFormError()) {
      // As in preAddItem, invalid rules stop the update before it reaches the superclass.
      super.preUpdateItem(pRequest, pResponse);
    }
  }

  //----------------------------------------
  /**
   * Returns true if the targeting expression has changed since this component
   * was read off the server.  A targeting expression with validation errors
   * is always considered modified.
   */
  public boolean isModified() 
  {
    if (super.isModified()) return true;

    TargetingExpressionService svc = getExpressionService();
    // Any validation error makes the form count as modified, so invalid edits are never treated as
    // unchanged.
    TargetingValidationException[] tves = svc.validateTargeter();
    if (tves != null && tves.length > 0) {
      return true;
    }

    //get the saved value and the new value
    String oldValue = getProperties().getProperty(getRulesPropertyName());
    String newValue = getExpressionService().getExpressionText();

    // Null-safe comparison: both null means unchanged.
    return (oldValue == null && newValue != null) || 
           (oldValue != null && !oldValue.equals(newValue));
  }

  //----------------------------------------
  /**
   * Called when the user clicks on a tab.  Overrides
   * <i>handleTabChange</i> as defined on NucleusFileFormHandler. Calls the
   * initializeExpression method before calling the super method.
   *
   * @param pRequest servlet request
   * @param pResponse servlet response
   * @return true if the handler should stop processing before invoking a
   * method.
   * @exception ServletException an error occurred processing the servlet
   * @exception IOException an error occurred reading data from the request or
   * writing data to the response.
   */
  public boolean handleTabChange (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
       throws ServletException, IOException
  {
    //update the text service with the correct JSP expression
    initializeExpression();

    // initializeExpression does nothing once initialized, so repeated tab changes do not reset the
    // expression service.
    return super.handleTabChange(pRequest, pResponse);
  }

  //----------------------------------------
  // protected methods
  //----------------------------------------

  /**
   * Sets up the context of the expression service based on the properties of the
   * content item being targeted:
   * 
   *  <ul>
   *  <li>the repository where the targeted items live
   *  <li>the repository view type of the content item being targeted
   *  </ul>
   */
  public void initializeExpression ()
  {
    //if the expression isn't already initialized, do it now
    if (mExpressionInitialized) return;

    // Any exception is only logged and leaves the flag false, so a later call retries.
    try {
      //get the current component properties
      Properties props = getProperties();

      //Set up the targeting expression service
      TargetingExpressionService expr = getExpressionService();
      JspTargetingExpressionContext ctx = 
        (JspTargetingExpressionContext) expr.getJspExpressionContext();

      //clear the expression service
      expr.reset();
      
      //get the repository name and the repository item type for the item being targeted
      String repositoryName = props.getProperty(getRepositoryPropertyName());
      // The service is reset and the context filled in before the blank checks, so a missing
      // repository or item type still clears the expression and stores null or blank values in the
      // context.
      ctx.setItemRepository(repositoryName);

      String itemType = props.getProperty(getRepositoryViewNamePropertyName());
      ctx.setItemType(itemType);

      /*
       * In order to do this initialization, you must know the repository and
       * the repository itemType
       */
      if (StringUtils.isBlank(repositoryName)) return;
      // Returning without setting the flag makes tab changes and later calls retry once both
      // properties are present.
      if (StringUtils.isBlank(itemType)) return;

      //get the rules from the rules property
      String rules = props.getProperty(getRulesPropertyName());
      if (isLoggingDebug()) {
        logDebug("initializing targeting expression: " + 
                 "repository=" + repositoryName +
                 "itemType=" + itemType +
                 "rules=" + rules);
      }

      //Update the underlying expression service with the new text
      expr.setExpressionText(rules);

      // Set only after the rules text reached the service; only setRepositoryId clears it again.
      mExpressionInitialized = true;

    } catch (Exception e) {
      if (isLoggingError()) logError(e);
    }

  }
  /**
   * Returns true if the targeting expression has been initialized.
   */
  public boolean isExpressionInitialized ()
  {
    return mExpressionInitialized;
  }

  //----------------------------------------
  /**
   * This method is used to get the targeted repository name 
   * for the item being edited.
   * The path of the repository is stored in the properties.
   * This method resolves the repository name and returns it.
   *
   * @return The targeted repository 
   */
  public String getTargetedRepository()
  {
    Properties props = getProperties();
    if (props == null) return null;
    String targetedRepos = props.getProperty(getRepositoryPropertyName());
    // Resolves the configured path through the current request. On any failure the raw property
    // value is returned, and null properties give null.
    try
    {
      Repository rep = (Repository)ServletUtil.getCurrentRequest().resolveName(
                          targetedRepos);
      targetedRepos = rep.getRepositoryName();

    } catch(Exception e)
    {
      // This is fine.  The component was wrong.
    }
    return targetedRepos;
  }

  /**
  * This method is used to get the targeted repository view
  * for the item being edited.
  * The name of the View is a constant stored in the properties.
  * This method resolves the display name and returns it.
  *
  * @return The targeted repository view
  */
  public String getTargetedRepositoryView()
  {   
    Properties props = getProperties();
    if (props == null) return null;
    String repositoryPath = props.getProperty(getRepositoryPropertyName());
    String targetedView = props.getProperty(getRepositoryViewNamePropertyName());
    // On any failure, or when the descriptor has no display name, the raw view name from the
    // properties is returned.
    try
    {
      Repository rep = (Repository)ServletUtil.getCurrentRequest().resolveName(repositoryPath);
      String name =AssetUtils.getRepositoryItemDescriptorDisplayName(rep.getItemDescriptor(targetedView));
      if(name != null){
          targetedView = name;
      } 
    }catch(Exception e)
    {
      // Ok to be here
    }
    return targetedView;
  }

  //----------------------------------------
  /**
   * This method reads text from the targeting expression service and stores it
   * to the Rules Property of this component's properties
   */
  protected void updateRulesProperty (DynamoHttpServletRequest pRequest)
  {
    TargetingExpressionService svc = getExpressionService();
    // Each validation error becomes its own form exception and the rules property keeps its
    // previous value, so the pre handlers stop before saving.
    TargetingValidationException tves[] = svc.validateTargeter();
    if (tves != null && tves.length > 0) {
      for (int i = 0; i < tves.length; i++) {
        String msg = AssetManagerResources.format("contentGroupFormHandler.error.validation", 
                                                  tves[i].getMessage(), 
                                                  pRequest);
        DropletException de = new DropletException(msg);
        addFormException(de);
        if (isLoggingDebug()) logDebug("Error validating targeting expression ", de);
      }
    } else {
      String text = svc.getExpressionText();
      // Empty or null text removes the key rather than storing an empty rules value.
      if (StringUtils.isEmpty(text)) {
        getProperties().remove(getRulesPropertyName());
      } else {
        getProperties().put(getRulesPropertyName(), text);
      }
    }
  }

}
