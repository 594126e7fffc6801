// Stand-in for the host platform's TreeAssetRepositoryFormHandler: adds and updates a repository item
// from the value dictionary of a form post (keys are upper-cased property names; an item-valued
// value is a Dictionary with REPOSITORYID, a multi-valued one a RepositoryFormList).
package atg.web.assetmanager.editor;

import atg.core.util.StringUtils;
import atg.droplet.DropletFormException;
import atg.droplet.GenericFormHandler;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.servlet.RepositoryFormList;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletException;

public class TreeAssetRepositoryFormHandler extends GenericFormHandler {

  Repository mRepository;
  String mItemDescriptorName;
  String mRepositoryId;
  String mParentRepositoryId;
  String mParentItemDescriptorName;
  String mParentLinkPropertyName;
  boolean mClearValueOnSet = true;
  Dictionary mValue = new Hashtable();
  MutableRepositoryItem mTransientItem;
  ErrorHandler mErrorHandler = new ErrorHandler();

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() {
    return mRepository;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  public void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
  }

  public String getRepositoryId() {
    return mRepositoryId;
  }

  public void setParentRepositoryId(String pParentRepositoryId) {
    mParentRepositoryId = pParentRepositoryId;
  }

  public void setParentItemDescriptorName(String pParentItemDescriptorName) {
    mParentItemDescriptorName = pParentItemDescriptorName;
  }

  public void setParentLinkPropertyName(String pParentLinkPropertyName) {
    mParentLinkPropertyName = pParentLinkPropertyName;
  }

  public String getParentLinkPropertyName() {
    return mParentLinkPropertyName;
  }

  public void setClearValueOnSet(boolean pClearValueOnSet) {
    mClearValueOnSet = pClearValueOnSet;
  }

  public boolean isClearValueOnSet() {
    return mClearValueOnSet;
  }

  public Dictionary getValue() {
    return mValue;
  }

  public ErrorHandler getErrorHandler() {
    return mErrorHandler;
  }

  /** The item to add instead of a new one; with clearValueOnSet it empties the value dictionary. */
  public void setTransientItem(MutableRepositoryItem pItem) {
    mTransientItem = pItem;
    if (mClearValueOnSet) {
      mValue = new Hashtable();
    }
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mRepository.getItemDescriptor(mItemDescriptorName);
  }

  /** The item of repositoryId, or else the transient item to add. */
  public RepositoryItem getRepositoryItem() {
    try {
      if (mRepositoryId != null) {
        return mRepository.getItem(mRepositoryId, mItemDescriptorName);
      }
      if (mTransientItem == null) {
        mTransientItem = mRepository.createItem(mItemDescriptorName);
      }
      return mTransientItem;
    } catch (RepositoryException e) {
      logError(e);
      return null;
    }
  }

  public RepositoryItem getParentRepositoryItem() {
    try {
      return mParentRepositoryId == null ? null : mRepository.getItem(mParentRepositoryId, mParentItemDescriptorName);
    } catch (RepositoryException e) {
      logError(e);
      return null;
    }
  }

  public boolean isModified() {
    return !mValue.isEmpty();
  }

  public void clearForm() {
    mValue = new Hashtable();
  }

  /** Adds a missing-required-property error for each required property without a value. */
  public void checkForRequiredProperties(Dictionary pValue) throws RepositoryException {
    Dictionary value = pValue == null ? mValue : pValue;
    RepositoryItem item = getRepositoryItem();
    RepositoryItemDescriptor descriptor = item.getItemDescriptor();
    for (Iterator properties = descriptor.getPropertyDescriptors().iterator(); properties.hasNext();) {
      RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor)properties.next();
      if (!property.isRequired()) {
        continue;
      }
      Object propertyValue = value.get(StringUtils.toUpperCase(property.getName()));
      if (propertyValue == null) {
        propertyValue = item.getPropertyValue(property.getName());
      }
      if (propertyValue == null || "".equals(propertyValue) || "null".equals(propertyValue)) {
        mErrorHandler.errorMissingRequiredProperty(descriptor, property);
      }
    }
  }

  //-------------------------------------

  public void handleAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preAddItem(pRequest, pResponse);
    if (getFormError()) {
      return;
    }
    MutableRepositoryItem item = (MutableRepositoryItem)getRepositoryItem();
    updateItem(item);
    try {
      mRepository.addItem(item);
    } catch (RepositoryException e) {
      throw new ServletException(e);
    }
    mRepositoryId = item.getRepositoryId();
    mTransientItem = null;
    postAddItem(pRequest, pResponse);
  }

  public void handleUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preUpdateItem(pRequest, pResponse);
    if (getFormError()) {
      return;
    }
    updateItem((MutableRepositoryItem)getRepositoryItem());
  }

  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  protected void postAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  /** Writes the values of the value dictionary into the item. */
  void updateItem(MutableRepositoryItem pItem) throws ServletException {
    try {
      for (Iterator properties = pItem.getItemDescriptor().getPropertyDescriptors().iterator(); properties.hasNext();) {
        RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor)properties.next();
        Object value = mValue.get(StringUtils.toUpperCase(property.getName()));
        if (value instanceof Dictionary) {
          Object id = ((Dictionary)value).get("REPOSITORYID");
          value = (id == null || "null".equals(id)) ? null : mRepository.getItem((String)id, property.getItemTypeName());
        } else if (value instanceof RepositoryFormList) {
          RepositoryFormList list = (RepositoryFormList)value;
          Set items = new LinkedHashSet();
          for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && !list.get(i).equals("null")) {
              items.add(list.getValue(i));
            }
          }
          value = items;
        } else if (value == null) {
          continue;
        }
        pItem.setPropertyValue(property.getName(), value);
      }
    } catch (RepositoryException e) {
      throw new ServletException(e);
    }
  }

  //-------------------------------------

  public class ErrorHandler {
    public void errorMissingRequiredProperty(RepositoryItemDescriptor pDescriptor, RepositoryPropertyDescriptor pProperty) {
      addFormException(new DropletFormException("Missing value for the required property " + pProperty.getName() +
                                                " of " + pDescriptor.getItemDescriptorName(), null,
                                                getAbsoluteName() + ".value." + pProperty.getName(), "missingRequiredValue"));
    }
  }
}
