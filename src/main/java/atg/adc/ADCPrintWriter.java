package atg.adc;

import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.PrintWriter;

/**
 * <p/>
 * ADCPrintWriter watches the stream for the closing </head> and </body> tags and
 * writes the data of the ADCEventMonitor before them.  It does this with a
 * case-insensitive state machine and a buffer of saved characters that may belong
 * to a tag split across writes.
 * Spaces are allowed after '<', after '/' and before '>'.
 * If the machine fails to match, the saved characters are written out.
 * After </body>, or after </head> when there are no body data reporters,
 * everything is passed straight to the wrapped writer.
 */
public class ADCPrintWriter extends PrintWriter
{
  public final static String CLASS_VERSION =
    "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCPrintWriter.java#2 $$Change: 651448 $";

  
  /** Performance monitor name. */
  private static final String PERFORM_MONITOR_NAME = "ADCPrintWriter";
  
  /** real writer. */
  private PrintWriter mRealWriter = null;
  
  /** chars saved. */
  private StringBuffer mSavedChars = new StringBuffer ();

  /** event monitor. */
  private ADCEventMonitor mEventMonitor = null;

  /* the ADC printwriter is a state machine. */
  private static final int NOTAG = 0;
  private static final int LEFTBRACE = 1;
  private static final int STARTCLOSE = 2;
  private static final int B_TAG = 3;
  private static final int BO_TAG = 4;
  private static final int BOD_TAG = 5;
  private static final int BODY_TAG = 6;
  private static final int FULL_BODY_TAG = 7;
  private static final int FINISHED = 8;
  
  /**
   * Head states start at 13 so they never equal a body state. checkByte only tests for equality,
   * so only distinctness matters.
   */
  private static final int H_TAG = 13;
  private static final int HE_TAG = 14;
  private static final int HEA_TAG = 15;
  private static final int HEAD_TAG = 16;
  private static final int FULL_HEAD_TAG = 17;

  /**
   * Shared by both write methods, so a tag split across calls, or across write(int) and
   * write(char[]) calls, keeps its progress.
   */
  private int mState = NOTAG;
  
  /** Are we done looking? */
  private boolean mFinished = false;

