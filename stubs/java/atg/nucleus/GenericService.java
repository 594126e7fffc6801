// Stand-in for the host platform's GenericService: a Nucleus component's name, logging and start.
package atg.nucleus;

public class GenericService {

  String mAbsoluteName;

  public String getAbsoluteName() {
    return mAbsoluteName;
  }

  /**
   * Always false in this stub, whereas the platform's GenericService returns its configurable
   * loggingDebug property.
   */
  public boolean isLoggingDebug() {
    return false;
  }

  public boolean isLoggingError() {
    return true;
  }

  public void logDebug(String pMessage) {
    log("debug", pMessage, null);
  }

  public void logDebug(Throwable pError) {
    log("debug", null, pError);
  }

  public void logDebug(String pMessage, Throwable pError) {
    log("debug", pMessage, pError);
  }

  public void logError(String pMessage) {
    log("error", pMessage, null);
  }

  public void logError(Throwable pError) {
    log("error", null, pError);
  }

  public void logError(String pMessage, Throwable pError) {
    log("error", pMessage, pError);
  }

  void log(String pLevel, String pMessage, Throwable pError) {
    System.err.println("**** " + pLevel + "\t" + mAbsoluteName + "\t" + (pMessage != null ? pMessage : pError));
  }

  public Object resolveName(String pName) {
    return Nucleus.getGlobalNucleus().resolveName(pName);
  }

  public void doStartService() throws ServiceException {
  }
}
