/*
 * Wires the data-collection module into an embedded Jetty server so that all of its parts can be
 * used together over HTTP. The constructor fills ADCConfiguration with page-name, category and
 * cache settings. start then copies those settings into the category and page-name processors and
 * builds the chains "adcHead" and "adcBody". It hands each chain to the ADCEventMonitor through
 * its own PipelinedDataReporter, registers the monitor in the global Nucleus and mounts two
 * contexts. Every request passes through HostServlet, which creates the per-request ADCRequestData
 * and binds the request to the thread. Under "/" HostServlet passes the request through
 * ADCDataInsertServlet to Page; under "/webapp" ADCDataInsertFilter runs first and HostServlet
 * calls Page directly.
 */
package atg.adc.example;

import atg.adc.ADCClientRequestData;
import atg.adc.ADCConfiguration;
import atg.adc.ADCDataReporter;
import atg.adc.ADCEventMonitor;
import atg.adc.ADCException;
import atg.adc.ADCRequestData;
import atg.adc.ADCSessionData;
import atg.adc.droplet.ADCDroplet;
import atg.adc.droplet.ExtraTags;
import atg.adc.droplet.InsertTag;
import atg.adc.droplet.NoTagInsert;
import atg.adc.droplet.SetCategory;
import atg.adc.droplet.SetPageName;
import atg.adc.filter.ADCDataInsertFilter;
import atg.adc.pipeline.ADCEventPipelineProcessor;
import atg.adc.pipeline.ADCPipelineArgs;
import atg.adc.pipeline.AppendStringProcessor;
import atg.adc.pipeline.AssignmentProcessor;
import atg.adc.pipeline.CheckForNoInsertProcessor;
import atg.adc.pipeline.ExtraTagsProcessor;
import atg.adc.pipeline.PageNameProcessor;
import atg.adc.pipeline.PipelinedDataReporter;
import atg.adc.pipeline.SetCategoryProcessor;
import atg.adc.pipeline.SetPreviousRequestCategoryIdProcessor;
import atg.adc.pipeline.SimulationProcessor;
import atg.adc.servlet.ADCDataInsertServlet;
import atg.core.util.OrderedHashtable;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.nucleus.naming.ParameterName;
import atg.service.cache.Cache;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.service.pipeline.PipelineManager;
import atg.service.pipeline.PipelineProcessor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.EnumSet;
import java.util.Objects;
import java.util.function.Function;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the module in the stand-in host, doing the host's part and no more. It builds the module's
 * components as the host's configuration would, linking the settings of ADCConfiguration into
 * them, registers them in the stand-in Nucleus and serves HTTP on localhost. Context "/" runs the
 * request pipeline (ADCDataInsertServlet, then the page); context "/webapp" runs
 * ADCDataInsertFilter, then the page. The page stands in for any page of the site.
 *
 * Usage: ADCExample [port (8080)] [simulationMode (false)]
 */
public class ADCExample
{
  /**
   * Client name used for both reporters and as the key of the per-request ADCClientRequestData
   * map; the page's client=example query argument selects it.
   */
  static final String CLIENT_NAME = "example";
  /**
   * JMS type that Page puts on its event messages and that viewItem is registered for, so the two
   * uses must stay equal.
   */
  static final String VIEW_ITEM = "atg.adc.example.ViewItem";
  /**
   * Request attribute under which HostServlet stores the ADCRequestData, and the path the event
   * monitor is given in start; both must use the same string.
   */
  static final String REQUEST_DATA_PATH = "/atg/adc/ADCRequestData";
  /**
   * Session attribute key for ADCSessionData, which outlives a request and carries the previous
   * category id into the next request of the same session.
   */
  static final String SESSION_DATA = ADCSessionData.class.getName();
  /**
   * Head script appended by the adcHead chain; the tests compare whole pages against it.
   */
  static final String HEAD_DATA = "<script type=\"text/javascript\">var s = {};</script>\n";

  /**
   * Package-visible, so tests can change settings before start and can reach the monitor's
   * reporters afterwards.
   */
  ADCConfiguration mConfiguration = new ADCConfiguration();
  ADCEventMonitor mEventMonitor = new ADCEventMonitor();
  /**
   * Null until start runs, so stop and the join in main need start to have run first.
   */
  private Server mServer;

