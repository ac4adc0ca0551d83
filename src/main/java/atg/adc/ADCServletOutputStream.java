/*
 * Passes response bytes through to a real servlet output stream and uses a byte-by-byte state
 * machine to find a closing head tag and a closing body tag, matching letters in either case and
 * allowing spaces after "<", after "</" and before ">". Bytes that may start such a tag are held
 * in a buffer, even across write calls, and written out unchanged once the match fails. When a tag
 * completes, the event monitor's head or body data is written just before the tag. After the body
 * data, or after the head data when no body data reporters exist, the stream is finished and every
 * later write goes straight to the real stream.
 */
package atg.adc;

import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * This class extends the functionality of the ServletOutputStream class.
 * It watches the written bytes for closing head and body tags and inserts
 * the ADC data in front of them.
 */
public class ADCServletOutputStream
extends ServletOutputStream {

  public static final String CLASS_VERSION = "$Id: //product/ADC/version/10.0.3/src/classes/atg/adc/ADCServletOutputStream.java#2 $$Change: 651448 $";

  // name under which write operations are reported to the PerformanceMonitor
  private static final String PERFORM_MONITOR_NAME = "ADCServletOutputStream";

  ////////////////////////////////////////////////////////////////////////////
  //// Fields
  ////////////////////////////////////////////////////////////////////////////

  private ServletOutputStream mRealStream = null;
  /**
   * Holds the bytes of a possible closing tag that began in an earlier write, so a tag split over
   * two writes still matches; it is empty whenever no partial tag is pending.
   */
  private ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
  private ADCEventMonitor mEventMonitor = null;

  /**
   * Matching states: NOTAG waits for "<", each later state records how much of "</body>" or
   * "</head>" has been seen, and FINISHED stops matching.
   */
  private static final int NOTAG = 0;
  private static final int LEFTBRACE = 1;
  private static final int STARTCLOSE = 2;
  private static final int B_TAG = 3;
  private static final int BO_TAG = 4;
  private static final int BOD_TAG = 5;
  private static final int BODY_TAG = 6;
  private static final int FULL_BODY_TAG = 7;
  private static final int FINISHED = 8;
  private static final int H_TAG = 13;
  private static final int HE_TAG = 14;
  private static final int HEA_TAG = 15;
  private static final int HEAD_TAG = 16;
  private static final int FULL_HEAD_TAG = 17;

  private int mState = NOTAG;
  /**
   * Once true, every write overload skips matching and writes directly to the real stream.
   */
  private boolean mFinished = false;

  ////////////////////////////////////////////////////////////////////////////
  //// Constructor/Initialization Methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Create a new ADC ServletOutputStream.
   *
   * @param pStream - the real servlet output stream.
   */
  public ADCServletOutputStream (ServletOutputStream pStream,
           ADCEventMonitor   pEventMonitor)
  {
    ////////////////////
    // initialize member variables
    ////////////////////
    mRealStream = pStream;
    mEventMonitor = pEventMonitor;
  }

  /**
   * Scans the slice, writes bytes before a possible tag at once and holds the tail from the tag
   * start; for example "x</body>" writes "x", then the body data, then "</body>".
   */
  public void write (byte [] pData, int pOffset, int pLength)
    throws IOException
  {
    String perfName = "write";
    PerformanceMonitor.startOperation(PERFORM_MONITOR_NAME, perfName);
    boolean perfCancelled = false;
    try {
        // The slice bounds are checked below only while matching is still active.
        if (mFinished) {
          mRealStream.write(pData, pOffset, pLength);
          return;
        }
        
        int starttag = -1;
        boolean saving = false;
        
        if (pOffset < 0) {
          throw new IndexOutOfBoundsException ("The offset was negative");
        }
        if (pOffset > pData.length) {
          throw new IndexOutOfBoundsException ("The offset was too large.");
        }
        if (pOffset + pLength > pData.length) {
          throw new IndexOutOfBoundsException ("The length was too large.");
        }
        
        // a tag started in a previous buffer is still being saved
        if (mBytes.size() > 0) {
          // A held partial tag continues at the first byte, so the tag counts as starting here and
          // its earlier bytes stay in the buffer.
          starttag = pOffset;
          saving = true;
        }
        
        int lastPrinted = pOffset;
        int lastchar = pOffset + pLength;
        
        for (int c = pOffset; c < lastchar; c++) {
          if (checkByte (pData[c])) {
            if (!saving) {
              saving = true;
              starttag = c;
            }
            // A zero XOR result means the state equals FULL_BODY_TAG.
            if ((mState ^ FULL_BODY_TAG) == 0) {
              mState = NOTAG;
              if (starttag > lastPrinted) {
                mRealStream.write(pData, lastPrinted, starttag - lastPrinted);
                lastPrinted = c + 1;
                saving = false;
                mBytes.reset();
              }
              // The body data is written first, then any held tag bytes from an earlier call, then
              // the rest of this slice, so the data lands just before the tag.
              addBodyData();
              printBytes();
              mRealStream.write(pData, starttag, lastchar - starttag);
              return;
            }
            else if ((mState ^ FULL_HEAD_TAG) == 0) {
              mState = NOTAG;
              if (starttag > lastPrinted) {
                mRealStream.write(pData, lastPrinted, starttag-lastPrinted);
                lastPrinted = c + 1;
                saving = false;
                mBytes.reset();
              }
              addHeadData();
              printBytes();
              if (mFinished) {
                mRealStream.write(pData, starttag, lastchar - starttag);
                return;
              }
              // Matching goes on after the head tag, so only the tag's own bytes are written and
              // scanning continues from the next byte.
              mRealStream.write(pData, starttag, c + 1 - starttag);
              lastPrinted = c + 1;
              saving = false;
            }
          }
          else {
            // The tag match failed; bytes held from an earlier call are written now, while this
            // call's partial bytes stay in the slice, since lastPrinted was not moved past them.
            if (saving) {
              saving = false;
              starttag = -1;
              printBytes();
            }
          }
        }
        
        // at the end of the byte array
        if (!saving) {
          mRealStream.write(pData, lastPrinted, lastchar - lastPrinted);
        }
        else {
          // The slice ends inside a possible tag, so its bytes are held for the next call; if the
          // tag started in an earlier call, the whole slice is held.
          mRealStream.write(pData, lastPrinted, starttag - lastPrinted);
          mBytes.write(pData, starttag,  lastchar - starttag);
        } 
        
      }
    finally {
        // A mismatched performance stack is ignored so timing never makes the write fail.
        try {
          if (!perfCancelled) {
            PerformanceMonitor.endOperation(PERFORM_MONITOR_NAME, perfName); 
            perfCancelled = true;
          }
        } catch (PerfStackMismatchException perfEx) {}
     }
  }

  public void write (byte [] pData)
    throws IOException
  {
    if (mFinished) {
      mRealStream.write(pData);
    }
    else
      write (pData, 0, pData.length);
  }

  /**
   * Single-byte path: tag bytes are held in the buffer, and a completed tag is written as the data
   * followed by the held tag.
   */
  public void write (int pData)
    throws IOException
  {
    if (mFinished) {
      mRealStream.write(pData);
    }
    else
      if (checkByte (pData)) { // returns true if char is part of a tag
        mBytes.write(pData);
        if ((mState ^ FULL_BODY_TAG) == 0) {
          addBodyData();
          mRealStream.write(mBytes.toByteArray());
          mBytes.reset();
        }
        else if ((mState ^ FULL_HEAD_TAG ) == 0) {
          addHeadData();
          mRealStream.write(mBytes.toByteArray());
          mBytes.reset();
         }
      }
      else { // not part of potential specified tag 
        // Held bytes go out before this byte so the output keeps its order.
        if (mBytes.size() > 0) {
          mRealStream.write(mBytes.toByteArray());
          mBytes.reset();
        }
        mRealStream.write(pData);
      }
  }

  /**
   * Flushes the real stream. Held partial tag bytes stay held, since the next write may complete
   * the tag.
   */
  public void flush ()
    throws IOException
  {
    mRealStream.flush();
  }

  /**
   * Writes any held partial tag bytes, then closes the real stream.
   */
  public void close ()
    throws IOException
  {
    printBytes();
    mRealStream.close();
  }

  /**
   * Marks the stream finished even when there is no monitor or no body data, so at most one
   * insertion of body data is made; the string is encoded with the platform default charset.
   */
  protected void addBodyData()
    throws IOException
  {
    if (mEventMonitor != null) {
      String adcData = mEventMonitor.processBodyData();
      if (adcData != null) {
        mRealStream.write(adcData.getBytes());
      }
    }
    mState = FINISHED;
    mFinished = true;
  }

  protected void addHeadData()
    throws IOException
  {
    if (mEventMonitor != null) {
      String adcData = mEventMonitor.processHeadData();
      if (adcData != null) {
        mRealStream.write(adcData.getBytes());
      }
    }
    // Matching stays on for the body tag only if the monitor has at least one body data reporter.
    if (mEventMonitor == null ||
        mEventMonitor.getBodyDataReporters() == null ||
        mEventMonitor.getBodyDataReporters().length == 0)
    {
      mState = FINISHED;
      mFinished = true;
    } else {
      mState = NOTAG;
    }
  }

  // Advances the tag matching state by one byte; returns true if the byte
  // may be part of a closing body or head tag.
  private boolean checkByte (int pByte) {
    // Returns true only when the byte extends the current match; on a mismatching byte the state
    // drops to NOTAG without checking whether that byte begins a new tag.
    switch (mState) {
    case FINISHED:
      break;
    case LEFTBRACE:
      if ((pByte ^ 0x2f) == 0) { //  /
        mState = STARTCLOSE;
        return true;
      }
      else if ((pByte ^ 0x20) == 0) { // space
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case STARTCLOSE:
      if ((pByte ^ 0x62) == 0 || (pByte ^ 0x42) == 0) { // b || B
        mState = B_TAG;
        return true;
      }
      else if ((pByte ^ 0x68) == 0 || (pByte ^ 0x48) == 0) { // h || H
        mState = H_TAG;
        return true;
      }
      else if ((pByte ^ 0x20) == 0) { // space
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case B_TAG:
      if ((pByte ^ 0x6f) == 0 || (pByte ^ 0x4f) == 0) { // o || O
        mState = BO_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case BO_TAG:
      if ((pByte ^ 0x64) == 0 || (pByte ^ 0x44) == 0) { // d || D
        mState = BOD_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case BOD_TAG:
      if ((pByte ^ 0x79) == 0 || (pByte ^ 0x59) == 0) { // y || Y
        mState = BODY_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case BODY_TAG:
      if ((pByte ^ 0x3e) == 0) { // >
        mState = FULL_BODY_TAG;
        return true;
      }
      else if ((pByte ^ 0x20) == 0) {
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case H_TAG:
      if ((pByte ^ 0x65) == 0 || (pByte ^ 0x45) == 0) { // e || E
        mState = HE_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case HE_TAG:
      if ((pByte ^ 0x61) == 0 || (pByte ^ 0x41) == 0) { // a || A
        mState = HEA_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case HEA_TAG:
      if ((pByte ^ 0x64) == 0 || (pByte ^ 0x44) == 0) { // d || D
        mState = HEAD_TAG;
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case HEAD_TAG:
      if ((pByte ^ 0x3e) == 0) { // >
        mState = FULL_HEAD_TAG;
        return true;
      }
      else if ((pByte ^ 0x20) == 0) {
        return true;
      }
      else {
        mState = NOTAG;
        return false;
      }

    case NOTAG:
      if ((pByte ^ 0x3c) == 0) { // <
        mState = LEFTBRACE;
        return true;
      }
      else {
        return false;
      }
    default:
      break;
    }
    // FINISHED and any unknown state end up here, reporting no tag byte.
    mState = NOTAG;
    return false;
  } 

  /**
   * Writes and clears any held partial tag bytes; does nothing when the buffer is empty.
   */
  private void printBytes()
    throws IOException
  {
    if (mBytes.size() > 0) {
      mRealStream.write(mBytes.toByteArray());
      mBytes.reset();
    }
  }
}
