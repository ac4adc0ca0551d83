/*
 * Adds ADC output wrapping to responses. When the filter service starts, it marks the servlet
 * context with an attribute and registers a response output wrapper with the shared
 * ResponseWrappingConfiguration component. For each request, the wrapper wraps output only when
 * the request's MIME type appears in mimeTypes and the session's servlet context carries that
 * marker. Wrapping replaces the output stream or print writer with an ADC version bound to the
 * ADCEventMonitor component. doFilterRequest itself always returns true.
 */
package atg.adc.filter;

import atg.adc.ADCEventMonitor;
import atg.adc.ADCPrintWriter;
import atg.adc.ADCServletOutputStream;
import atg.nucleus.Nucleus;
import atg.service.configuration.ResponseWrappingConfiguration;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.GenericFilterService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADCDataInsertFilter extends GenericFilterService {
  public static String CLASS_VERSION =
      "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/filter/ADCDataInsertFilter.java#2 $$Change: 651448 $";

  // ---------- Property: mimeTypes ---------------------------------------------

  private String[] mMimeTypes;

  public void setMimeTypes(String[] pMimeTypes) {
    mMimeTypes = pMimeTypes;
  }

  public String[] getMimeTypes() {
    return mMimeTypes;
  }

  /**
   * Return true if we should perform the filtering.
   **/
  protected boolean doFilterRequest(HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse, FilterChain pFilterChain) {
    return true;
  }

  public static final String ADC_DATA_INSERT_FILTER = ADCDataInsertFilter.class
      .getName();

  /**
   * The marker is set before the wrapper is registered, so any shouldWrap call reached through
   * this wrapper finds the attribute in this context.
   */
  public void startService(FilterConfig pFilterConfig) throws ServletException {
    pFilterConfig.getServletContext().setAttribute(ADC_DATA_INSERT_FILTER,
        Boolean.TRUE);

    Nucleus nucleus = Nucleus.getGlobalNucleus();
    ResponseWrappingConfiguration config = (ResponseWrappingConfiguration) nucleus
        .resolveName("/atg/dynamo/service/ResponseWrappingConfiguration");

    config.addResponseOutputWrapper(new ADCServletResponseWrapper());
  }

  /**
   * This is an inner, non-static class, so isMimeTypeFilterable reads the enclosing filter's
   * mimeTypes on every call, and later changes to that property apply to later requests.
   */
  private class ADCServletResponseWrapper implements
                                         ResponseWrappingConfiguration.ResponseOutputWrapper {
    public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/filter/ADCDataInsertFilter.java#2 $$Change: 651448 $";

    public ServletOutputStream wrapOutputStream(
        DynamoHttpServletRequest pRequest, ServletOutputStream pOutputStream)
        throws IOException {
      ServletOutputStream outputStream = null;

      // A null stream yields null rather than a wrapper, so nothing is wrapped when there is no
      // underlying output.
      if (pOutputStream != null) {
        Nucleus nucleus = Nucleus.getGlobalNucleus();
        // The monitor is resolved from Nucleus on each call rather than cached, so every wrapped
        // stream or writer gets whatever component is registered at that moment.
        ADCEventMonitor eventMonitor = (ADCEventMonitor) nucleus
            .resolveName("/atg/adc/ADCEventMonitor");

        outputStream = new ADCServletOutputStream(pOutputStream, eventMonitor);
      }

      return outputStream;
    }

    public PrintWriter wrapPrintWriter(DynamoHttpServletRequest pRequest,
                                       PrintWriter pPrintWriter) throws IOException {
      PrintWriter writer = null;

      // As with the stream, a null writer is passed through as null.
      if (pPrintWriter != null) {
        Nucleus nucleus = Nucleus.getGlobalNucleus();
        ADCEventMonitor eventMonitor = (ADCEventMonitor) nucleus
            .resolveName("/atg/adc/ADCEventMonitor");

        writer = new ADCPrintWriter(pPrintWriter, eventMonitor);
      }

      return writer;
    }

    public boolean shouldWrap(DynamoHttpServletRequest pRequest) {
      boolean shouldWrap = false;

      if (isMimeTypeFilterable(pRequest) && isContextFilterable(pRequest)) {
        shouldWrap = true;
      }

      return shouldWrap;
    }

    protected boolean isContextFilterable(DynamoHttpServletRequest pRequest) {
      // By the servlet API, getSession() creates a session if the request has none, so this check
      // can start a session.
      ServletContext context = pRequest.getSession().getServletContext();
      Object filter = context.getAttribute(ADC_DATA_INSERT_FILTER);

      // Comparing from Boolean.TRUE makes a missing attribute (null) or any non-Boolean value
      // count as not filterable.
      if (Boolean.TRUE.equals(filter)) {
        return true;
      }

      return false;
    }

    protected boolean isMimeTypeFilterable(DynamoHttpServletRequest pRequest) {
      String mimeType = pRequest.getMimeType();

      String[] mimeTypes = getMimeTypes();
      if (null != mimeTypes) {
        for (int i = 0; i < mimeTypes.length; i++) {
          // The match is exact and case-sensitive. With mimeTypes {"text/html"}, a request type of
          // "text/html" matches, but "TEXT/HTML" does not, and neither does a null type.
          if ((mimeTypes[i]).equals(mimeType)) {
            return true;
          }
        }
      }

      return false;
    }

    public int getPriority() {
      return 50;
    }
  } // ADCServletResponseWrapper
} // ADCDataInsertFilter
