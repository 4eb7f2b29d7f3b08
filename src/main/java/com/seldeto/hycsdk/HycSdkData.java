/*
 * Holds a parsed dialog message together with lazy parsers for its SIP-style start line and header
 * lines. HycXmlHelper fills a DlgMsg with its type, body, CSeq number and action, and with the raw
 * status or request line wrapped in HycStatusLine or HycRequestLine. Each wrapper keeps the raw
 * text and splits it on the first call to any of its getters. It then caches the fields behind an
 * isParsed flag, so each line is parsed at most once, and a malformed line leaves the fields at
 * their defaults.
 */
package com.seldeto.hycsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Sdk数据处理类
 */

public class HycSdkData {

    public static class DlgMsg {
        /**
         * Stays 0 until set, so 0 means neither a Request nor a Response element was seen.
         */
        private int msgType;
        private String msgBody;
        private String action;
        /**
         * Tag names HycXmlHelper matches against XML elements, and the msgType values it stores
         * for Request and Response.
         */
        public static String MSG_REQ = "Request";
        public static String MSG_RSP = "Response";
        public static String MSG_HEAD = "Head";
        public static String MSG_BODY = "Body";
        public static int MSG_REQ_TYPE = 1;
        public static int MSG_RSP_TYPE = 2;
        private Map<String, HycHeader> headMap;
        private HycRequestLine requestLine;
        private HycStatusLine statusLine;
        /**
         * -1 means no CSeq line was seen or its number failed to parse.
         */
        private int cSeq = -1;


        /**
         * Returns -1 when no status line was set, as for a request, which is also what
         * HycStatusLine gives for an unparsable code.
         */
        public int getStatusCode() {
            if (statusLine != null) {
                return statusLine.getStatusCode();
            }
            return -1;
        }


        public String getVersion() {
            if (statusLine != null) {
                return statusLine.getVersion();
            }
            return null;
        }

        public String getStatusDsc() {
            if (statusLine != null) {
                return statusLine.getStatusDsc();
            }
            return null;
        }


        public void setStatusLine(HycStatusLine statusLine) {
            this.statusLine = statusLine;
        }

        public void setRequestLine(HycRequestLine requestLine) {
            this.requestLine = requestLine;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public String getMsgBody() {
            return msgBody;
        }

        public void setMsgBody(String msgBody) {
            this.msgBody = msgBody;
        }

        /**
         * The map is created on first use, so a message without headers keeps headMap null; a
         * repeated key replaces the earlier header.
         */
        public void setHead(String key, HycHeader head) {
            if (headMap == null) {
                headMap = new HashMap<>();
            }
            headMap.put(key, head);
        }

        /**
         * Null when there is no map, the key is absent, or the stored header line lacked a ": "
         * separator.
         */
        public String getHead(String key) {
            return headMap != null && headMap.get(key) != null ? headMap.get(key).getHeadValue() : null;
        }


        public int getcSeq() {
            return cSeq;
        }

        public void setcSeq(int cSeq) {
            this.cSeq = cSeq;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }


    public static class HycRequestLine {
        private String msg;
        private String request;
        private String account;
        private String version;
        boolean isParsed;

        public HycRequestLine(String msg) {
            this.msg = msg;
        }

        /**
         * Splits on single spaces: "INVITE 1001 SIP/2.0" gives request INVITE, account 1001 and
         * version SIP/2.0. With fewer than three parts all three stay null, and any parts after
         * the third are ignored.
         */
        private void parseMsg() {
            if (msg != null) {
                String[] parts = msg.split(" ");
                if (parts != null && parts.length >= 3) {
                    request = parts[0];
                    account = parts[1];
                    version = parts[2];
                }
            }
            // Set even when nothing matched, so a bad or null line is not re-split on every getter
            // call.
            isParsed = true;
        }


        public String getRequest() {
            if (!isParsed) {
                parseMsg();
            }
            return request;
        }


        public String getAccount() {
            if (!isParsed) {
                parseMsg();
            }
            return account;
        }

        public String getVersion() {
            if (!isParsed) {
                parseMsg();
            }
            return version;
        }
    }

    public static class HycStatusLine {
        private String msg;
        private String version;

        private int statusCode = -1;

        private String statusDsc;
        private boolean isParsed = false;

        public HycStatusLine(String msg) {
            this.msg = msg;
        }

        /**
         * For "SIP/2.0 200 OK" this gives version SIP/2.0, code 200 and description OK. Only the
         * third space-separated word is kept, so "SIP/2.0 404 Not Found" yields description "Not".
         */
        private void parseStatus() {
            if (msg != null) {

                String[] parts = msg.split(" ");
                if (parts != null && parts.length >= 3) {
                    version = parts[0];
                    try {
                        // A non-numeric code falls back to -1, the same value an unset status line
                        // reports.
                        statusCode = Integer.valueOf(parts[1]);
                    } catch (Exception e) {
                        statusCode = -1;
                    }
                    statusDsc = parts[2];
                }
            }
            isParsed = true;
        }

        public String getVersion() {
            if (!isParsed) {
                parseStatus();
            }
            return version;
        }

        public int getStatusCode() {
            if (!isParsed) {
                parseStatus();
            }
            return statusCode;
        }

        public String getStatusDsc() {
            if (!isParsed) {
                parseStatus();
            }
            return statusDsc;
        }

    }

    public static class HycHeader {
        private String key;
        private String value;
        private boolean isParsed = false;
        private String msg;

        public HycHeader(String msg) {
            this.msg = msg;
        }

        /**
         * Splits on colon-space: "CSeq: 1 INVITE" gives key CSeq and value "1 INVITE". If the
         * value itself contains ": ", only the text before it is kept.
         */
        private void parseHeader() {
            if (msg != null) {
                String[] parts = msg.split(": ");
                if (parts != null && parts.length >= 2) {
                    key = parts[0];
                    value = parts[1];
                }
            }
            isParsed = true;
        }

        public String getHeadValue() {
            if (!isParsed) {
                parseHeader();
            }
            return value;
        }

        public String getHeadKey() {
            if (!isParsed) {
                parseHeader();
            }
            return key;
        }
    }

    /**
     * SIP method names that can be compared with DlgMsg.getAction() or
     * HycRequestLine.getRequest().
     */
    public static class HycSipAction {
        public static String INVITE_ACTION = "INVITE";
        public static String INFO_ACTION = "INFO";
        public static String ACK_ACTION = "ACK";
        public static String BYE_ACTION = "BYE";

    }
}
