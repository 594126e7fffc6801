// Stand-in for the host platform's DirectoryPrincipal.
package atg.userdirectory;

public interface DirectoryPrincipal {
  Object getPrimaryKey();
}
