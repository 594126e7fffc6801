// Stand-in for the host platform's CannotLinkNodeToItselfException.
package atg.web.tree;

public class CannotLinkNodeToItselfException extends TreeException {
  public CannotLinkNodeToItselfException(String pMessage) {
    super(pMessage);
  }
}
