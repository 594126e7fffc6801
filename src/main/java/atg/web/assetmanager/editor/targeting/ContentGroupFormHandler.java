package atg.web.assetmanager.editor.targeting;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.droplet.DropletException;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.expreditor.targeting.SiteTargetingExpressionService;

import java.text.MessageFormat;

/**
 * This form handler provides support for the targeting user interface used when
 * creating and editing content groups.
 * 
 */
public class ContentGroupFormHandler
  extends SiteTargetingFormHandler
{
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/targeting/ContentGroupFormHandler.java#2 $" + "$Change: 651448 $";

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
    // The superclass chain clears both initialized flags and reloads the expression for the new
    // id; the filter is set only after that.
    super.setRepositoryId(pId);

    SiteTargetingExpressionService ses = getSiteExpressionService();
    ses.setGroupPropertyToFilter(getNucleusComponentName());
  }

  //----------------------------------------
  // handler methods
  //----------------------------------------

  /**
   * Override checkFilename method to check that the filename is valid.  This
   * check ensures that the filename is the same as the targeting property
   * on a content item.  This method does nothing if an exception has already
   * occurred and the form is in an error state.
   */
  protected void checkFilename ()
  {
    super.checkFilename();

    //don't do anything if there's already an error
    if (getFormError()) return;

    // Any exception in this check is only logged, so it adds no form error and the filename is
    // accepted.
    try {
      //if expression isn't initialized yet, do that now
      if (!isExpressionInitialized()) {
        // The targeting context needs the repository and item type before its content item bean
        // info can be read.
        initializeExpression();
      }

      String filename = getNucleusComponentName();

      SiteTargetingExpressionService ses = getSiteExpressionService();
      DynamicBeanInfo beaninfo = ses.getTargetingContext().getContentItemBeanInfo();
      DynamicPropertyDescriptor dpd = beaninfo.getPropertyDescriptor(filename);

      //if property doesn't exist, no need to check anything
      if (dpd == null) {
        // A filename that names no content item property is accepted as is.
        return;
      } else {
        //the filename must correspond to an existing targeting property
        boolean isGroupProperty = dpd.getPropertyType() == Boolean.class &&
                                  dpd.getValue("GroupName") != null;
        if (!isGroupProperty) {
          String errorMsg = MessageFormat.format(AssetManagerResources.format("contentGroupFormHandler.error.invalidFileName"),
                                                 filename);
          addFormException(new DropletException(errorMsg));
        }
      }

    } catch (Exception e) {
      if (isLoggingError()) logError(e);
    }

  }
}
