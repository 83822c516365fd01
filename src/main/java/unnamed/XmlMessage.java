/*
 * Base for XML control messages: parse2 decodes a Unicode string into a DOM document, picks a
 * prototype by the root NAME attribute and returns a fresh instance filled by readAttributes.
 * Subclasses then act through apply, which does nothing by default.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public abstract class XmlMessage {
  /**
   * Prototypes keyed by NAME, filled once in the static initializer; parse2 only reads this map.
   */
  private static final Map handlers = new HashMap();
  static {
    XmlMessage.handlers.put("FILEXFER", new FileTransferMessage());
    XmlMessage.handlers.put("ACCEPTRC", new AcceptControlRequestState());
    XmlMessage.handlers.put("DENIEDRC", new DeniedControlRequestState());
    XmlMessage.handlers.put("ESCRC", new EscControlRequestState());
    XmlMessage.handlers.put("REJECTRC", new RejectControlRequestState());
    XmlMessage.handlers.put("TAKECONTROL", new ControlStateReset());
  }

  @Override
  public Object clone() {
    // Each subclass shown overrides clone and createNew to return a new, unfilled instance.
    return this.createNew();
  }

  public abstract XmlMessage createNew();

  public static XmlMessage parse2(
      ReceivingBuffer buffer,
      int index,
      int length) {
    String xmlString = buffer.readUnicodeString(index, length);
    Document rootDocument = null;
    try  {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      try {
        // refuse DTDs so that no external entities get resolved
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
        // the platform parser does not support this feature
      }
      // Entity references stay as nodes instead of being replaced by their text.
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      StringReader reader = new StringReader(xmlString);
      InputSource inputSource = new InputSource(reader);
      rootDocument = db.parse(inputSource);
    } catch (Exception e) {
      // Any parse or configuration failure reaches the caller as an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
    Element root = rootDocument.getDocumentElement();
    // A missing or unregistered NAME finds no prototype, so parse2 returns null.
    String messageId = root.getAttribute("NAME");
    XmlMessage handler = (XmlMessage)XmlMessage.handlers.get(messageId);
    XmlMessage message = null;
    if (null != handler) {
      // A new instance is made for each message, so the shared prototype is never filled.
      message = handler.createNew();
      message.readAttributes(root);
    }
    return message;
  }

  /**
   * Writes no payload by default.
   */
  public int writePayload(SendingBuffer buffer) {
    return 0;
  }

  public void apply(ControlChannel2 control)
      throws RdplibException, InterruptedException {
    // Stub
  }

  /**
   * parse2 calls this once with the root element; the default reads nothing.
   */
  protected void readAttributes(Element element) {
    // stub
  }
}
