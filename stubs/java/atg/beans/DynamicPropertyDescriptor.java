// Stand-in for the host platform's DynamicPropertyDescriptor: a property's type, with its attributes as feature values.
package atg.beans;

import java.beans.FeatureDescriptor;

public class DynamicPropertyDescriptor extends FeatureDescriptor {

  protected Class mPropertyType;

  public DynamicPropertyDescriptor(String pName, Class pPropertyType) {
    setName(pName);
    mPropertyType = pPropertyType;
  }

  public Class getPropertyType() {
    return mPropertyType;
  }
}
