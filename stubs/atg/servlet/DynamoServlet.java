package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Stand-in for the host framework's servlet component, such as a droplet or a pipeline servlet.
 */
public abstract class DynamoServlet extends GenericService
{
  public abstract void service(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
