// Stand-in for the host platform's DropletFormException: a form error tied to a property path and an error code.
package atg.droplet;

public class DropletFormException extends DropletException {

  String mPropertyPath;
  String mErrorCode;

  public DropletFormException(String pMessage, Throwable pCause, String pPropertyPath, String pErrorCode) {
    super(pMessage);
    if (pCause != null) {
      initCause(pCause);
    }
    mPropertyPath = pPropertyPath;
    mErrorCode = pErrorCode;
  }

  public String getPropertyPath() {
    return mPropertyPath;
  }

  public String getErrorCode() {
    return mErrorCode;
  }
}
