// Stand-in for the host platform's DirectoryModificationException.
package atg.userdirectory;

public class DirectoryModificationException extends Exception {
  public DirectoryModificationException(String pMessage) {
    super(pMessage);
  }
}
