package atg.web.assetmanager.configuration.targeting;

/**
 * @beaninfo
 *        description: Allows setting the Profile Repository for Asset Authoring
 *                       Targeting on the UI
 */
public class TargetingEditorConfiguration {

  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/configuration/targeting/TargetingEditorConfiguration.java#2 $$Change: 651448 $";

  //------------------------------------------------------
  //property: ProfileRepositoryName
  //------------------------------------------------------

  private String mProfileRepositoryName;

  /**
   * Sets the name of the repository for Targeting Editing/Authoring on the UI
   * 
   * @param pRepositoryName the name of the repository (associated with a data source available in the AssetManager application);
   * 
   * @beaninfo
   *        description: Sets the name of the repository for Targeting Editing/Authoring on the UI  
   *        required:  true
   */
  public void setProfileRepositoryName(String pRepositoryName) {
    // Stored exactly as given, with no check, so a null or empty name is accepted here even though
    // the beaninfo marks the property required.
    mProfileRepositoryName = pRepositoryName;
  }

  /** 
   * Returns the name of the repository for Targeting Editing/Authoring on the UI
   * @return the name of the repository for Targeting Editing/Authoring on the UI
   */
  public String getProfileRepositoryName() {
    // Returns null until the setter has been called.
    return mProfileRepositoryName;
  }
  
}
