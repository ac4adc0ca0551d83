package atg.servlet;

import atg.nucleus.Nucleus;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.service.configuration.ResponseWrappingConfiguration.ResponseOutputWrapper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Stand-in for the host framework's response: wraps the servlet container's response. An output
 * stream set with setOutputStream replaces the one that getOutputStream returns and that the
 * writer writes through; with none set, the response wrappers registered with the
 * ResponseWrappingConfiguration whose shouldWrap holds wrap the container's stream and writer.
 */
public class DynamoHttpServletResponse extends HttpServletResponseWrapper
{
  public static final String RESPONSE_WRAPPING_CONFIGURATION =
    "/atg/dynamo/service/ResponseWrappingConfiguration";

  private DynamoHttpServletRequest mRequest;
  private ServletOutputStream mOutputStream;
  private PrintWriter mWriter;

  public DynamoHttpServletResponse(HttpServletResponse pResponse, DynamoHttpServletRequest pRequest)
  {
    super(pResponse);
    mRequest = pRequest;
  }

  //-------------------------------------
  public void setOutputStream(ServletOutputStream pOutputStream)
  {
    mOutputStream = pOutputStream;
  }

  public ServletOutputStream getOutputStream()
    throws IOException
  {
    if (mOutputStream == null) {
      mOutputStream = super.getOutputStream();
      for (ResponseOutputWrapper wrapper : getWrappers())
        mOutputStream = wrapper.wrapOutputStream(mRequest, mOutputStream);
    }
    return mOutputStream;
  }

  /**
   * Once a stream is set or taken, the writer writes through it in the response's encoding.
   */
  public PrintWriter getWriter()
    throws IOException
  {
    if (mWriter == null) {
      if (mOutputStream != null)
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, getCharacterEncoding()));
      else {
        mWriter = super.getWriter();
        for (ResponseOutputWrapper wrapper : getWrappers())
          mWriter = wrapper.wrapPrintWriter(mRequest, mWriter);
      }
    }
    return mWriter;
  }

  public void flushBuffer()
    throws IOException
  {
    if (mWriter != null)
      mWriter.flush();
    else if (mOutputStream != null)
      mOutputStream.flush();
    super.flushBuffer();
  }

  //-------------------------------------
  /**
   * @return the registered wrappers whose shouldWrap holds for this request
   */
  private ResponseOutputWrapper[] getWrappers()
  {
    ResponseWrappingConfiguration config = (ResponseWrappingConfiguration)
      Nucleus.getGlobalNucleus().resolveName(RESPONSE_WRAPPING_CONFIGURATION);
    if (config == null)
      return new ResponseOutputWrapper[0];
    return config.getResponseOutputWrappers(mRequest);
  }
}
