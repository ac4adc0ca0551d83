package atg.adc;

import atg.core.exception.ContainerException;

/**
 *
 * <p/>Exception thrown by ADC data reporters.
 **/
public class ADCException extends ContainerException {

  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCException.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Creates ADCException with no message.
   **/
  public ADCException() {
    // All constructors only delegate to ContainerException. ADCEventMonitor catches this exception
    // together with every other exception, so it never reaches the page.
    super();
  }

  //-------------------------------------
  /**
   * Creates ADCException with provided message
   *
   * @param pStr The message to be displayed with the exception.
   **/
  public ADCException(String pStr) {
    super(pStr);
  }

  //-------------------------------------
  /**
   * Creates ADCException with a linked source exception.
   *
   * @param pSourceException The Exception which triggered this exception firing.
   **/
  public ADCException(Throwable pSourceException) {
    // The source is kept as the cause, so the underlying failure travels with this exception.
    super(pSourceException);
  }

  //-------------------------------------
  /**
   * Creates ADCException with message and linked source exception.
   *
   * @param pStr The message to be displayed with the exception.
   * @param pSourceException The Exception which triggered this exception firing.
   **/
  public ADCException(String pStr, Throwable pSourceException) {
    // Message and cause are both passed up unchanged.
    super(pStr, pSourceException);
  }

} // ADCException.java
