package xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XmlHelper {

    private XmlHelper() {
    }

    /** Text of the first child element with the tag, or "" when there is none (the feed's callers trim it unchecked). */
    public static String getElementValue(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return "";
        return nodes.item(0).getTextContent();
    }
}