  //-------------------------------------
  /**
   * The settings, as the host's configuration would give them.
   */
  public ADCExample()
  {
    // An exact path and a wildcard pattern with placeholders; with categoryId=cat1,
    // /catalog/shoes.jsp gets the name "Catalog Shoes cat1" in the tests.
    OrderedHashtable pageNames = new OrderedHashtable();
    pageNames.put("/index.jsp", "Home");
    pageNames.put("/catalog/*", "Catalog {CATEGORY_NAME} {CATEGORY_ID}");
    mConfiguration.setPageNames(pageNames);
    // Pages that match nothing here, such as /index.jsp in the tests, get the default category
    // "site".
    OrderedHashtable pageCategories = new OrderedHashtable();
    pageCategories.put("/about/*", "about");
    mConfiguration.setPageCategories(pageCategories);
    // On pages under /catalog/ the category comes from the categoryId query argument.
    mConfiguration.setCategoryPages(new String[] {"/catalog/*"});
    mConfiguration.setCategoryIdQueryArgs(new String[] {"categoryId"});
    mConfiguration.setDefaultCategory("site");
    mConfiguration.setCategoryPagesCache(new Cache());
    mConfiguration.setPageNameCache(new Cache());
    mConfiguration.setPageCategoryCache(new Cache());
  }

  public static void main(String[] pArgs)
    throws Exception
  {
    ADCExample example = new ADCExample();
    // Must be set before start, which copies it into the SimulationProcessor;
    // ADCExampleSettingsTest shows that it wraps the emitted data in HTML comments.
    example.mConfiguration.setSimulationMode(pArgs.length > 1 && Boolean.parseBoolean(pArgs[1]));
    // The port defaults to 8080; a first argument that is not a number makes parseInt throw before
    // anything is served.
    int port = example.start((pArgs.length > 0) ? Integer.parseInt(pArgs[0]) : 8080);
    System.out.println("Serving http://localhost:" + port + "/ and http://localhost:" + port + "/webapp/");
    // Blocks the main thread until the server stops.
    example.mServer.join();
  }

