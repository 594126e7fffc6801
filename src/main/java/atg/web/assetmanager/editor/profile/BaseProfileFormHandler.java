package atg.web.assetmanager.editor.profile;

import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.servlet.RepositoryFormList;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryTools;
import atg.userdirectory.repository.RepositoryUserDirectoryImpl;
import atg.userdirectory.repository.RepositoryUserDirectoryProperties;
import atg.userdirectory.repository.UserDirectoryToolsRegistry;
import atg.userprofiling.ProfileTools;
import atg.web.assetmanager.editor.TreeAssetRepositoryFormHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Set;

/**
 * This is the base formhandler for user editor form handlers.
 */
public class BaseProfileFormHandler extends TreeAssetRepositoryFormHandler {

  public static String CLASS_VERSION = "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/assetmanager/editor/profile/BaseProfileFormHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: mProfileTools
  //-------------------------------------

  ProfileTools mProfileTools;
  
  public void setProfileTools(ProfileTools pProfileTools) {
    mProfileTools = pProfileTools;
  }

  public ProfileTools getProfileTools() {
    return mProfileTools;
  }

  //-------------------------------------
  // Property: mUserDirectoryToolsRegistry
  //-------------------------------------

  UserDirectoryToolsRegistry mUserDirectoryToolsRegistry;
  
  /**
   * The UserDirectoryToolsRegistry containing all the DPS UserDirectoryTools.
   */
  public void setUserDirectoryToolsRegistry(UserDirectoryToolsRegistry pUserDirectoryToolsRegistry) {
    mUserDirectoryToolsRegistry = pUserDirectoryToolsRegistry;
  }

  public UserDirectoryToolsRegistry getUserDirectoryToolsRegistry() {
    return mUserDirectoryToolsRegistry;
  }

  //-------------------------------------
  // Property: mOrganizationItemDescriptorName
  //-------------------------------------

  String mOrganizationItemDescriptorName = "organization";

  /**
   * The item-descriptor name for an organization item.  Defaults to "organization".
   */
  public void setOrganizationItemDescriptorName(String pOrganizationItemDescriptorName) {
    mOrganizationItemDescriptorName = pOrganizationItemDescriptorName;
  }

  public String getOrganizationItemDescriptorName() {
    return mOrganizationItemDescriptorName;
  }

  //-------------------------------------
  // Property: mUserItemDescriptorName
  //-------------------------------------

  String mUserItemDescriptorName = "user";

  /**
   * The item-descriptor name for a user item.  Defaults to "user".
   */
  public void setUserItemDescriptorName(String pUserItemDescriptorName) {
    mUserItemDescriptorName = pUserItemDescriptorName;
  }

  public String getUserItemDescriptorName() {
    return mUserItemDescriptorName;
  }

  //-------------------------------------
  // Property: mRoleFolderItemDescriptorName
  //-------------------------------------

  String mRoleFolderItemDescriptorName = "roleFolder";

  /**
   * The item-descriptor name for a role folder item.  Defaults to "roleFolder".
   */
  public void setRoleFolderItemDescriptorName(String pRoleFolderItemDescriptorName) {
    mRoleFolderItemDescriptorName = pRoleFolderItemDescriptorName;
  }

  public String getRoleFolderItemDescriptorName() {
    return mRoleFolderItemDescriptorName;
  }


  //-----------------------------------------------------------------------

  public UserDirectoryTools getUserDirectoryTools() {
    UserDirectoryToolsRegistry registry = getUserDirectoryToolsRegistry();
    // Tools are looked up by the name of this handler's repository, so the registry must hold an
    // entry under that name; a null registry throws NullPointerException here.
    return registry.getUserDirectoryTools(getRepository().getRepositoryName());
  }

  UserDirectory getUserDirectory() {
    UserDirectoryTools userdirTools = getUserDirectoryTools();
    return userdirTools.getUserDirectory();
  }

  RepositoryUserDirectoryProperties getUserDirectoryProperties() {
    // The cast requires a repository-backed directory; any other UserDirectory implementation
    // throws ClassCastException.
    RepositoryUserDirectoryImpl directory = (RepositoryUserDirectoryImpl)getUserDirectory();
    return directory.getRepositoryUserDirectoryProperties();
  }

