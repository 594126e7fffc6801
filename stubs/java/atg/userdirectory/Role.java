// Stand-in for the host platform's Role.
package atg.userdirectory;

public interface Role extends DirectoryPrincipal {
  void remove() throws DirectoryModificationException;
}
