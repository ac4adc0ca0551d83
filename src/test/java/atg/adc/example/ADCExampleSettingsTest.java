/*
 * Starts a full ADCExample on a free port with simulation mode on and checks that the head data
 * and the body data both come back inside HTML comments. This shows that the setting reaches the
 * SimulationProcessor through start.
 */
package atg.adc.example;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpClient;

import org.junit.Test;

/**
 * The processors and the insert servlet take their settings from ADCConfiguration.
 */
public class ADCExampleSettingsTest
{
  @Test
  public void testSimulationModeCommentsTheData()
    throws Exception
  {
    ADCExample example = new ADCExample();
    example.mConfiguration.setSimulationMode(true);
    String address = "http://localhost:" + example.start(0);
    try {
      assertEquals(ADCExampleTest.PAGE_START + "<!--" + ADCExample.HEAD_DATA + "-->"
                   + ADCExampleTest.PAGE_BODY + "<!--" + ADCExampleTest.bodyData("Home", "site", "") + "-->"
                   + ADCExampleTest.PAGE_END,
                   ADCExampleTest.get(HttpClient.newHttpClient(), address, "/index.jsp"));
    }
    finally {
      example.stop();
    }
  }
}