  /**
   * Returns a list of repository ids based on the values of this
   * handler's child properties having the specified names.  The list will be null if
   * none of these properties have values.
   */
  Collection getRepIdsFromForm(Collection pPropertyNames) {

    // Form values are keyed by upper-cased property names, which is why each lookup below
    // upper-cases the name first.
    Dictionary valuesDict = getValue();
    RepositoryItem item = getRepositoryItem();

    // Stays null unless at least one named property has a non-null form value, so callers can tell
    // "nothing submitted" from "submitted but empty". A value that yields no ids still produces an
    // empty list.
    ArrayList result = null;
    // Iterate over our property names.
    Iterator propIter = pPropertyNames.iterator();
    while (propIter.hasNext()) {
      String propname = (String)propIter.next();

      // Get property value.
      Object valueObj = valuesDict.get(StringUtils.toUpperCase(propname));

      if (isLoggingDebug()) {
        logDebug("in getRepIdsFromForm.  propname = " + propname + " valueObj = " + valueObj);
      }

      if (valueObj != null) {
        // Value is not null.  If we haven't created the result collection yet, do so now.
        if (result == null) {
          result = new ArrayList();
        }

        try {
          // Determine ids based on whether or not property is multi-valued.
          RepositoryItemDescriptor descriptor = item.getItemDescriptor();
          RepositoryPropertyDescriptor pdesc = (RepositoryPropertyDescriptor)descriptor.getPropertyDescriptor(propname);

          // A property that references an item arrives as a nested Dictionary whose REPOSITORYID
          // entry holds the id; the string "null" is treated the same as no value.
          if (pdesc.getPropertyItemDescriptor() != null) {

            Object singleval = ((Dictionary)valueObj).get("REPOSITORYID");
            if (singleval != null && !singleval.equals("null")) {
              result.add(((String)singleval));
            }
          } else {
            // Multi-valued values that are not a RepositoryFormList, and single-valued properties
            // that do not reference items, contribute no ids.
            if (pdesc.isMultiValued()) {
              if (valueObj instanceof RepositoryFormList) {
                RepositoryFormList valueList = (RepositoryFormList)valueObj;
                for (int i=0; i<valueList.size(); i++) {
                  Object newivalue = valueList.get(i);
                  // The raw entry is only tested for null or "null"; the id itself comes from
                  // getValue(i), which must be a RepositoryItem or the cast fails.
                  if (newivalue != null && !newivalue.equals("null")) {
                    newivalue = valueList.getValue(i);
                    RepositoryItem iitem = (RepositoryItem)newivalue;
                    result.add(iitem.getRepositoryId());
                  }
                }
              }
            }
          }
        } catch (RepositoryException e) {
          // A failure on one property is only logged, and the loop moves on, so the result can be
          // partial.
          if (isLoggingError()) {
            logError(e);
          }
        }
      }
    }

    // Return result, which might be null.
    return result;
  }


  /**
   * Returns a list of repository ids based on the values of the current
   * repository item's properties having the specified names.  The list will be empty if
   * none of these properties have values.
   */
  Collection getRepIdsFromItem(Collection pPropertyNames) {

    // Never null, unlike getRepIdsFromForm; ids from several properties are appended in order and
    // duplicates are kept.
    ArrayList result = new ArrayList();
    // Iterate over our property names.
    Iterator propIter = pPropertyNames.iterator();
    ArrayList propertyNames = new ArrayList();
    while (propIter.hasNext()) {
      String propname = (String)propIter.next();
      try {
        // Names that the item descriptor lacks are dropped first, so getPropertyValue is only
        // asked for existing properties. A descriptor lookup failure is logged at debug level only
        // and that name is skipped.
        if (getRepositoryItem().getItemDescriptor().hasProperty(propname)) {
          propertyNames.add(propname);
        }
      } catch (RepositoryException pe) {
        if (isLoggingDebug()) 
          logDebug(pe);
      }
    }
    propIter = propertyNames.iterator();
    while (propIter.hasNext()) {
      String propname = (String)propIter.next();

      // Get property value.
      Object valueObj = getRepositoryItem().getPropertyValue(propname);

      if (valueObj != null) {

        // Determine ids based on whether the value is a single item or a set of items.
        if (valueObj instanceof RepositoryItem) {
          result.add(((RepositoryItem)valueObj).getRepositoryId());

        } else {
          // Values that are neither a RepositoryItem nor a Set add nothing. Every element of a Set
          // must be a RepositoryItem or the cast below fails.
          if (valueObj instanceof Set) {

            Iterator iter = ((Set)valueObj).iterator();
            while (iter.hasNext()) {
              RepositoryItem subitem = (RepositoryItem)iter.next();
              result.add(subitem.getRepositoryId());
            }
          }
        }
      }
    }

    // Return result, which might be empty, but not null.
    return result;
  }

}
