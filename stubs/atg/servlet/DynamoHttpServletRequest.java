package atg.servlet;

import atg.nucleus.naming.ParameterName;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stand-in for the host framework's request: wraps the servlet container's request and adds the
 * droplet parameters, open parameters, request-scoped components (request attributes by path),
 * the MIME type of the path and the query parameters.
 */
public class DynamoHttpServletRequest extends HttpServletRequestWrapper
{
  private ServletContext mServletContext;
  private Map mParameters = new HashMap();

  public DynamoHttpServletRequest(HttpServletRequest pRequest, ServletContext pServletContext)
  {
    super(pRequest);
    mServletContext = pServletContext;
  }

  //-------------------------------------
  /**
   * Sets a droplet parameter: a value, or a DynamoServlet as an open parameter.
   */
  public void setParameter(String pName, Object pValue)
  {
    mParameters.put(pName, pValue);
  }

  /**
   * @return the droplet parameter as a string, or null if it is not set
   */
  public String getParameter(ParameterName pName)
  {
    Object value = mParameters.get(pName.getName());
    return (value == null) ? null : value.toString();
  }

  /**
   * Renders the open parameter of that name.
   * @return false if the parameter is not an open parameter
   */
  public boolean serviceLocalParameter(ParameterName pName,
                                       DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    Object value = mParameters.get(pName.getName());
    if (!(value instanceof DynamoServlet))
      return false;
    ((DynamoServlet) value).service(pRequest, pResponse);
    return true;
  }

  //-------------------------------------
  /**
   * @return the request-scoped component bound at the path, or null
   */
  public Object resolveName(String pPath)
  {
    return getAttribute(pPath);
  }

  /**
   * @return the MIME type of the request URI in the servlet context's MIME map, or null
   */
  public String getMimeType()
  {
    return mServletContext.getMimeType(getRequestURI());
  }

  /**
   * @return the web application of the request, or null for the server's root context
   */
  public ServletContext getWebApplication()
  {
    return "".equals(getContextPath()) ? null : mServletContext;
  }

  /**
   * @return the first value of the argument in the query string, or null
   */
  public String getQueryParameter(String pName)
  {
    String query = getQueryString();
    if (query == null)
      return null;
    for (String pair : query.split("&")) {
      int equals = pair.indexOf('=');
      String name = (equals < 0) ? pair : pair.substring(0, equals);
      if (URLDecoder.decode(name, StandardCharsets.UTF_8).equals(pName))
        return (equals < 0) ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
    }
    return null;
  }
}
