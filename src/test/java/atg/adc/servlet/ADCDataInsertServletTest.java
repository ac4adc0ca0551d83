/*
 * Checks when ADCDataInsertServlet gives the page an ADCServletOutputStream, and that it always
 * calls the next servlet. setUp registers a ResponseWrappingConfiguration and installs a next
 * servlet that records the class of the stream it receives. wraps() sends one request through and
 * compares that class. The expected results cover MIME type, directory paths, the enabled switch
 * and taggablePages.
 */
package atg.adc.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import atg.adc.ADCServletOutputStream;
import atg.adc.ADCTestSupport;
import atg.nucleus.Nucleus;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * When ADCDataInsertServlet wraps the response; it always passes the request on.
 */
public class ADCDataInsertServletTest
{
  private ADCDataInsertServlet mServlet;
  private Class mStreamClass;

  @Before
  public void setUp()
  {
    // DynamoHttpServletResponse looks up this path in the global Nucleus when it wraps its stream.
    // addComponent replaces any earlier entry, so each test starts with an empty configuration in
    // the shared static registry.
    Nucleus.getGlobalNucleus().addComponent(DynamoHttpServletResponse.RESPONSE_WRAPPING_CONFIGURATION,
                                            new ResponseWrappingConfiguration());
    mServlet = new ADCDataInsertServlet();
    mServlet.setMimeTypes(new String[] {"text/html"});
    mServlet.setNextServlet(new DynamoServlet() {
      public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws IOException
      {
        // The next servlet records the stream class rather than a flag, so a test can tell "never
        // called" (null) apart from "called with an unwrapped stream".
        mStreamClass = pResponse.getOutputStream().getClass();
      }
    });
  }

  /**
   * @return whether the page got an ADCServletOutputStream
   */
  private boolean wraps(String pUri)
    throws Exception
  {
    // A stream that discards every byte.
    ServletOutputStream stream = new ServletOutputStream() {
      public void write(int pByte)
      {
      }
    };
    // The proxy returns that stream from getOutputStream and null from every other method.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
      (pProxy, pMethod, pArgs) -> "getOutputStream".equals(pMethod.getName()) ? stream : null);
    DynamoHttpServletRequest request = ADCTestSupport.request(pUri, null);
    // Cleared before each request, so a stale class from an earlier call cannot pass the check.
    mStreamClass = null;
    mServlet.service(request, new DynamoHttpServletResponse(response, request));
    return mStreamClass == ADCServletOutputStream.class;
  }

  @Test
  public void testMimeTypeAndDirectory()
    throws Exception
  {
    assertEquals(true, wraps("/index.jsp"));
    // Only text/html is configured, so a stylesheet is not wrapped. "/catalog/" has no extension
    // but, being a directory path, is still wrapped.
    assertEquals(false, wraps("/style.css"));
    assertEquals(true, wraps("/catalog/"));
  }

  @Test
  public void testDisabledPassesOnUnwrapped()
    throws Exception
  {
    mServlet.setEnabled(false);
    assertEquals(false, wraps("/index.jsp"));
    // Disabled means not wrapped, yet the class is not null, so the next servlet still ran.
    assertNotNull(mStreamClass);
  }

  @Test
  public void testTaggablePages()
    throws Exception
  {
    mServlet.setTaggablePages(new String[] {"/catalog/*"});
    assertEquals(true, wraps("/catalog/shoes.jsp"));
    assertEquals(false, wraps("/index.jsp"));
  }
}
