// Stand-in for the host platform's LocalizedTreeException: a tree error whose message is shown to the user.
package atg.web.tree;

public class LocalizedTreeException extends TreeException {

  public LocalizedTreeException(String pMessage) {
    super(pMessage);
  }

  public LocalizedTreeException(Throwable pCause) {
    super(pCause);
  }
}
