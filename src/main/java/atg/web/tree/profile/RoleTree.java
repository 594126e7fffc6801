package atg.web.tree.profile;

import atg.web.tree.BucketingTreeImpl;

/**
 * <p><strong>Component:</strong> BucketingTreeImpl component</p>
 * <p><strong>Function:</strong> Contains information about the available
 * Roles in the system.</p>
 */
public class RoleTree extends BucketingTreeImpl {
  //---------------------------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/profile/RoleTree.java#2 $$Change: 651448 $";

  //---------------------------------------------------------
}
