package atg.web.assetmanager.editor.targeting;

import atg.repository.Repository;
import atg.service.asset.AssetUtils;
import atg.servlet.ServletUtil;
import atg.web.expreditor.targeting.ContentTargeterExpressionContext;
import atg.web.expreditor.targeting.TargetingExpressionService;

import java.util.Properties;

/**
 * This form handler provides support for the targeting user interface used when
 * creating and editing content targeters.
 * 
 */
public class TargeterFormHandler 
       extends SiteTargetingFormHandler
{
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/targeting/TargeterFormHandler.java#2 $" + "$Change: 651448 $";

  //----------------------------------------
  // properties
  //----------------------------------------

  /**
   * This is the name of the property on the component that contains the 
   * profile repository path.  Defaults to "profileRepository".
   */
  private String mProfileRepositoryPropertyName = 
    "profileRepository";
  public void setProfileRepositoryPropertyName (String pProfileRepositoryPropertyName)
  {
    mProfileRepositoryPropertyName = pProfileRepositoryPropertyName;
  }
  public String getProfileRepositoryPropertyName ()
  {
    return mProfileRepositoryPropertyName;
  }

  /**
   * This is the name of property on the properties object that contains the
   * item descriptor name of the profile repository that is being targeted. 
   * Defaults to "profileRepositoryViewName".
   */
  private String mProfileRepositoryViewNamePropertyName = 
    "profileRepositoryViewName";
  public void setProfileRepositoryViewNamePropertyName (String pProfileRepositoryViewNamePropertyName)
  {
    mProfileRepositoryViewNamePropertyName = pProfileRepositoryViewNamePropertyName;
  }
  public String getProfileRepositoryViewNamePropertyName ()
  {
    return mProfileRepositoryViewNamePropertyName;
  }

  /**
   * Set up the context of the expression service based on the properties of the
   * component:
   * 
   *  <ul>
   *  <li>the path of the profile repository
   *  <li>the profile item type
   *  </ul>
   */
  public void initializeExpression ()
  {
    // The profile context is filled in before super runs, so base and site initialization see it;
    // this happens only while the base expression is uninitialized.
    if (!isExpressionInitialized()) {
      //get this component's properties
      Properties props = getProperties();
  
      //Set up the targeter expression service
      TargetingExpressionService expr = getSiteExpressionService();
      // The expression context must be a ContentTargeterExpressionContext here, or the cast
      // throws.
      ContentTargeterExpressionContext ctx = 
        (ContentTargeterExpressionContext) expr.getJspExpressionContext();
      
      //get the profile repository path and the profile item type
      String repositoryPath = props.getProperty(getProfileRepositoryPropertyName());
      // A missing property passes null through to the context.
      ctx.setProfileRepositoryPath(repositoryPath);
      String itemType = props.getProperty(getProfileRepositoryViewNamePropertyName());
      ctx.setProfileType(itemType);
    }
    
    // Always called, so override rules still load when the base expression was already
    // initialized.
    super.initializeExpression();
  }


  /**
  * This method is used to get the targeted profile repository view
  * for the item being edited.
  * The name of the View is a constant stored in the properties.
  * This method resolves the display name and returns it.
  *
  * @return The targeted repository view
  */
  public String getTargetedProfileRepositoryView()
  {
    
    Properties props = getProperties();
    if (props == null) return null;
    String repositoryPath = props.getProperty(getProfileRepositoryPropertyName());
    String targetedView = props.getProperty(getProfileRepositoryViewNamePropertyName());
    // Any failure resolving the repository or descriptor returns the raw view name, as does a null
    // display name; null properties give null.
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
  
  
  }
