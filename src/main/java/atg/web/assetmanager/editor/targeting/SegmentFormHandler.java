package atg.web.assetmanager.editor.targeting;

/**
 * This form handler provides support for the targeting user interface used when
 * creating and editing segmentGroups.
 * 
 */
public class SegmentFormHandler
      extends ContentGroupFormHandler 
{
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/targeting/SegmentFormHandler.java#2 $" + "$Change: 651448 $";
  
  /**
   * Returns true if segment is editable.
   * 
   * @return the isEditable property
   */
  public boolean isEditable() {
    // A missing "editable" property means editable; otherwise only "true", in any case, is;
    // "false" or "" is not.
    String editable = getProperties().getProperty(
        "editable");
    return (editable == null || editable.equalsIgnoreCase("true"));
  }
}
