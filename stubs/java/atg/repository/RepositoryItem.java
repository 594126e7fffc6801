// Stand-in for the host platform's RepositoryItem.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();
  Object getPropertyValue(String pName);
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  Repository getRepository();
  boolean isTransient();
}
