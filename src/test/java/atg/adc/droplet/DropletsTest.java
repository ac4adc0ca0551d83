/*
 * Checks the droplets on bad input: no event monitor, empty pageName and category, and InsertTag
 * with a known and an unknown location. Each test binds fresh request data to the thread and sets
 * an "output" parameter that records the DATA parameter in mOutput, so a test can see what
 * InsertTag would render. Log output is taken from System.out and searched for the expected
 * messages.
 */
package atg.adc.droplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.adc.ADCDataReporter;
import atg.adc.ADCEventMonitor;
import atg.adc.ADCRequestData;
import atg.adc.ADCTestSupport;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import org.junit.Before;
import org.junit.Test;

/**
 * The error paths of the droplets.
 */
public class DropletsTest
{
  private ADCEventMonitor mMonitor = new ADCEventMonitor();
  private DynamoHttpServletRequest mRequest = ADCTestSupport.request("/index.jsp", null);
  private ADCRequestData mRequestData;
  private String mOutput;

  @Before
  public void setUp()
  {
    mMonitor.setRequestDataPath(ADCTestSupport.REQUEST_DATA_PATH);
    mMonitor.setHeadDataReporters(new ADCDataReporter[] {new ADCTestSupport.Reporter("a", "[H]")});
    mRequestData = ADCTestSupport.bind(mRequest);
    mRequest.setParameter("output", new DynamoServlet() {
      public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      {
        mOutput = pRequest.getParameter(ParameterName.getParameterName(InsertTag.DATA));
      }
    });
  }

  private String service(ADCDroplet pDroplet, ADCEventMonitor pMonitor)
    throws Exception
  {
    pDroplet.setADCEventMonitor(pMonitor);
    // A null response is passed because the output parameter writes nothing; the droplet's log
    // lines are returned.
    return ADCTestSupport.log(() -> pDroplet.service(mRequest, null));
  }

  @Test
  public void testNoEventMonitorRendersNothing()
    throws Exception
  {
    // Without a monitor InsertTag never renders its output, so mOutput stays null.
    String log = service(new InsertTag(), null);
    assertEquals(null, mOutput);
    assertTrue(log, log.contains("The ADCEventMonitor property is not set."));
  }

  @Test
  public void testEmptyPageNameAndCategoryKeepEarlierValues()
    throws Exception
  {
    mRequestData.setPageName("Earlier");
    mRequestData.setCategory("earlier");
    mRequest.setParameter("pageName", "");
    mRequest.setParameter("category", "");
    // The two log strings are joined, so one search covers both droplets.
    String log = service(new SetPageName(), mMonitor) + service(new SetCategory(), mMonitor);
    assertEquals("Earlier", mRequestData.getPageName());
    assertEquals("earlier", mRequestData.getCategory());
    assertTrue(log, log.contains("The pageName parameter is missing or empty."));
    assertTrue(log, log.contains("The category parameter is missing or empty."));
  }

  @Test
  public void testInsertTagLocations()
    throws Exception
  {
    // HEAD in capitals gives the head data; an unknown location such as footer renders an empty
    // string rather than nothing.
    mRequest.setParameter("location", "HEAD");
    service(new InsertTag(), mMonitor);
    assertEquals("[H]", mOutput);
    mRequest.setParameter("location", "footer");
    service(new InsertTag(), mMonitor);
    assertEquals("", mOutput);
  }
}
