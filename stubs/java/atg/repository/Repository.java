// Stand-in for the host platform's repository: items held in memory, of the item types that its
// definition file on the config path gives ("type=display name" and "type.property=value type
// [required] [multi] [attribute=value]..."; a reverse=property attribute makes a multi-valued
// property the items of that type whose property holds this item).
package atg.repository;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Repository extends GenericService {

  String mRepositoryName;
  String mDefaultViewName;
  String mDefinitionFile;
  Map mItemDescriptors = new HashMap();
  Map mItems = new LinkedHashMap();
  int mLastId;

  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  public String getRepositoryName() {
    return mRepositoryName;
  }

  public void setDefaultViewName(String pDefaultViewName) {
    mDefaultViewName = pDefaultViewName;
  }

  public String getDefaultViewName() {
    return mDefaultViewName;
  }

  public void setDefinitionFile(String pDefinitionFile) {
    mDefinitionFile = pDefinitionFile;
  }

  public void doStartService() throws ServiceException {
    Properties definition = Nucleus.getGlobalNucleus().loadConfigFile(mDefinitionFile);
    for (Iterator keys = definition.stringPropertyNames().iterator(); keys.hasNext();) {
      String key = (String)keys.next();
      if (key.indexOf('.') < 0) {
        mItemDescriptors.put(key, new RepositoryItemDescriptor(key, definition.getProperty(key)));
      }
    }
    for (Iterator keys = definition.stringPropertyNames().iterator(); keys.hasNext();) {
      String key = (String)keys.next();
      int dot = key.indexOf('.');
      if (dot > 0) {
        getItemDescriptor(key.substring(0, dot)).mProperties.put(key.substring(dot + 1),
          new RepositoryPropertyDescriptor(this, key.substring(dot + 1), definition.getProperty(key)));
      }
    }
  }

  /** The item type of that name, or null. */
  public RepositoryItemDescriptor getItemDescriptor(String pName) {
    return (RepositoryItemDescriptor)mItemDescriptors.get(pName);
  }

  /** The item of that id and type, transient or added; null if there is none. */
  public RepositoryItem getItem(String pId, String pType) throws RepositoryException {
    MutableRepositoryItem item = (MutableRepositoryItem)mItems.get(pId);
    return (item != null && item.mDescriptor.getItemDescriptorName().equals(pType)) ? item : null;
  }

  /** A new transient item with a new id. */
  public MutableRepositoryItem createItem(String pType) throws RepositoryException {
    return createItem(String.valueOf(++mLastId), pType);
  }

  public MutableRepositoryItem createItem(String pId, String pType) throws RepositoryException {
    MutableRepositoryItem item = new MutableRepositoryItem(this, getItemDescriptor(pType), pId);
    mItems.put(pId, item);
    return item;
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    pItem.mTransient = false;
    return pItem;
  }

  public void removeItem(RepositoryItem pItem) throws RepositoryException {
    mItems.remove(pItem.getRepositoryId());
  }

  /** The added items of a type that the RQL finds; its forms are "ALL" and "property IS NULL". */
  public List executeQuery(String pType, String pRQL) throws RepositoryException {
    String rql = pRQL.trim();
    boolean all = rql.equalsIgnoreCase("ALL");
    if (!all && !rql.toUpperCase().endsWith(" IS NULL")) {
      throw new RepositoryException("Unsupported RQL: " + pRQL);
    }
    String property = all ? null : rql.substring(0, rql.length() - " IS NULL".length()).trim();
    List found = new ArrayList();
    for (Iterator items = getItems(pType).iterator(); items.hasNext();) {
      RepositoryItem item = (RepositoryItem)items.next();
      if (all || item.getPropertyValue(property) == null) {
        found.add(item);
      }
    }
    return found;
  }

  List getItems(String pType) {
    List found = new ArrayList();
    for (Iterator items = mItems.values().iterator(); items.hasNext();) {
      MutableRepositoryItem item = (MutableRepositoryItem)items.next();
      if (!item.mTransient && item.mDescriptor.getItemDescriptorName().equals(pType)) {
        found.add(item);
      }
    }
    return found;
  }
}
