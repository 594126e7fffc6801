// Stand-in for the host platform's MutableRepositoryTreeDefinition: deletes and moves the tree's items.
package atg.web.tree.repository;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.web.tree.CannotDeleteNonEmptyContainerException;
import atg.web.tree.TreeException;

import java.util.Iterator;

public class MutableRepositoryTreeDefinition extends RepositoryTreeDefinition {

  public void deleteItem(RepositoryItem pItem) throws RepositoryException, TreeException, CannotDeleteNonEmptyContainerException {
    checkDeleteConstraints(pItem);
    getRepository().removeItem(pItem);
  }

  /** Points the child at the new parent, through the reverse of the parent's child property. */
  public void moveItem(RepositoryItem pChild, RepositoryItem pOldParent, RepositoryItem pNewParent)
    throws RepositoryException, TreeException {
    String childType = pChild.getItemDescriptor().getItemDescriptorName();
    for (Iterator properties = getChildProperties(pNewParent.getItemDescriptor().getItemDescriptorName()).iterator(); properties.hasNext();) {
      RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor)properties.next();
      if (childType.equals(property.getItemTypeName()) && property.getValue("reverse") != null) {
        ((MutableRepositoryItem)pChild).setPropertyValue((String)property.getValue("reverse"), pNewParent);
        return;
      }
    }
    throw new TreeException("Cannot move " + pChild + " under " + pNewParent);
  }
}