  //-------------------------------------
  /**
   * Builds and starts the components, then serves HTTP on localhost.
   * @param pPort the port, or 0 for any free one
   * @return the port served
   */
  public int start(int pPort)
    throws Exception
  {
    // Each processor receives all of its settings from the shared configuration and is started
    // only after they are in place.
    SetCategoryProcessor setCategory = new SetCategoryProcessor();
    setCategory.setCategoryIdQueryArgs(mConfiguration.getCategoryIdQueryArgs());
    setCategory.setCategoryPages(mConfiguration.getCategoryPages());
    setCategory.setCategoryPagesCache(mConfiguration.getCategoryPagesCache());
    setCategory.setDefaultCategory(mConfiguration.getDefaultCategory());
    setCategory.setPageCategories(mConfiguration.getPageCategories());
    setCategory.setPageCategoryCache(mConfiguration.getPageCategoryCache());
    setCategory.doStartService();

    PageNameProcessor pageName = new PageNameProcessor();
    pageName.setDefaultPageName(mConfiguration.getDefaultPageName());
    pageName.setPageNames(mConfiguration.getPageNames());
    pageName.setPageNameCache(mConfiguration.getPageNameCache());
    // The page-name test shows the id cat1 given here producing the name Shoes in "Catalog
    // {CATEGORY_NAME} {CATEGORY_ID}".
    pageName.setVirtualCategories(new String[] {"cat1", "Shoes", "", "cat2", "Hats", ""});
    pageName.doStartService();

    SimulationProcessor simulation = new SimulationProcessor();
    simulation.setSimulationMode(mConfiguration.isSimulationMode());

    // The reporter client's own part: assignments of request values and the event processor.
    ADCEventPipelineProcessor viewItem = new ADCEventPipelineProcessor() {
      // Turns a view-item message into a "var product" line in the body data and stores the
      // product as the request's product category; the tests show that a later request in the same
      // session then reports previousCategory "sku-7".
      public int processEvent(ADCPipelineArgs pArgs, Message pMessage)
      {
        try {
          Object product = getObjectFromMessage(pMessage);
          pArgs.getCurrentADCData().getData().append("var product = \"" + product + "\";\n");
          pArgs.getADCRequestData().setProductCategory(product.toString());
          return MADE_CHANGE;
        }
        catch (ADCException | JMSException e) {
          if (isLoggingError())
            logError(e);
          return NO_CHANGE;
        }
      }
    };
    viewItem.setJMSTypes(new String[] {VIEW_ITEM});

    // The same check instance heads both chains; with notag set, the tests see neither head nor
    // body data.
    CheckForNoInsertProcessor check = new CheckForNoInsertProcessor();
    PipelineManager manager = new PipelineManager();
    manager.setChain("adcHead", new PipelineProcessor[] {check, append(HEAD_DATA), simulation});
    // The order fixes the script layout. Page name and category are computed before their
    // assignments, and the product line comes right after the opening tag. Extra tags follow the
    // assignments, and the category id is saved to the session last, so this request still prints
    // the earlier one.
    manager.setChain("adcBody", new PipelineProcessor[] {
      check, setCategory, pageName, append("<script type=\"text/javascript\">\n"), viewItem,
      assignment("pageName", ADCRequestData::getPageName),
      assignment("category", ADCRequestData::getCategory),
      assignment("previousCategory", pData -> pData.getSessionData().getPreviousRequestCategoryId()),
      new ExtraTagsProcessor(), append("</script>\n"), simulation,
      new SetPreviousRequestCategoryIdProcessor()});

    // Must match the attribute HostServlet sets; ADCEventMonitorTest shows doStartService refusing
    // to start when this path is unset.
    mEventMonitor.setRequestDataPath(REQUEST_DATA_PATH);
    mEventMonitor.setHeadDataReporters(new ADCDataReporter[] {reporter(manager, "adcHead")});
    mEventMonitor.setBodyDataReporters(new ADCDataReporter[] {reporter(manager, "adcBody")});
    mEventMonitor.doStartService();
    // The /webapp filter is not given the monitor directly; this registration by path is the only
    // link that start makes between them.
    Nucleus.getGlobalNucleus().addComponent("/atg/adc/ADCEventMonitor", mEventMonitor);
    Nucleus.getGlobalNucleus().addComponent(DynamoHttpServletResponse.RESPONSE_WRAPPING_CONFIGURATION,
                                            new ResponseWrappingConfiguration());

    // One Page instance serves both contexts, so its droplet fields are shared across all requests
    // and threads.
    Page page = new Page();
    ADCDataInsertServlet insertServlet = new ADCDataInsertServlet();
    insertServlet.setADCEventMonitor(mEventMonitor);
    // Only text/html pages get data; /style.css passes through unchanged in the tests, while a
    // directory request of unknown type is still wrapped.
    insertServlet.setMimeTypes(new String[] {"text/html"});
    insertServlet.setTagWebApps(mConfiguration.isTagWebApps());
    insertServlet.setNextServlet(page);
    ADCDataInsertFilter filter = new ADCDataInsertFilter();
    filter.setMimeTypes(new String[] {"text/html"});

    // SESSIONS gives each context the session support that HostServlet needs for getSession.
    ServletContextHandler root = new ServletContextHandler(ServletContextHandler.SESSIONS);
    root.setContextPath("/");
    root.addServlet(new ServletHolder(new HostServlet(insertServlet)), "/*");
    ServletContextHandler webapp = new ServletContextHandler(ServletContextHandler.SESSIONS);
    webapp.setContextPath("/webapp");
    // The filter runs only on REQUEST dispatches, ahead of a HostServlet that calls Page directly,
    // so /webapp never passes through ADCDataInsertServlet.
    webapp.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
    webapp.addServlet(new ServletHolder(new HostServlet(page)), "/*");
    ContextHandlerCollection contexts = new ContextHandlerCollection();
    // Requests for /webapp/... reach the webapp context, and all other paths fall to root.
    contexts.setHandlers(new Handler[] {webapp, root});

    SelectChannelConnector connector = new SelectChannelConnector();
    connector.setHost("localhost");
    connector.setPort(pPort);
    mServer = new Server();
    mServer.addConnector(connector);
    mServer.setHandler(contexts);
    mServer.start();
    // getLocalPort gives the bound port after start, so a requested 0 returns the port the system
    // chose.
    return connector.getLocalPort();
  }

