package atg.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Stand-in for the host framework's filter component: a servlet filter that starts as a service
 * when the web application initialises it, and passes every request on.
 */
public class GenericFilterService implements Filter
{
  public void init(FilterConfig pFilterConfig)
    throws ServletException
  {
    startService(pFilterConfig);
  }

  public void startService(FilterConfig pFilterConfig)
    throws ServletException
  {
  }

  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException
  {
    pChain.doFilter(pRequest, pResponse);
  }

  public void destroy()
  {
  }
}
