/*
 * Turns an XML string into a CaseMessage by pull parsing. The first Message start tag creates the
 * message, each later fingertipCase start tag copies its attributes onto it, and the closing
 * Message tag returns it. A null string, a parse error or a document that ends before Message
 * closes yields null, with errors passed to AppLog.logException.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CaseXmlParser {

    public static CaseMessage parseCase(String xml) {
        CaseMessage caseMessage = null;
        if (xml != null) {
            StringReader reader = new StringReader(xml);
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(reader);
                caseMessage = parseMessage(parser);
            } catch (Exception e) {
                AppLog.logException(e);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return caseMessage;
    }

    private static CaseMessage parseMessage(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        CaseMessage caseMessage = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    // Tag names match case-insensitively, and a nested second Message keeps the
                    // first object.
                    if (tagName.equalsIgnoreCase("Message")) {
                        if (caseMessage == null) {
                            caseMessage = new CaseMessage();
                        }
                    } else if (tagName.equalsIgnoreCase("fingertipCase")
                            && caseMessage != null) {
                        caseMessage.setId(parser.getAttributeValue(null, "id"));
                        caseMessage.setCaseNo(parser.getAttributeValue(null,
                                "caseNo"));
                        caseMessage.setCuAccount(parser.getAttributeValue(null,
                                "cuAccunt"));
                        caseMessage.setCuName(parser.getAttributeValue(null,
                                "cuName"));
                        caseMessage.setCuCode(parser.getAttributeValue(null,
                                "cuCode"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("Message")
                            && caseMessage != null) {
                        return caseMessage;
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Reached when the document ends without a closing Message tag.
        return null;
    }
 
}
