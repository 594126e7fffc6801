// Stand-in for the host platform's TreeException.
package atg.web.tree;

public class TreeException extends Exception {

  public TreeException(String pMessage) {
    super(pMessage);
  }

  public TreeException(Throwable pCause) {
    super(pCause.getMessage(), pCause);
  }
}
