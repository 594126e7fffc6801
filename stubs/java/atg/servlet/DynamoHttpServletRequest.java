// Stand-in for the host platform's request: resolves names through Nucleus, holding its own request-scoped components.
package atg.servlet;

import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.Map;

public class DynamoHttpServletRequest {

  Map mComponents = new HashMap();

  public Object resolveName(String pName) {
    return Nucleus.getGlobalNucleus().resolveName(pName, mComponents);
  }
}
