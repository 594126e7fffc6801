// Stand-in for the host platform's GenericFormHandler: the form exceptions a form post collects.
package atg.droplet;

import atg.nucleus.GenericService;

import java.util.Vector;

public class GenericFormHandler extends GenericService {

  Vector mFormExceptions = new Vector();

  public boolean getFormError() {
    return !mFormExceptions.isEmpty();
  }

  public Vector getFormExceptions() {
    return mFormExceptions;
  }

  public void addFormException(DropletException pException) {
    mFormExceptions.add(pException);
  }
}
