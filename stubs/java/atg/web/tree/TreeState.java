// Stand-in for the host platform's TreeState: the item types a tree view lets the user check.
package atg.web.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeState {

  List mCheckableTypes = new ArrayList();

  public void setCheckableTypes(List pCheckableTypes) {
    mCheckableTypes = pCheckableTypes;
  }

  public Collection getCheckableTypes() {
    return mCheckableTypes;
  }
}
