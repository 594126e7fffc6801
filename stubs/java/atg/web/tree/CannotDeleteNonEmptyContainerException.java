// Stand-in for the host platform's CannotDeleteNonEmptyContainerException.
package atg.web.tree;

public class CannotDeleteNonEmptyContainerException extends TreeException {
  public CannotDeleteNonEmptyContainerException(String pMessage) {
    super(pMessage);
  }
}
