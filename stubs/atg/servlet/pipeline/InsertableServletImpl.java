package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Stand-in for the host framework's request pipeline servlet, which hands each request on to the
 * next servlet.
 */
public abstract class InsertableServletImpl extends DynamoServlet
{
  private DynamoServlet mNextServlet;

  public void setNextServlet(DynamoServlet pNextServlet)
  {
    mNextServlet = pNextServlet;
  }

  public DynamoServlet getNextServlet()
  {
    return mNextServlet;
  }

  //-------------------------------------
  /**
   * Passes the request to the next servlet, if there is one.
   */
  public void passRequest(DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (mNextServlet != null)
      mNextServlet.service(pRequest, pResponse);
  }
}