  //-------------------------------------
  /**
   * Constructor
   */                           
  public ADCPrintWriter(PrintWriter pWriter, ADCEventMonitor pEventMonitor) {
    super(pWriter); 
    
    mRealWriter = pWriter;
    mEventMonitor = pEventMonitor;
  }

  
  //-------------------------------------
  /**
   * Overrides PrintWriter.write(char[], int, int).  In addition to delegating the write to the
   * wrapped print writer, this implementation looks for the closing </head> and </body> tags and
   * asks the ADCEventMonitor for data to write before them.
   */
  public void write(char[] pData, int pOffset, int pLength) {
    String perfName = "write";
    boolean perfCancelled = false;
    // The finally block always ends this operation. A stack mismatch from the monitor is swallowed
    // so that timing never fails a page write.
    PerformanceMonitor.startOperation(PERFORM_MONITOR_NAME, perfName);
    try {

      // Once finished, everything passes straight through, with no bounds checks or scanning.
      if (mFinished) {
        mRealWriter.write(pData, pOffset, pLength);
        return;
      }

      if (pOffset < 0) {
        throw new IndexOutOfBoundsException ("The offset was negative");
      }
      if (pOffset > pData.length) {
        throw new IndexOutOfBoundsException("The offset was too large.");
      }
      if ((pOffset + pLength) > pData.length) {
        throw new IndexOutOfBoundsException("The length was too large.");
      }

      int startOfClosingTag = -1;      // index in pData where the current closing tag candidate starts
      boolean startedSaving = false;   
      // Characters saved from an earlier call are an open tag candidate. For example, with "</bo"
      // saved and "dy>" arriving, matching continues at the first character here. On a match, the
      // data is written, then "</bo", then "dy>" and the rest.
      if (mSavedChars.length() > 0) {
        startOfClosingTag = pOffset;
        startedSaving = true;
      }

      int startOfOutput = pOffset;
      for (int i = pOffset; i < pOffset + pLength; i++) {
        if (checkByte(pData[i]) == true) {
          if (startedSaving == false) {
            startOfClosingTag = i;
            startedSaving = true;
          }
          // XOR with zero is a plain equality test.
          if ((mState ^ FULL_BODY_TAG) == 0) {
            mState = NOTAG;
            // Text before the tag must go out before the data. When the tag begins exactly at
            // startOfOutput there is nothing to flush first.
            if (startOfClosingTag > startOfOutput) {
              mRealWriter.write(pData, startOfOutput, startOfClosingTag - startOfOutput);
              startOfOutput = i+1;
	      startedSaving = false;
              mSavedChars.setLength(0);
            }
            addBodyData();
            printBytes();
            // The closing tag and the whole remainder follow the data. mFinished is now set, so
            // the method can return.
            mRealWriter.write(pData, startOfClosingTag, pOffset + pLength - startOfClosingTag);
            return;
          }
          else if ((mState ^ FULL_HEAD_TAG) == 0) {
            mState = NOTAG;
            if (startOfClosingTag > startOfOutput) {
              mRealWriter.write(pData, startOfOutput, startOfClosingTag - startOfOutput);
              startOfOutput = i+1;
	      startedSaving = false;
              mSavedChars.setLength(0);
            }
            addHeadData();
            printBytes();
            if (mFinished) {
              mRealWriter.write(pData, startOfClosingTag, pOffset + pLength - startOfClosingTag);
              return;
            }
            // Only the tag itself is written here. Scanning goes on for a body tag when
            // addHeadData has not finished the writer.
            mRealWriter.write(pData, startOfClosingTag, i + 1 - startOfClosingTag);
            startOfOutput = i + 1;
            startedSaving = false;
          }
        }
        else {
          // On a mismatch only the earlier call's saved characters are flushed. This call's
          // characters from startOfOutput are still unwritten and go out afterwards, so order is
          // kept.
          if (startedSaving) {
	    startedSaving = false;
	    startOfClosingTag = -1;
            printBytes();
          }
        }
      }
      // A candidate can only be open if every character from its start to the end matched. For
      // example, "abc</bo" writes "abc" and saves just "</bo" for the next call.
      if (startedSaving == false)
        mRealWriter.write(pData, startOfOutput, pOffset + pLength - startOfOutput);
      else {
        mRealWriter.write(pData, startOfOutput, startOfClosingTag - startOfOutput);
        String chars = new String(pData, startOfClosingTag, (pOffset + pLength - startOfClosingTag));
        mSavedChars.append(chars);
      }
    } finally {
        try {
          if (perfCancelled == false) {
            PerformanceMonitor.endOperation(PERFORM_MONITOR_NAME, perfName);
            perfCancelled = true;
          }
        }
        catch (PerfStackMismatchException ex) {}
    }
  }

  //-------------------------------------
  /**
   * Delegates the method invocation to write(char[], int, int).
   */
  public void write(char[] pData) {
    if (mFinished)
      mRealWriter.write(pData);
    else
      write(pData, 0, pData.length);
  }

  //-------------------------------------
  /**
   * Overrides PrintWriter.write(String, int, int), which print(String) and write(String) call, so
   * that strings are scanned too. Delegates to write(char[], int, int).
   */
  public void write(String pData, int pOffset, int pLength) {
    write(pData.toCharArray(), pOffset, pLength);
  }

  //-------------------------------------
  /**
   * Overrides PrintWriter.println(), which writes the line separator straight to the wrapped
   * writer, so that the separator is scanned and goes out after any saved characters.
   */
  public void println() {
    write(System.lineSeparator());
  }

  //-------------------------------------
  /**
   * Writes any saved characters of a tag candidate, then closes the wrapped writer.
   */
  public void close() {
    printBytes();
    super.close();
  }

  //-------------------------------------
  /**
   * Overrides PrintWriter.write(int).
   */
  public void write(int pData) {
    if (mFinished)
      mRealWriter.write(pData);
    else {
      // Matching characters are held back. On a full tag the data goes out first, then the held
      // tag text.
      if (checkByte(pData) == true) {
        mSavedChars.append((char)pData);
        if ((mState ^ FULL_BODY_TAG) == 0) {
          addBodyData();
          mRealWriter.write(mSavedChars.toString());
          mSavedChars.setLength(0);
        }
        else if ((mState ^ FULL_HEAD_TAG) == 0) {
          addHeadData();
          mRealWriter.write(mSavedChars.toString());
          mSavedChars.setLength(0);
        }
      }
      else {
        // Held characters are flushed before the breaking character, so output order is unchanged.
        if (mSavedChars.length() > 0) {
          mRealWriter.write(mSavedChars.toString());
          mSavedChars.setLength(0);
        }
        mRealWriter.write(pData);
      }
    }
  } // write()

  
  //-------------------------------------
  /**
   * <p/>Writes the body data of the event monitor and stops looking for tags.
   */                           
  protected void addBodyData() {
    // Even with no monitor the writer finishes, so the body tag is matched at most once.
    if (mEventMonitor != null) {
      String data = mEventMonitor.processBodyData();
      if (data != null)
        mRealWriter.write(data);
    }
    mState = FINISHED;
    mFinished = true;
  }

