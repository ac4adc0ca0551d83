package atg.beans;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Stand-in for the host framework's bean access; commons-beanutils reads the property path.
 */
public class DynamicBeans
{
  /**
   * @param pPropertyPath a property name or a dotted path of names, such as "a.b"; on a Map a
   *   name is a key
   * @exception PropertyNotFoundException if a property on the path cannot be read
   */
  public static Object getSubPropertyValue(Object pObject, String pPropertyPath)
    throws PropertyNotFoundException
  {
    try {
      return PropertyUtils.getNestedProperty(pObject, pPropertyPath);
    }
    catch (ReflectiveOperationException e) {
      throw new PropertyNotFoundException("Cannot read " + pPropertyPath, e);
    }
  }
}
