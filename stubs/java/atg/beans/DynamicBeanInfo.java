// Stand-in for the host platform's DynamicBeanInfo: the properties of a dynamic bean type.
package atg.beans;

public interface DynamicBeanInfo {
  DynamicPropertyDescriptor getPropertyDescriptor(String pName);
}