  //-------------------------------------
  /**
   * <p/>Writes the head data of the event monitor.  Stops looking for tags
   * unless there are body data reporters.
   */                           
  protected void addHeadData() {
    if (mEventMonitor != null) {
      String data = mEventMonitor.processHeadData();
      if (data != null)
        mRealWriter.write(data);
    }
    // Scanning continues after the head tag only when body reporters exist. Otherwise the writer
    // passes everything straight through.
    if (mEventMonitor == null || mEventMonitor.getBodyDataReporters() == null || mEventMonitor.getBodyDataReporters().length == 0) {
      mState = FINISHED;
      mFinished = true;
    }
    else
      mState = NOTAG;
  }

  //-------------------------------------
  /**
   * <p/>Advances the state machine by one character.  Returns true if the
   * character may be part of a closing tag.
   */                           
  private boolean checkByte(int pData) {

    // Letters match in either case. Only the space character, not tabs or newlines, is skipped
    // after '<', after '/' and before '>', any number of times. So "< / body >" matches, and a tag
    // with attributes does not.
    switch (mState) {
    case NOTAG  : if ((pData ^ '<') == 0) {
                    mState = LEFTBRACE;
                    return true;
                  }
                  return false;
    case LEFTBRACE  : if ((pData ^ '/') == 0) {
                        mState = STARTCLOSE;
                        return true;
                      }
                      else if ((pData ^ ' ') == 0)
                        // we can ignore whitespace; continuing to look for tag
                        return true; 
                      mState = NOTAG;
                      return false;
    case STARTCLOSE : if ((pData ^ 'b') == 0 || (pData ^ 'B') == 0) {
                        mState = B_TAG;
                        return true;
                      }
                      else if ((pData ^ 'h') == 0 || (pData ^ 'H') == 0) {
                        mState = H_TAG;
                        return true;
                      }
                      else if ((pData ^ ' ') == 0)
                        return true; 
                      mState = NOTAG;
                      return false;
    
    case B_TAG      : if ((pData ^ 'o') == 0 || (pData ^ 'O') == 0) {
                        mState = BO_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case H_TAG      : if ((pData ^ 'e') == 0 || (pData ^ 'E') == 0) {
                        mState = HE_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case BO_TAG      : if ((pData ^ 'd') == 0 || (pData ^ 'D') == 0) {
                        mState = BOD_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case HE_TAG      : if ((pData ^ 'a') == 0 || (pData ^ 'A') == 0) {
                        mState = HEA_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case BOD_TAG    : if ((pData ^ 'y') == 0 || (pData ^ 'Y') == 0) {
                        mState = BODY_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case HEA_TAG    : if ((pData ^ 'd') == 0 || (pData ^ 'D') == 0) {
                        mState = HEAD_TAG;
                        return true;
                      }
                      mState = NOTAG;
                      return false;
    case BODY_TAG   : if ((pData ^ '>') == 0) {
                        mState = FULL_BODY_TAG;
                        return true;
                      }
                      else if ((pData ^ ' ') == 0)
                        return true; 
                      mState = NOTAG;
                      return false;
    case HEAD_TAG   : if ((pData ^ '>') == 0) {
                        mState = FULL_HEAD_TAG;
                        return true;
                      }
                      else if ((pData ^ ' ') == 0)
                        return true; 
                      mState = NOTAG;
                      return false;
    // FINISHED and any other state land here. They reset to NOTAG and the character is treated as
    // ordinary text.
    default         : // unexpected state; start over
                      mState = NOTAG;
                      break;
    }
    return false;
  }

  //-------------------------------------
  /**
   * <p/>Print out the saved buffer and clear it.
   */                           
  private void printBytes() {
    // Safe to call with nothing saved; it then writes nothing.
    if (mSavedChars.length() > 0) {
      mRealWriter.write(mSavedChars.toString());
      mSavedChars.setLength(0);
    }
  }

} // ADCPrintWriter.java
