// Stand-in for the host platform's PasswordChangeException.
package atg.userprofiling;

public class PasswordChangeException extends Exception {
  public PasswordChangeException(String pMessage) {
    super(pMessage);
  }
}
