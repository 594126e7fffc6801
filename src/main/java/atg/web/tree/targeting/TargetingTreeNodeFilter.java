package atg.web.tree.targeting;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.web.assetmanager.AssetManagerResources;
import atg.web.assetmanager.Utils;
import atg.web.tree.TreeNode;
import atg.web.tree.TreeNodeFilter;
import atg.web.tree.repository.RepositoryTreeDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 *  
 *  A TreeNodeFilter which allows only targeters whose content properties 
 *  use a particular profile repository to be displayed. This class also adds
 *  other, targeting-specific context information to the tree node, as follows:
 *  <ul>
 *  <li>Sets an explanatory tooltip text for the node
 *  <li>Sets the label of the node to the filename without a ".properties"
 *      extension.
 *  </ul>
 *  <p>
 *  Properties:
 *  
 *  <dl>
 *    <dt> repositoryPathToAccept (String)
 *    <dd> If this property is set, the node is accepted only if its profile
 *         repository property matches this property. Defaults to null.
 *    <dt> folderType (String)
 *    <dd> The repository item type of the folder items for this tree. 
 *         Folder nodes are always accepted. Defaults to "fileFolder".
 *  </dl>
 *  
 **/

public class TargetingTreeNodeFilter extends GenericService 
                                     implements TreeNodeFilter 
{
    
    //-------------------------------------
    // Constants
    //-------------------------------------
  
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/targeting/TargetingTreeNodeFilter.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Properties
    //--------------------------------------
  
    /**
     *  A repository path to use to determine acceptability of tree nodes.
     */
    private String             mRepositoryPathToAccept = null;

    public String getRepositoryPathToAccept()
    {
        return mRepositoryPathToAccept;
    }
  
    public void setRepositoryPathToAccept(String pPath)
    {
        mRepositoryPathToAccept = pPath;
    }
  
    //---------------------------------------------------------------------------
  
    /**
     *  The name of the property in the targeter item that 
     *  we use to determine the profile repository to which the targeter is
     *  associated.
     */
    private String             mProfileRepositoryPropertyName = "repository";

    public String getProfileRepositoryPropertyName()
    {
        return mProfileRepositoryPropertyName;
    }
  
    public void setProfileRepositoryPropertyName(String pName)
    {
        mProfileRepositoryPropertyName = pName;
    }
  
    //---------------------------------------------------------------------------
  
    /**
     *  The name of property in the targeter item that 
     *  we use to determine the profile repository view to which the targeter is
     *  associated.
     */
    private String             mProfileRepositoryViewPropertyName = "profileRepositoryViewName";

    public String getProfileRepositoryViewPropertyName()
    {
        return mProfileRepositoryViewPropertyName;
    }
  
    public void setProfileRepositoryViewPropertyName(String pName)
    {
        mProfileRepositoryViewPropertyName = pName;
    }

    //---------------------------------------------------------------------------
  
    /**
     *  The default profile repository used if the targeter doesn't specify one.
     */
    private String             mDefaultProfileRepository = null;

    public String getDefaultProfileRepository()
    {
        return mDefaultProfileRepository;
    }
  
    public void setDefaultProfileRepository(String pPath)
    {
        mDefaultProfileRepository = pPath;
    }
  
    //---------------------------------------------------------------------------
  
    /**
     *  The folder type for this tree.
     */
    private String             mFolderType = "fileFolder";

    public String getFolderType()
    {
        return mFolderType;
    }
  
    public void setFolderType(String pType)
    {
        mFolderType = pType;
    }
  
    //---------------------------------------------------------------------------
  
    /**
     *  The list of tooltip properties, each encoded as "propertyName:resourceKey".
     */
    private ArrayList            mTooltipPropertyList = null;

    public ArrayList getTooltipPropertyList()
    {
        return mTooltipPropertyList;
    }
  
    public void setTooltipPropertyList(ArrayList pList)
    {
        mTooltipPropertyList = pList;
    }
  
    //---------------------------------------------------------------------------
  
    //-------------------------------------
    // Methods
    //-------------------------------------
  
    /**
     *  This implementation checks a filter property against a 
     *  property in the node's content. If they match, we accept the node. 
     *  If they don't match, the node is rejected.
     **/
    public boolean accept(TreeNode pNode)
    {
        // Always accept a tree which is a bucket 
        if (pNode!=null && pNode.getIsBucket()) return true;

        // If node is a folder, it doesn't have the properties we seek,
        // so always accept it.
        try {
            // Folder type matching ignores case. If the folder type is null, every node is treated
            // as content.
            String id        = pNode.getId();
            String type      = pNode.getType();
            String folderType = getFolderType();
            if (folderType != null && folderType.equalsIgnoreCase(type))
            { 
                return true;
            }

            // We aren't a folder, it's a piece of content such as a
            // targeting properties file. Get the repository properties
            // to examine.
            RepositoryTreeDefinition treedef =
                (RepositoryTreeDefinition)pNode.getTreeDef();
            Repository rep = treedef.getRepository();
            // The node id and type are used as the repository id and item descriptor name of the
            // content item.
            RepositoryItem repItem = rep.getItem(id, type);
      
            // Load the properties.
            Properties props = new Properties();
            Object contentValue =
                repItem.getPropertyValue("content");
            // Content may be a String or a File. Any other value leaves the properties empty, so
            // the targeted repository falls back to the default.
            if (contentValue instanceof String) {
                String contentString = (String) contentValue;
                byte[] bytes = contentString.getBytes();
                props.load(new ByteArrayInputStream(bytes));
            }
            else if (contentValue instanceof File ) {
                File contentFile = (File) contentValue;
                try {
                    FileInputStream stream = new FileInputStream(contentFile);
                    try
                    {
                        props.load(stream);
                    }
                    finally{
                        stream.close();
                    }
                }
                catch (IOException e) {
                    // A file read failure is only logged at debug level. The node is still
                    // labelled and filtered using whatever properties were loaded.
                    if (isLoggingDebug()) {
                        logDebug("Caught I/O exception parsing " + 
                                 contentFile.getAbsolutePath());
                        logDebug(e);
                    }
                }
            }
        
            // Set tooltip text on node
            String tooltipText = getToolTipText(props);
            pNode.setToolTipText(tooltipText);

            // Set label on node, stripping .properties if present.
            String filename =
                (String)repItem.getPropertyValue
                ("filename");
            // Strips a ".properties" suffix, so "Home.properties" becomes the label "Home". A null
            // filename is passed to setLabel unchanged.
            if (filename!=null&&filename.endsWith(".properties"))
                filename = StringUtils.removeExtension(filename);
            pNode.setLabel(filename);
      
            // If the repository path we got from the properties matches the 
            // property targeted by this filter, accept it.

            String targetedPath = getTargetedRepository(props);
            // With no path configured, every content node is accepted. Otherwise the comparison
            // ignores case, and a null targeted path never matches.
            if ((mRepositoryPathToAccept==null) ||
                (mRepositoryPathToAccept.equalsIgnoreCase(targetedPath))) {
                if (isLoggingDebug())
                    logDebug("Accepted node named "+filename+" pointing at "+
                             targetedPath);
                return true;
            }
            else {
                if (isLoggingDebug())
                    logDebug("Rejected node named "+filename+" pointing at "+
                             targetedPath);
            }
        } catch (RepositoryException re) {
            if (isLoggingError())
                logError(re);
        } catch (IOException ioe) {
            if (isLoggingError())
                logError(ioe);
        }
        // Rejected nodes and nodes that hit repository or I/O errors both return false. Their
        // label and tooltip may already have been set.
        return false;
    }
  
    //---------------------------------------------------------------------------

    /**
     *  Builds the tooltip text from the configured tooltip properties.
     */
    private String getToolTipText(Properties pProperties)
    {
        // Returns null only when there are no properties or no configured list. An empty list
        // yields an empty string.
        if (pProperties == null || mTooltipPropertyList == null)
            return null;
    
        Iterator    iter = mTooltipPropertyList.listIterator();
        StringBuffer    buf = new StringBuffer();
    
        String sep = AssetManagerResources.format
            ("TargetingTreeNode.tooltip.separator", 
             Utils.getCurrentRequest()) +" ";

        while (iter.hasNext())
        {
            String    encodedString = (String) iter.next();
            // Each entry has the form "propertyName:resourceKey". The resource is used as a
            // MessageFormat pattern whose {0} is the property value.
            String[]    parts = StringUtils.splitStringAtString(encodedString, ":");
            String    propName = parts[0];
            String    resourceKey = parts[1];
            String formatString = AssetManagerResources.format
                (resourceKey, Utils.getCurrentRequest());
            String propValue = pProperties.getProperty(propName);
            if (propValue != null) {
                // The value is treated as a component path. When it resolves to a Repository, that
                // repository's name is shown instead of the raw path. Otherwise the raw value is
                // kept.
                Object   comp = resolveName(propValue);
                if (comp instanceof Repository) {
                    propValue = ((Repository)comp).getRepositoryName();
                }
            }
      
            // Look for a default value, if needed.

            if (propValue==null
                && mDefaultProfileRepository!=null) {
                
                // Try to get the default repository
                if (propName.equals(getProfileRepositoryPropertyName())) {
                    // Defaults only fill the repository and view-name properties, and only when a
                    // default repository is configured and the targeter leaves the value unset.
                    Object    defaultRep = resolveName(mDefaultProfileRepository);
                    if (defaultRep instanceof Repository) {
                        propValue = ((Repository)defaultRep).getRepositoryName();
                    }
                }

                // Try to get the default view name
                else if (propName.equals(getProfileRepositoryViewPropertyName())) {
                    Object    defaultRep = resolveName(mDefaultProfileRepository);
                    if (defaultRep instanceof Repository) {
                        propValue = ((Repository)defaultRep).getDefaultViewName();
                    }
                }
            }

            String formatted = MessageFormat.format(formatString, propValue);
            // Entries without a value are left out. The separator goes only between entries, so
            // values A and B give "A" + separator + " " + "B".
            if (propValue != null)
            {
                if (buf.length() > 0)
                    buf.append(sep);
                buf.append(formatted);
            }
      
            if (isLoggingDebug())
                logDebug("getTooltipText(), propName: " + propName + ", key: " + resourceKey + ", tooltip: " + formatted);
        }
        return buf.toString();
    }
  
    //---------------------------------------------------------------------------
  
    /**
     *  Determines the repository targeted by a given targeter file.
     */
    private String getTargetedRepository(Properties pProperties)
    {
        String target = null;
    
        if (pProperties!=null) {
            target = pProperties.getProperty
                (getProfileRepositoryPropertyName());
        }
    
        // A targeter that names no repository counts as targeting the default. The result is null
        // if neither is set.
        if (target==null) {
            target = mDefaultProfileRepository;
        }
    
        return target;
    }    

}
