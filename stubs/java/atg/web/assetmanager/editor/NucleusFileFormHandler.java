// Stand-in for the host platform's NucleusFileFormHandler: edits a .properties file item (filename,
// content, parentFolder) of a file repository as the Properties it holds.
package atg.web.assetmanager.editor;

import atg.core.util.StringUtils;
import atg.droplet.GenericFormHandler;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.servlet.ServletException;

public class NucleusFileFormHandler extends GenericFormHandler {

  Repository mRepository;
  String mItemDescriptorName;
  String mRepositoryId;
  String mFilename;
  String mParentRepositoryId;
  Properties mProperties;

  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Opens the file of that id. */
  public void setRepositoryId(String pRepositoryId) {
    mRepositoryId = pRepositoryId;
    mProperties = null;
  }

  public String getRepositoryId() {
    return mRepositoryId;
  }

  /** The name of a file to add. */
  public void setFilename(String pFilename) {
    mFilename = pFilename;
  }

  /** The folder of a file to add. */
  public void setParentRepositoryId(String pParentRepositoryId) {
    mParentRepositoryId = pParentRepositoryId;
  }

  public Properties getProperties() {
    if (mProperties == null) {
      mProperties = readProperties();
    }
    return mProperties;
  }

  public String getNucleusComponentName() {
    String filename = mFilename;
    if (mRepositoryId != null) {
      filename = (String)getFile().getPropertyValue("filename");
    }
    return filename == null ? null : StringUtils.removeExtension(filename);
  }

  public boolean isModified() {
    return !getProperties().equals(readProperties());
  }

  public boolean handleTabChange(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    return true;
  }

  public void handleAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    checkFilename();
    preAddItem(pRequest, pResponse);
    if (getFormError()) {
      return;
    }
    try {
      MutableRepositoryItem file = mRepository.createItem(mItemDescriptorName);
      file.setPropertyValue("filename", mFilename);
      file.setPropertyValue("parentFolder",
                            mParentRepositoryId == null ? null : mRepository.getItem(mParentRepositoryId, "fileFolder"));
      file.setPropertyValue("content", toContent(getProperties()));
      mRepository.addItem(file);
      mRepositoryId = file.getRepositoryId();
    } catch (RepositoryException e) {
      throw new ServletException(e);
    }
  }

  public void handleUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preUpdateItem(pRequest, pResponse);
    if (!getFormError()) {
      ((MutableRepositoryItem)getFile()).setPropertyValue("content", toContent(getProperties()));
    }
  }

  protected void checkFilename() {
  }

  protected void preAddItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  protected void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
  }

  //-------------------------------------

  RepositoryItem getFile() {
    try {
      return mRepository.getItem(mRepositoryId, mItemDescriptorName);
    } catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The stored properties of the open file; none for a file not yet added. */
  Properties readProperties() {
    Properties properties = new Properties();
    String content = mRepositoryId == null ? null : (String)getFile().getPropertyValue("content");
    try {
      if (content != null) {
        properties.load(new StringReader(content));
      }
    } catch (IOException e) {
      logError(e);
    }
    return properties;
  }

  String toContent(Properties pProperties) throws IOException {
    StringWriter content = new StringWriter();
    pProperties.store(content, null);
    return content.toString();
  }
}
