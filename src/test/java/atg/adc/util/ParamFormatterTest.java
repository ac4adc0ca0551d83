/*
 * Checks the strings ParamFormatter produces: a value read from ADCRequestData by a dotted
 * property path, a map flattened into quoted keys and values, a path that cannot be read, and
 * nested or empty values. Each test uses one formatter instance.
 */
package atg.adc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.adc.ADCRequestData;
import atg.adc.ADCSessionData;
import atg.adc.ADCTestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * ParamFormatter: a property path and a map, then missing properties, nesting and empty values.
 */
public class ParamFormatterTest
{
  private ParamFormatter mFormatter = new ParamFormatter();

  @Test
  public void testFormatsPropertyPathAndMap()
  {
    ADCRequestData requestData = new ADCRequestData();
    requestData.setSessionData(new ADCSessionData());
    requestData.getSessionData().setPreviousRequestCategoryId("cat1");
    // The path resolves through getSessionData and then the category id, and the value comes back
    // in double quotes.
    assertEquals("\"cat1\"", mFormatter.formatPropertyValue(requestData, "sessionData.previousRequestCategoryId"));
    // LinkedHashMap keeps insertion order, which fixes the key and value order in the expected
    // string; the double is quoted in its string form, 19955.5.
    Map map = new LinkedHashMap();
    map.put("make", "Audi");
    map.put("price", 19955.5);
    assertEquals("\"make\", \"Audi\", \"price\", \"19955.5\"", mFormatter.formatValue(map));
  }

  @Test
  public void testMissingPropertyGivesNull()
    throws Exception
  {
    String[] value = new String[1];
    // For a path that cannot be read, the result is the bare text "null" and the logged message
    // names the property.
    String log = ADCTestSupport.log(() -> value[0] = mFormatter.formatPropertyValue(new ADCRequestData(), "noSuchProperty"));
    assertEquals("null", value[0]);
    assertTrue(log, log.contains("noSuchProperty"));
  }

  @Test
  public void testNestedAndEmptyValues()
  {
    // The nested array inside the list is flattened into the same level as "b". The null element
    // is written as bare null without quotes.
    assertEquals("\"a\", \"b\", null, \"c\"",
                 mFormatter.formatValue(new Object[] {Arrays.asList("a", new String[] {"b"}), null, "c"}));
    // An empty array gives one empty quoted item. The empty map on the next line gives two empty
    // items, like a key and value pair.
    assertEquals("\"\"", mFormatter.formatValue(new Object[0]));
    assertEquals("\"\", \"\"", mFormatter.formatValue(new HashMap()));
  }
}