  public void stop()
    throws Exception
  {
    mServer.stop();
  }

  //-------------------------------------
  private static AppendStringProcessor append(String pValue)
  {
    // Adds fixed text to the data; the body chain uses two of these to open and close the script
    // element.
    AppendStringProcessor processor = new AppendStringProcessor();
    processor.setValue(pValue);
    return processor;
  }

  /**
   * @return an assignment "var pVariableName = "value";" of a value of the request data
   */
  private static AssignmentProcessor assignment(String pVariableName,
                                                Function<ADCRequestData, String> pValue)
  {
    // Each assignment reads its value through the given function; a null value prints as an empty
    // string, which is why the first request of a session shows var previousCategory = "";.
    AssignmentProcessor processor = new AssignmentProcessor() {
      protected String getVariableValue(ADCRequestData pRequestData)
      {
        return Objects.toString(pValue.apply(pRequestData), "");
      }
    };
    // With prefix "var" and the name pageName, the tests see the line var pageName = "Home";.
    processor.setStatementPrefix("var");
    processor.setVariableName(pVariableName);
    return processor;
  }

  private static PipelinedDataReporter reporter(PipelineManager pManager, String pChainName)
  {
    // One reporter per chain, tied to CLIENT_NAME so the monitor can serve requests for client
    // "example" as well as requests for all clients.
    PipelinedDataReporter reporter = new PipelinedDataReporter();
    reporter.setADCClientName(CLIENT_NAME);
    reporter.setPipelineManager(pManager);
    reporter.setProcessADCDataChainName(pChainName);
    return reporter;
  }

  //-------------------------------------
  /**
   * The host's part of each request: wraps the container's request and response, binds the
   * request to the thread and a new ADCRequestData at its path, then hands the request on.
   */
  private static class HostServlet extends HttpServlet
  {
    private DynamoServlet mNextServlet;

    HostServlet(DynamoServlet pNextServlet)
    {
      mNextServlet = pNextServlet;
    }

    protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
      throws ServletException, IOException
    {
      // Wraps the container's request and response in the Dynamo types that the next DynamoServlet
      // takes.
      DynamoHttpServletRequest request = new DynamoHttpServletRequest(pRequest, getServletContext());
      DynamoHttpServletResponse response = new DynamoHttpServletResponse(pResponse, request);
      // getSession creates a session when there is none; the event test keeps cookies so that its
      // two requests share one session.
      HttpSession session = pRequest.getSession();
      ADCSessionData sessionData = (ADCSessionData) session.getAttribute(SESSION_DATA);
      // The first request of a session creates the session data and later requests reuse it, which
      // lets the previous category carry over.
      if (sessionData == null) {
        sessionData = new ADCSessionData();
        session.setAttribute(SESSION_DATA, sessionData);
      }
      // Fresh request data for every request, with one entry for CLIENT_NAME, so values computed
      // for one request do not reach the next.
      ServiceMap clientRequestData = new ServiceMap();
      clientRequestData.put(CLIENT_NAME, new ADCClientRequestData());
      ADCRequestData requestData = new ADCRequestData();
      requestData.setRequest(request);
      requestData.setClientRequestData(clientRequestData);
      requestData.setSessionData(sessionData);
      request.setAttribute(REQUEST_DATA_PATH, requestData);

      // The request is bound to the thread only for this call; ADCEventMonitorTest shows that a
      // message is kept only while a request is current.
      ServletUtil.setCurrentRequest(request);
      try {
        mNextServlet.service(request, response);
        // The buffer is flushed inside the try, while the request is still bound to the thread.
        response.flushBuffer();
      }
      finally {
        // Cleared in finally, even on an exception, so the thread does not keep this request
        // afterwards.
        ServletUtil.setCurrentRequest(null);
      }
    }
  }

