package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Stand-in for the host framework's receiver of JMS messages.
 */
public interface MessageSink
{
  public void receiveMessage(String pPortName, Message pMessage)
    throws JMSException;
}
