/*
 * Serializable holder for a response made of an integer result code with its text, and a content
 * bean with an assurer name and id plus a list of entries, each with account name, date, policy id
 * and a numeric status with its text. Values are stored through setters and read back through
 * getters exactly as given, with no checks or conversion.
 */
package com.example.hycsdktest.domain;

import java.io.Serializable;
import java.util.List;

public class LoginDomain implements Serializable {

    private ContentBean content;

    /**
     * Defaults to -1 rather than 0, so an instance whose result was never set reads -1.
     */
    private int result=-1;
    private String resultinfo;

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }

    /**
     * Null until setContent is called.
     */
    public ContentBean getContent() {
        return content;
    }

    public int getResult() {
        return result;
    }

    public String getResultinfo() {
        return resultinfo;
    }

    /**
     * Static nested class, so it can be created and serialized without an enclosing LoginDomain
     * instance.
     */
    public static class ContentBean implements Serializable {

        private String assurername;
        private String assurerid;

        /**
         * Null until setList is called; getList returns the stored list itself, not a copy.
         */
        private List<ListBean> list;

        public void setAssurername(String assurername) {
            this.assurername = assurername;
        }

        public void setAssurerid(String assurerid) {
            this.assurerid = assurerid;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public String getAssurername() {
            return assurername;
        }

        public String getAssurerid() {
            return assurerid;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Also static, so entries can exist on their own outside a ContentBean.
         */
        public static class ListBean implements Serializable {
            private String accountname;
            /**
             * Kept as plain text; nothing here parses or checks the format.
             */
            private String date;
            private String policyid;
            /**
             * A primitive int, so an entry whose status was never set reads 0.
             */
            private int status;
            private String statusinfo;

            public void setAccountname(String accountname) {
                this.accountname = accountname;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setPolicyid(String policyid) {
                this.policyid = policyid;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setStatusinfo(String statusinfo) {
                this.statusinfo = statusinfo;
            }

            public String getAccountname() {
                return accountname;
            }

            public String getDate() {
                return date;
            }

            public String getPolicyid() {
                return policyid;
            }

            public int getStatus() {
                return status;
            }

            public String getStatusinfo() {
                return statusinfo;
            }
        }
    }
}
