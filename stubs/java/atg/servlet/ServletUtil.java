// Stand-in for the host platform's ServletUtil: the request being served.
package atg.servlet;

public class ServletUtil {

  static DynamoHttpServletRequest sCurrentRequest;

  public static DynamoHttpServletRequest getCurrentRequest() {
    return sCurrentRequest;
  }

  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    sCurrentRequest = pRequest;
  }
}
