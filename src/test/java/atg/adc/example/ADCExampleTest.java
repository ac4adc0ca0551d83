/*
 * End-to-end tests that start one ADCExample for the whole class on a free port and fetch pages
 * over HTTP. Expected pages are built from PAGE_START, PAGE_BODY and PAGE_END, which match what
 * Page writes, with head data before </head> and body data before </body>. Most requests use a new
 * client without cookies, so each starts a fresh session; only the event test keeps cookies so
 * that its two requests share one session.
 */
package atg.adc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atg.adc.ADCRequestData;
import atg.adc.ADCTestSupport;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each part of the module, through the module as ADCExample joins it and serves it on localhost.
 */
public class ADCExampleTest
{
  static final String PAGE_START = "<html><head><title>ADC example</title>";
  static final String PAGE_BODY = "</head><body><p>A page of the site.</p>";
  static final String PAGE_END = "</body></html>";

  private static ADCExample sExample;
  private static String sAddress;

  @BeforeClass
  public static void start()
    throws Exception
  {
    sExample = new ADCExample();
    // Port 0 lets the system choose a free port, which start returns.
    sAddress = "http://localhost:" + sExample.start(0);
  }

  @AfterClass
  public static void stop()
    throws Exception
  {
    sExample.stop();
  }

  static String get(HttpClient pClient, String pAddress, String pPath)
    throws Exception
  {
    return pClient.send(HttpRequest.newBuilder(URI.create(pAddress + pPath)).build(),
                        BodyHandlers.ofString()).body();
  }

  private static String get(String pPath)
    throws Exception
  {
    return get(HttpClient.newHttpClient(), sAddress, pPath);
  }

  /**
   * Body data as the adcBody chain writes it on the first request of a session, with
   * previousCategory empty; pMore holds extra tags that go just before </script>.
   */
  static String bodyData(String pPageName, String pCategory, String pMore)
  {
    return "<script type=\"text/javascript\">\nvar pageName = \"" + pPageName + "\";\nvar category = \""
      + pCategory + "\";\nvar previousCategory = \"\";\n" + pMore + "</script>\n";
  }

  //-------------------------------------
  // The request pipeline inserts the data; the filter's wrapper leaves this context alone, as it is
  // not flagged
  @Test
  public void testRequestPipelineInsertsHeadAndBodyData()
    throws Exception
  {
    assertEquals(PAGE_START + ADCExample.HEAD_DATA + PAGE_BODY + bodyData("Home", "site", "") + PAGE_END,
                 get("/index.jsp"));
  }

  @Test
  public void testWebApplicationFilterInsertsThroughWriter()
    throws Exception
  {
    assertEquals(PAGE_START + ADCExample.HEAD_DATA + PAGE_BODY + bodyData("Welcome", "site", "") + PAGE_END,
                 get("/webapp/index.jsp?pageName=Welcome"));
  }

  // One client's head data printed in the page by InsertTag, and all clients' data
  @Test
  public void testMonitorGivesDataOfOneClientAndOfAll()
    throws Exception
  {
    String head = PAGE_START + ADCExample.HEAD_DATA + PAGE_BODY + ADCExample.HEAD_DATA;
    // With client=example and with no client the head data is the same, because only one client is
    // configured.
    assertTrue(get("/index.jsp?insert=head&client=example").startsWith(head));
    assertTrue(get("/index.jsp?insert=head").startsWith(head));
  }

  // The event reaches the body data, and the session keeps it as the previous category
  @Test
  public void testEventReachesBodyData()
    throws Exception
  {
    HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    // The product line comes right after the opening tag; the second request in the same session
    // sees the product as its previousCategory.
    assertTrue(get(client, sAddress, "/index.jsp?event=sku-7").contains(
      "<script type=\"text/javascript\">\nvar product = \"sku-7\";\nvar pageName = \"Home\";"));
    assertTrue(get(client, sAddress, "/index.jsp").contains("var previousCategory = \"sku-7\";"));
  }

  @Test
  public void testReporterChainGivesDataString()
    throws Exception
  {
    ADCRequestData requestData = ADCTestSupport.bind(ADCTestSupport.request("/index.jsp", null));
    // Calls the head reporter directly, outside HTTP, with request data bound to the test thread.
    assertEquals(ADCExample.HEAD_DATA,
                 sExample.mEventMonitor.getHeadDataReporters()[0].processADCData(requestData));
  }

  @Test
  public void testProcessorsComputePageNameAndCategory()
    throws Exception
  {
    // categoryId=cat1 on a catalog page sets the category to cat1 and fills the page-name pattern
    // with the name Shoes.
    assertTrue(get("/catalog/shoes.jsp?categoryId=cat1").contains(bodyData("Catalog Shoes cat1", "cat1", "")));
  }

  @Test
  public void testDropletsSetDataSuppressAndInsertIt()
    throws Exception
  {
    String data = bodyData("Welcome", "shoes", "s.prop1=\"x\";");
    // insert=body prints the body data a second time inside the page; with notag and client
    // example, neither head nor body data appears.
    assertEquals(PAGE_START + ADCExample.HEAD_DATA + PAGE_BODY + data + data + PAGE_END,
                 get("/index.jsp?pageName=Welcome&category=shoes&tags=s.prop1%3D%22x%22%3B&insert=body"));
    assertEquals(PAGE_START + PAGE_BODY + PAGE_END, get("/index.jsp?notag=1&client=example"));
  }

  // Neither route touches a page whose type is not text/html
  @Test
  public void testOtherMimeTypesPassUnchanged()
    throws Exception
  {
    assertEquals(PAGE_START + PAGE_BODY + PAGE_END, get("/style.css"));
    assertEquals(PAGE_START + PAGE_BODY + PAGE_END, get("/webapp/style.css"));
  }

  // The request pipeline wraps a directory request, whose MIME type is unknown
  @Test
  public void testDirectoryRequestIsTagged()
    throws Exception
  {
    assertTrue(get("/catalog/").contains(ADCExample.HEAD_DATA + "</head>"));
  }
}
