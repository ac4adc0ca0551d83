package atg.adc.util;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class to format properties as comma-separated quoted strings for SQL-like
 * parameter lists in ADC log entries. Arrays, collections and maps are
 * flattened into their elements (maps as alternating keys and values).
 *
 */
public class ParamFormatter extends GenericService
{
  public static final String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/util/ParamFormatter.java#2 $ $Change: 651448 $";

  /**
   * One empty value, used for empty arrays and collections.
   */
  private static final String EMPTY_COLLECTION_STRING = "\"\"";
  /**
   * Two empty values, keeping the key/value pairing for an empty map.
   */
  private static final String EMPTY_MAP_STRING = "\"\", \"\"";


  /**
   * Public entrypoint-- Format the specified property of the specified
   * object as an SQL-like parameter.
   *
   * @param pObject a <code>Object</code> object
   * @param pPropertyName a <code>String</code> propery name
   * @return a <code>String</code> formatted value
   */
  public String formatPropertyValue(Object pObject,
                                    String pPropertyName)
  {
    try {
      return formatValue(DynamicBeans.getSubPropertyValue(pObject,
                                                          pPropertyName));
    } catch (PropertyNotFoundException pnfe) {
      if (isLoggingError()) {
        logError(pnfe);
      }
      // Unquoted null, identical to the output for a property whose value is null, so the two
      // cases cannot be told apart in the log.
      return "null";
    }
  }


  /**
   * Format the specified value.
   *
   * @param pValue an <code>Object</code> value
   * @return a <code>String</code> value
   */
  public String formatValue(Object pValue)
  {
    // <null> gets formatted as 'null'.
    if (pValue == null)
      return "null";

    // Arrays get formatted as a comma-separated sequence of elements.
    if (pValue instanceof Object[])
      return formatArray((Object[]) pValue);

    // Collection types get formatted as a comma-separated sequence of
    // elements.
    if (pValue instanceof Collection)
      return formatCollection((Collection) pValue);

    // Map types get formatted as a comma-separated sequence of keys and
    // values.
    if (pValue instanceof Map)
      return formatMap((Map) pValue);

    // Format <object> representation.
    String str = pValue.toString();
    // Anything not matched above, including numbers, booleans and primitive arrays such as int[],
    // is quoted from toString(): 23 becomes "23". Capacity is the text plus two quotes.
    StringBuffer buf = new StringBuffer(str.length() + 2);
    return buf.append("\"").append(str).append("\"").toString();
  }


  /**
   * Method for formatting arrays
   */
  protected String formatArray(Object[] pArray)
  {
    // An empty array still yields one quoted empty string, so the result is never blank.
    if (pArray.length == 0)
      return EMPTY_COLLECTION_STRING;

    // Write the contents of the array to a string buffer.
    StringBuffer buf = new StringBuffer(pArray.length * 20);
    for (int index = 0, end = pArray.length; index < end; index++) {
      if (index > 0)
        buf.append(", ");
      // Recursion flattens nested values inline with no grouping: an array holding {"a","b"}
      // followed by "c" gives "a", "b", "c".
      buf.append(formatValue(pArray[index]));
    }

    return buf.toString();
  }


  /**
   * Method for formatting collections.
   */
  protected String formatCollection(Collection pItems)
  {
    if (pItems.size() == 0)
      return EMPTY_COLLECTION_STRING;

    // Write the contents of the collection to a string buffer.
    StringBuffer buf = new StringBuffer(pItems.size() * 20);
    Iterator items = pItems.iterator();
    boolean firstItem = true;

    while (items.hasNext()) {
      if (! firstItem)
        buf.append(", ");
      // Null elements render as unquoted null; order follows the collection's iterator.
      buf.append(formatValue(items.next()));
      firstItem = false;
    }

    return buf.toString();
  }


  /**
   * Method for formatting maps.
   */
  protected String formatMap(Map pMap)
  {
    if (pMap.size() == 0)
      return EMPTY_MAP_STRING;

    // Write the contents of the map to a string buffer.
    StringBuffer buf = new StringBuffer(pMap.size() * 40);
    Set entries = pMap.entrySet();
    Iterator items = entries.iterator();
    boolean firstItem = true;

    while (items.hasNext()) {
      Map.Entry item = (Map.Entry) items.next();

      // Both key and value are formatted recursively, so a collection value is flattened into the
      // list, as with "options" below.
      String key = formatValue(item.getKey());
      String val = formatValue(item.getValue());

      if (! firstItem)
        buf.append(", ");
      // Keys and values share the same ", " separator as entries, so a map reads as a flat
      // alternating list in iteration order: {make=Audi} gives "make", "Audi".
      buf.append(key).append(", ").append(val);
      firstItem = false;
    }

    return buf.toString();
  }


  /**
   * Prints sample values, with the expected output in each trailing comment.
   */
  public static void main(String[] args)
  {
    // Boolean values
    Boolean true_val = Boolean.TRUE;
    Boolean false_val = Boolean.FALSE;

    // Numeric values
    Integer int_val = new Integer(23);
    Double double_val = new Double("3.141592656");
    Float float_val = new Float("1.23");

    // Array values
    String[] strings_val = new String[] { "foo", "bar", "baz" };
    Object[] array_val = new Object[] { "red", new Integer(1),
                                        "green", new Integer(2) };
    // Collection values
    Collection list_val = new ArrayList(10);
    Map map_val = new HashMap(10);

    // Special values
    Object null_val = null;
    String empty_string_val = "";
    Collection empty_list_val = new ArrayList();
    Object[] empty_array_val = new Object[]{};
    Map empty_map_val = new HashMap();

    // Composite values
    Map collection_val = new HashMap();
    Collection nested = new ArrayList();

    // Populate collections

    list_val.add("toyota");
    list_val.add(new Double(12001.5));

    map_val.put("make", "Toyota");
    map_val.put("model", "Celica");
    map_val.put("price", new Double("19955.23"));

    collection_val.put("make", "Audi");
    collection_val.put("model", "A6 2.7T");

    nested.add("leather");
    nested.add("heated mirrors");
    nested.add("cd changer");

    collection_val.put("options", nested);
    collection_val.put("color", "ming blue pearl");

    // Format test values

    ParamFormatter f = new ParamFormatter();

    System.out.println("[" + f.formatValue(true_val)          + "]"); // "true"
    System.out.println("[" + f.formatValue(false_val)         + "]"); // "false"
    System.out.println("[" + f.formatValue(int_val)           + "]"); // "23"
    System.out.println("[" + f.formatValue(double_val)        + "]"); // "3.141592656"
    System.out.println("[" + f.formatValue(float_val)         + "]"); // "1.23"
    System.out.println("[" + f.formatValue(strings_val)       + "]"); // "foo", "bar", "baz"
    System.out.println("[" + f.formatValue(array_val)         + "]"); // "red", "1", "green", "2"
    System.out.println("[" + f.formatValue(list_val)          + "]"); // "toyota", "12001.5"
    System.out.println("[" + f.formatValue(map_val)           + "]"); // key, value pairs in map iteration order
    System.out.println("[" + f.formatValue(null_val)          + "]"); // null
    System.out.println("[" + f.formatValue(empty_string_val)  + "]"); // ""
    System.out.println("[" + f.formatValue(empty_array_val)   + "]"); // ""
    System.out.println("[" + f.formatValue(empty_list_val)    + "]"); // ""
    System.out.println("[" + f.formatValue(empty_map_val)     + "]"); // "", ""
    System.out.println("[" + f.formatValue(collection_val)    + "]"); // key, value pairs; "options" flattened to "leather", "heated mirrors", "cd changer"
  }
}
