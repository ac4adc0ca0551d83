package atg.adc;

import atg.nucleus.ServiceMap;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Helpers for the tests: requests outside a server, request data bound to the thread, captured
 * log lines and a data reporter with a fixed answer.
 */
public class ADCTestSupport
{
  public static final String CLIENT_NAME = "example";
  public static final String REQUEST_DATA_PATH = "/atg/adc/ADCRequestData";

  public interface Action
  {
    void run() throws Exception;
  }

  //-------------------------------------
  /**
   * @return a request for the URI (servlet path "" and the URI as path info) and query string, in
   *   a servlet context that knows the MIME types
   */
  public static DynamoHttpServletRequest request(String pUri, String pQuery)
  {
    Request request = new Request();
    request.setContextPath("");
    request.setRequestURI(pUri);
    request.setServletPath("");
    request.setPathInfo(pUri);
    request.setQueryString(pQuery);
    ServletContextHandler context = new ServletContextHandler();
    context.setMimeTypes(new MimeTypes());
    return new DynamoHttpServletRequest(request, context.getServletContext());
  }

  /**
   * @return new request data for the request, with client request data for CLIENT_NAME and
   *   session data, bound at REQUEST_DATA_PATH; the request is made the thread's current one
   */
  public static ADCRequestData bind(DynamoHttpServletRequest pRequest)
  {
    ADCRequestData requestData = new ADCRequestData();
    ServiceMap clientRequestData = new ServiceMap();
    clientRequestData.put(CLIENT_NAME, new ADCClientRequestData());
    requestData.setClientRequestData(clientRequestData);
    requestData.setSessionData(new ADCSessionData());
    requestData.setRequest(pRequest);
    pRequest.setAttribute(REQUEST_DATA_PATH, requestData);
    ServletUtil.setCurrentRequest(pRequest);
    return requestData;
  }

  /**
   * @return what the action logged to the console
   */
  public static String log(Action pAction)
    throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      pAction.run();
    }
    finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  //-------------------------------------
  /**
   * Gives its data, or throws ADCException if it has none.
   */
  public static class Reporter implements ADCDataReporter
  {
    private String mClientName;
    private String mData;

    public Reporter(String pClientName, String pData)
    {
      mClientName = pClientName;
      mData = pData;
    }

    public String processADCData(ADCRequestData pCurrentRequestData)
      throws ADCException
    {
      if (mData == null)
        throw new ADCException("no data");
      return mData;
    }

    public String getADCClientName()
    {
      return mClientName;
    }
  }
}