  //-------------------------------------
  /**
   * Stands in for a page of the site: runs the droplets that its query arguments ask for, sends
   * the "event" argument to the ADCEventMonitor as the host's messaging would, and writes a small
   * HTML page through the response's writer.
   */
  private class Page extends DynamoServlet
  {
    /**
     * Every droplet gets the event monitor through droplet(); DropletsTest shows that a droplet
     * without one logs an error and renders nothing.
     */
    private ADCDroplet mSetPageName = droplet(new SetPageName());
    private ADCDroplet mSetCategory = droplet(new SetCategory());
    private ADCDroplet mExtraTags = droplet(new ExtraTags());
    private ADCDroplet mNoTagInsert = droplet(new NoTagInsert());
    private ADCDroplet mInsertTag = droplet(new InsertTag());

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
    {
      // An unknown type, as for a directory path, falls back to text/html.
      String mimeType = pRequest.getMimeType();
      pResponse.setContentType(((mimeType == null) ? "text/html" : mimeType) + "; charset=UTF-8");
      PrintWriter out = pResponse.getWriter();
      // These literal pieces are the PAGE_START, PAGE_BODY and PAGE_END strings the tests compare
      // against.
      out.print("<html><head><title>ADC example</title>");
      // Copies the client query argument into a parameter for the droplets; it is null when no
      // client is given, and the tests then get the same head data from all clients.
      pRequest.setParameter("client", pRequest.getParameter("client"));
      // Runs while the head is being written; the tests show that values set here already appear
      // in the body data of the same response.
      serviceDroplet(mSetPageName, "pageName", pRequest, pResponse);
      serviceDroplet(mSetCategory, "category", pRequest, pResponse);
      serviceDroplet(mExtraTags, "tags", pRequest, pResponse);
      serviceDroplet(mNoTagInsert, "notag", pRequest, pResponse);
      // The event is sent during the request, so the monitor keeps it for this request's body
      // data; a message received outside a request is not kept.
      String event = pRequest.getParameter("event");
      if (event != null) {
        try {
          ActiveMQObjectMessage message = new ActiveMQObjectMessage();
          message.setJMSType(VIEW_ITEM);
          message.setObject(event);
          mEventMonitor.receiveMessage("ADCEvents", message);
        }
        catch (JMSException e) {
          // A failure while building the message fails the request as a ServletException.
          throw new ServletException(e);
        }
      }
      out.print("</head><body><p>A page of the site.</p>");
      String insert = pRequest.getParameter("insert");
      if (insert != null) {
        // An empty insert argument means no location (null); otherwise it names one, such as head
        // or body, and the data is printed a second time inside the body.
        pRequest.setParameter("location", insert.isEmpty() ? null : insert);
        // Prints the droplet's DATA parameter as plain text into the response.
        pRequest.setParameter("output", new DynamoServlet() {
          public void service(DynamoHttpServletRequest pOutputRequest,
                              DynamoHttpServletResponse pOutputResponse)
            throws IOException
          {
            pOutputResponse.getWriter().print(
              pOutputRequest.getParameter(ParameterName.getParameterName(InsertTag.DATA)));
          }
        });
        mInsertTag.service(pRequest, pResponse);
      }
      out.print("</body></html>");
    }

    private ADCDroplet droplet(ADCDroplet pDroplet)
    {
      pDroplet.setADCEventMonitor(mEventMonitor);
      return pDroplet;
    }

    /**
     * Runs the droplet with the query argument as its parameter, if the argument is given.
     */
    private void serviceDroplet(ADCDroplet pDroplet, String pName,
                                DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
      throws ServletException, IOException
    {
      // Only a query argument that is present runs the droplet. An empty value still runs it, and
      // DropletsTest shows SetPageName and SetCategory then logging and keeping their earlier
      // values.
      String value = pRequest.getParameter(pName);
      if (value != null) {
        pRequest.setParameter(pName, value);
        pDroplet.service(pRequest, pResponse);
      }
    }
  }
}
