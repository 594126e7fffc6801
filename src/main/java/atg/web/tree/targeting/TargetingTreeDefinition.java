package atg.web.tree.targeting;

import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.web.WebUIResources;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.file.FileTreeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  
 *  A TargetingTreeDefinition extends FileTreeDefinition with a map of hidden
 *  tree links, whose children are also taken into account when checking
 *  delete constraints.<p>
 *
 *  Properties:
 *  
 *  <ul>
 *  <li>hiddenTreeLinks</li>
 *  </ul>
 *
 **/
public class TargetingTreeDefinition extends FileTreeDefinition {

    
    //-------------------------------------
    // Constants
    //-------------------------------------

    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DPS-UI/version/10.0.3/src/classes/atg/web/tree/targeting/TargetingTreeDefinition.java#2 $$Change: 651448 $";
    
    //-------------------------------------
    // Properties
    //--------------------------------------

    private Map                 mHiddenTreeLinks;

    //---------------------------------------------------------------------------

    public void setHiddenTreeLinks(Map pHiddenTreeLinks)
    {
        // Maps an item descriptor name to a ';'-separated list of hidden child property names. For
        // example, the value "a;b" yields the two names "a" and "b".
        mHiddenTreeLinks = pHiddenTreeLinks;
    }
  
    public Map getHiddenTreeLinks()
    {
        return mHiddenTreeLinks;
    }
  
    //---------------------------------------------------------------------------

    /*
     *  Override parent method to deal with case where the item is already a
     *  root of the tree. We return an empty list here in that case.
     *  <p>
     *  @see atg.web.tree.repository.RepositoryTreeDefinition#getParents
     *  @param pItem 
     */
    public List getParents(RepositoryItem pItem) throws RepositoryException
    {
        if (isLoggingDebug())
            logDebug("[TargetingTreeDefinition] get parents for item = "+pItem);

        if (pItem==null) return new ArrayList();
        List roots = getRootRepositoryItemNodes();
        // Items that are roots of the tree have no parents, so an empty list is returned without
        // asking the superclass. Membership is tested with equals.
        if (roots.contains(pItem)) return new ArrayList();
        return super.getParents(pItem);
    }

    //---------------------------------------------------------------------------

    /**
     *  Gets the list of hidden child property names for pType.
     **/
    public String[] getHiddenChildPropertyNames(String pType) 
    {
        // A null result means the type has no hidden child properties, either because no map is
        // set or because the type has no entry.
        if (mHiddenTreeLinks==null) return null;
        String value = (String)mHiddenTreeLinks.get(pType);
        if (value==null) return null;
        return StringUtils.splitStringAtCharacter(value, ';');
    }
      
    /**
     *  Gets the display name for the given child accessor. This method
     *  determines the child item descriptor type name from the accessor, and
     *  then gets the display name for that item descriptor. If it cannot
     *  determine the display name, it returns the item descriptor name itself.
     *  NOTE: THE METHOD SIGNATURE TAKES AN ACCESSOR NOT AN ITEM DESCRIPTOR NAME.
     **/
    public String getDisplayNameForChildType(String pChildAccessor) 
    {
        // The accessor is first converted to a view name, which is then used as the item
        // descriptor name. Any failure during the lookup falls back to that view name.
        String childType = getChildViewName(pChildAccessor);
        try {
            RepositoryItemDescriptor rid =
                getRepository().getItemDescriptor(childType);
            String displayName = rid.getBeanDescriptor().getDisplayName();
            if (displayName==null)
                return childType;
            else
                return displayName;
        } catch (Exception e) {
            return childType;
        }
    }

    //---------------------------------------------------------------------------
    // Inherited methods from RepositoryTreeDefinition parent
    //---------------------------------------------------------------------------      
  
    /** 
     *  Checks the delete constraints according to the item-descriptor
     *  child-property-names map and the hidden-tree-links map.
     *
     *  @param pItemToDelete RepositoryItem which is about to be deleted from
     *                       tree
     *  @exception RepositoryException if there was a repository error
     */
    public void checkDeleteConstraints(RepositoryItem pItemToDelete) 
        throws CannotDeleteNonEmptyContainerException, 
               RepositoryException
    {
        String typeToDelete =
            pItemToDelete.getItemDescriptor().getItemDescriptorName();
        // Visible child properties are checked first, then hidden ones. The first property with a
        // non-zero child count stops the delete. The superclass check runs only if both lists are
        // empty of children.
        String[] childTypes      = getChildPropertyNames(typeToDelete);
        String[] hiddenChildTypes = getHiddenChildPropertyNames(typeToDelete);
        // The message is formatted before the loops, even when no exception is thrown.
        String error =
            WebUIResources.format
            ("tree.message.errorCannotDeleteNonEmptyFolder");

        if (childTypes!=null) {
            for (int i=0; i<childTypes.length; i++) {
                int numChildrenForType = countChildrenForType(pItemToDelete, 
                                                              childTypes[i]);
                if (numChildrenForType>0) {
                    if (isLoggingDebug()&&getDebugLevel()>=2)
                        logDebug
                            ("Cannot delete, have "+
                             numChildrenForType+" child(ren) for type = "+
                             childTypes[i]);
                    throw new CannotDeleteNonEmptyContainerException(error);
                }
            }
        }

        if (hiddenChildTypes!=null) {
            for (int i=0; i<hiddenChildTypes.length; i++) {
                int numChildrenForType = countChildrenForType(pItemToDelete, 
                                                              hiddenChildTypes[i]);
                if (numChildrenForType>0) {
                    if (isLoggingDebug()&&getDebugLevel()>=2)
                        logDebug("Cannot delete, have "+
                                 numChildrenForType+
                                 " hidden child(ren) for type = "+
                                 hiddenChildTypes[i]);
                    throw new CannotDeleteNonEmptyContainerException(error);
                }
            }
        }
        
        // The inherited constraints are applied last, after both child checks have passed.
        super.checkDeleteConstraints(pItemToDelete);
    }
}
