/*
 * Tests ADCEventMonitor on its own. It must refuse to start without a request-data path and give
 * an empty string and a log line for an unknown client. It must give an empty string when any
 * reporter fails and keep a message only while a request is bound to the thread. setUp clears the
 * thread's current request, so one left by another test cannot affect these results.
 */
package atg.adc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.ServiceException;
import atg.servlet.ServletUtil;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of ADCEventMonitor: start-up, clients, failing reporters and events.
 */
public class ADCEventMonitorTest
{
  private ADCEventMonitor mMonitor;

  @Before
  public void setUp()
  {
    ServletUtil.setCurrentRequest(null);
    mMonitor = new ADCEventMonitor();
    mMonitor.setRequestDataPath(ADCTestSupport.REQUEST_DATA_PATH);
  }

  @Test
  public void testStartRefusedWithoutRequestDataPath()
  {
    mMonitor.setRequestDataPath(null);
    try {
      mMonitor.doStartService();
      fail();
    }
    catch (ServiceException e) {
      assertEquals("The requestDataPath property is not set.", e.getMessage());
    }
  }

  @Test
  public void testUnknownClientIsLoggedAndGivesNothing()
    throws Exception
  {
    mMonitor.setHeadDataReporters(new ADCDataReporter[] {new ADCTestSupport.Reporter("a", "A")});
    String[] data = new String[1];
    // A one-element array collects the result, because the lambda cannot assign a local variable.
    String log = ADCTestSupport.log(() -> data[0] = mMonitor.processHeadData("b"));
    assertEquals("", data[0]);
    assertTrue(log, log.contains("No data reporter is configured for the client b."));
  }

  @Test
  public void testFailingReporterGivesEmptyString()
    throws Exception
  {
    mMonitor.setBodyDataReporters(new ADCDataReporter[] {
      new ADCTestSupport.Reporter("a", "A"), new ADCTestSupport.Reporter("b", null)});
    assertEquals("A", mMonitor.processBodyData("a"));
    // Asking for all clients runs both reporters; the failing one empties the whole result, not
    // just its own share.
    ADCTestSupport.log(() -> assertEquals("", mMonitor.processBodyData()));
  }

  @Test
  public void testMessageIsKeptOnlyDuringRequest()
    throws Exception
  {
    ActiveMQObjectMessage message = new ActiveMQObjectMessage();
    message.setJMSType("t");
    // No request is bound yet, so this message is not kept.
    mMonitor.receiveMessage("port", message);
    ADCRequestData requestData = ADCTestSupport.bind(ADCTestSupport.request("/index.jsp", null));
    assertNull(requestData.getEvents("t"));
    mMonitor.receiveMessage("port", message);
    assertEquals(1, requestData.getEvents("t").size());
  }
}
