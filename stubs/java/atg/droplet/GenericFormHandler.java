// Stand-in for the host platform's GenericFormHandler: the form exceptions a form post collects.
package atg.droplet;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Vector;

public class GenericFormHandler extends GenericService {

  Vector mFormExceptions = new Vector();
  DynamoHttpServletRequest mRequest;

  public boolean getFormError() {
    return !getFormExceptions().isEmpty();
  }

  /** Those of the current post: a new request starts with none. */
  public Vector getFormExceptions() {
    if (mRequest != ServletUtil.getCurrentRequest()) {
      mRequest = ServletUtil.getCurrentRequest();
      mFormExceptions = new Vector();
    }
    return mFormExceptions;
  }

  public void addFormException(DropletException pException) {
    getFormExceptions().add(pException);
  }
}
