package atg.web.personalization;

/**
 * This simple class specifies which JavaServer Pages resource bundle will be used
 * for the Personalization module.
 */
public class PersonalizationConfiguration  {
  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/personalization/PersonalizationConfiguration.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Internal State
  //-------------------------------------

  /**
   * A string holding a context root, like "folder" or "folder2".
   */
  protected String mContextRoot = null;

  /**
   * The ResourceBundle to use for localizing JSP content.
   */
  protected String mResourceBundle = null;
  
  //-------------------------------------
  // Setters/Getters
  //-------------------------------------

  /**
   * Sets the context root dir
   * @param pContextRoot the context root.
   */
  public void setContextRoot(String pContextRoot) {
    // Stored as given with no check, so a null or empty context root is kept until it is set
    // again.
    mContextRoot = pContextRoot;
  }

  /**
   * Returns the context root.
   * @return the context root.
   */
  public String getContextRoot() {
    return mContextRoot;
  }

  /**
   * Sets the resource bundle
   * @param pResourceBundle a String holding the resource bundle to use.
   */
  public void setResourceBundle(String pResourceBundle) {
    // Only the bundle name is held here. Nothing in this class loads the bundle or checks that it
    // exists.
    mResourceBundle = pResourceBundle;
  }

  /**
   * Returns the resource bundle.
   * @return the String holding the resource bundle we used.
   */
  public String getResourceBundle() {
    return mResourceBundle;
  }
}
