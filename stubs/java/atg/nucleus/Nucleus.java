// Stand-in for the host platform's Nucleus: creates, configures, names and starts components from
// the .properties files of its config path layers, later layers overriding earlier ones.
package atg.nucleus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Nucleus {

  static Nucleus sGlobalNucleus;

  File[] mConfigPath;
  Map mComponents = new HashMap();

  public Nucleus(String... pConfigPath) {
    mConfigPath = new File[pConfigPath.length];
    for (int i = 0; i < pConfigPath.length; i++) {
      mConfigPath[i] = new File(pConfigPath[i]);
    }
    sGlobalNucleus = this;
  }

  public static Nucleus getGlobalNucleus() {
    return sGlobalNucleus;
  }

  /** The file at pPath in every layer of the config path, merged in layer order. */
  public Properties loadConfigFile(String pPath) {
    Properties config = new Properties();
    for (int i = 0; i < mConfigPath.length; i++) {
      File file = new File(mConfigPath[i], pPath);
      if (file.isFile()) {
        try (Reader reader = new FileReader(file)) {
          config.load(reader);
        } catch (IOException e) {
          throw new IllegalStateException("Cannot read " + file, e);
        }
      }
    }
    return config;
  }

  public Object resolveName(String pName) {
    return resolveName(pName, null);
  }

  /**
   * The component of that name, created at its first resolution. One of $scope=request lives in
   * pRequestScope, the components of one request, when there is one; the stand-in has one user, so
   * one of $scope=session lives with the global ones.
   */
  public Object resolveName(String pName, Map pRequestScope) {
    Object component = mComponents.get(pName);
    if (component == null && pRequestScope != null) {
      component = pRequestScope.get(pName);
    }
    if (component != null || pName == null) {
      return component;
    }
    Properties config = loadConfigFile(pName + ".properties");
    String className = config.getProperty("$class");
    if (className == null) {
      return null;
    }
    Map scope = ("request".equals(config.getProperty("$scope")) && pRequestScope != null) ? pRequestScope : mComponents;
    try {
      component = Class.forName(className).getDeclaredConstructor().newInstance();
      scope.put(pName, component);
      for (Iterator keys = config.stringPropertyNames().iterator(); keys.hasNext();) {
        String key = (String)keys.next();
        if (!key.startsWith("$")) {
          setProperty(component, key, config.getProperty(key).trim());
        }
      }
      if (component instanceof GenericService) {
        ((GenericService)component).mAbsoluteName = pName;
        ((GenericService)component).doStartService();
      }
      return component;
    } catch (Exception e) {
      scope.remove(pName);
      throw new IllegalStateException("Cannot create " + pName, e);
    }
  }

  void setProperty(Object pComponent, String pName, String pValue) throws Exception {
    String setter = "set" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    Method[] methods = pComponent.getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      if (methods[i].getName().equals(setter) && methods[i].getParameterCount() == 1) {
        methods[i].invoke(pComponent, convert(methods[i].getParameterTypes()[0], pValue));
        return;
      }
    }
    throw new NoSuchMethodException(pComponent.getClass().getName() + "." + setter);
  }

  /** Strings, booleans, numbers, comma-separated lists and key=value maps; else a component path. */
  Object convert(Class pType, String pValue) {
    if (pType == String.class) {
      return pValue;
    }
    if (pType == boolean.class || pType == Boolean.class) {
      return Boolean.valueOf(pValue);
    }
    if (pType == int.class || pType == Integer.class) {
      return Integer.valueOf(pValue);
    }
    String[] values = pValue.length() == 0 ? new String[0] : pValue.split("\\s*,\\s*");
    if (pType == String[].class) {
      return values;
    }
    if (pType.isArray()) {
      Object components = Array.newInstance(pType.getComponentType(), values.length);
      for (int i = 0; i < values.length; i++) {
        Array.set(components, i, resolveName(values[i]));
      }
      return components;
    }
    if (pType.isAssignableFrom(ArrayList.class)) {
      return new ArrayList(Arrays.asList(values));
    }
    if (pType.isAssignableFrom(HashMap.class)) {
      Map map = new HashMap();
      for (int i = 0; i < values.length; i++) {
        int equals = values[i].indexOf('=');
        map.put(values[i].substring(0, equals).trim(), values[i].substring(equals + 1).trim());
      }
      return map;
    }
    return resolveName(pValue);
  }
}
