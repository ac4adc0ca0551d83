package atg.service.configuration;

import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;

/**
 * Stand-in for the host framework's list of response output wrappers, which the response asks
 * to wrap its stream and writer.
 */
public class ResponseWrappingConfiguration
{
  private List mWrappers = new ArrayList();

  public synchronized void addResponseOutputWrapper(ResponseOutputWrapper pWrapper)
  {
    mWrappers.add(pWrapper);
  }

  /**
   * @return the wrappers, in the order added, whose shouldWrap holds for the request
   */
  public synchronized ResponseOutputWrapper[] getResponseOutputWrappers(DynamoHttpServletRequest pRequest)
  {
    List result = new ArrayList();
    for (Object wrapper : mWrappers) {
      if (((ResponseOutputWrapper) wrapper).shouldWrap(pRequest))
        result.add(wrapper);
    }
    return (ResponseOutputWrapper[]) result.toArray(new ResponseOutputWrapper[result.size()]);
  }

  //-------------------------------------
  /**
   * Wraps a response's output stream and writer.
   */
  public interface ResponseOutputWrapper
  {
    public ServletOutputStream wrapOutputStream(DynamoHttpServletRequest pRequest,
                                                ServletOutputStream pOutputStream)
      throws IOException;

    public PrintWriter wrapPrintWriter(DynamoHttpServletRequest pRequest, PrintWriter pPrintWriter)
      throws IOException;

    public boolean shouldWrap(DynamoHttpServletRequest pRequest);
  }
}
