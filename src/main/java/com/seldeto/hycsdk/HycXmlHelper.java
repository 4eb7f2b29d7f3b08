/*
 * Turns an XML dialog message into a HycSdkData.DlgMsg using Android's XmlPullParser. A Request or
 * Response element sets the message type. Text inside a Head element is read line by line to find
 * the SIP status or request line and the CSeq number and method. Other non-whitespace text becomes
 * the body. Any exception while parsing produces a null result.
 */
package com.seldeto.hycsdk;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class HycXmlHelper {

    public static HycSdkData.DlgMsg parseDlgMsg(String xml) {

        // A null xml throws NullPointerException here, before the try, so it propagates instead of
        // giving a null result.
        StringReader xmlReader = new StringReader(xml);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(xmlReader);
            int eventType = parser.getEventType();
            HycSdkData.DlgMsg dialogMsg = null;
            String tag;
            String value;
            boolean isHead = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The pull parser reports START_DOCUMENT first, so dialogMsg exists before any
                        // tag or text is handled.
                        dialogMsg = new HycSdkData.DlgMsg();
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        // Reset on every start tag, so only text directly inside Head, before any
                        // child element opens, counts as header text.
                        isHead = false;
                        if (tag.equals(HycSdkData.DlgMsg.MSG_REQ)) {
                            dialogMsg.setMsgType(HycSdkData.DlgMsg.MSG_REQ_TYPE);
                        } else if (tag.equals(HycSdkData.DlgMsg.MSG_RSP)) {

                            dialogMsg.setMsgType(HycSdkData.DlgMsg.MSG_RSP_TYPE);
                        } else if (tag.equals(HycSdkData.DlgMsg.MSG_HEAD)) {
                            isHead = true;
                        } else if (tag.equals(HycSdkData.DlgMsg.MSG_BODY)) {

                        } else {

                        }
                        break;

                    case XmlPullParser.TEXT:
                        if ((value = parser.getText()) != null) {
                            if (isHead) {
                                // Head text holds the SIP start line and headers, one per line
                                StringReader stringReader = new StringReader(value);
                                BufferedReader reader = new BufferedReader(stringReader);
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // A line starting with SIP/2.0, such as "SIP/2.0 200 OK", is a
                                    // status line; one ending with it, such as "INVITE 1001
                                    // SIP/2.0", is a request line. A later match replaces an
                                    // earlier one.
                                    if (line.startsWith("SIP/2.0")) {
                                        dialogMsg.setStatusLine(new HycSdkData.HycStatusLine(line));
                                    } else if (line.endsWith("SIP/2.0")) {
                                        dialogMsg.setRequestLine(new HycSdkData.HycRequestLine(line));
                                    }
                                    // "CSeq: 2 INVITE" splits into "CSeq:", "2" and "INVITE",
                                    // giving cSeq 2 and action INVITE. A non-numeric number gives
                                    // -1 while the action is still stored.
                                    if (line.contains("CSeq:")) {
                                        String[] parts = line.split(" ");
                                        if (parts != null && parts.length >= 3) {
                                            int cSeq;
                                            String action;
                                            try {
                                                cSeq = Integer.valueOf(parts[1]);
                                            } catch (Exception e) {
                                                cSeq = -1;
                                            }
                                            action = parts[2];
                                            dialogMsg.setcSeq(cSeq);
                                            dialogMsg.setAction(action);
                                        }
                                    }
                                }
                                reader.close();
                                stringReader.close();

                            } else if (!parser.isWhitespace()) {
                                // Each text event outside Head that is not only whitespace (the
                                // indentation between tags) overwrites the body, so the last such
                                // text is what is kept.
                                dialogMsg.setMsgBody(value);
                            }
                        }
                        break;
                    // isHead is left unchanged here, so text between the closing Head tag and the
                    // next start tag is still read as header lines.
                    case XmlPullParser.END_TAG:

                        break;
                }
                eventType = parser.next();
            }
            // START_DOCUMENT is the first event, so this is a DlgMsg even when no known tag
            // appeared, with msgType 0 and cSeq -1.
            return dialogMsg;
        } catch (Exception e) {
            // Malformed XML or a read failure discards the partly filled message.
            return null;
        } finally {
            if (xmlReader != null) xmlReader.close();
        }
    }
}
