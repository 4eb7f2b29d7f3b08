/*
 * A plain mutable bean of five strings. Every field starts as null and stays null until its setter
 * is called, so readers must expect null for any field that was never set.
 */
package unnamed;

/**
 * A case handed over in XML (Message/fingertipCase): id, case number and the account, name and code
 * of the user it belongs to. CaseXmlParser fills it.
 */
public class CaseMessage {

    /**
     * Values are kept exactly as given; nothing here trims or validates them.
     */
    private String id;
    private String caseNo;
    private String cuAccount;
    private String cuName;
    private String cuCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaseNo() {
        return caseNo;
    }

    public void setCaseNo(String caseNo) {
        this.caseNo = caseNo;
    }

    public String getCuAccount() {
        return cuAccount;
    }

    public void setCuAccount(String cuAccount) {
        this.cuAccount = cuAccount;
    }

    public String getCuName() {
        return cuName;
    }

    public void setCuName(String cuName) {
        this.cuName = cuName;
    }

    public String getCuCode() {
        return cuCode;
    }

    public void setCuCode(String cuCode) {
        this.cuCode = cuCode;
    }
}
