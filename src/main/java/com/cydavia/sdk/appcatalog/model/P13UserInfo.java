/*
 * Carries one user's profile: login identifiers, ID card number, contact details, an organisation
 * placed at three company levels plus a department, and the fields oaUser, p07User and p10User.
 * Every value is kept as an unparsed string, createDate included. Callers fill it through the
 * setters; only the branch and second-level company codes can be read back one at a time, and
 * toString renders every field.
 */
package com.cydavia.sdk.appcatalog.model;

/**
 * 微服务-P13用户信息数据模型
 */
public class P13UserInfo {

	/**
	 * All twenty fields default to null and nothing validates them, so any of them may still be
	 * null when toString runs.
	 */
	private String loginName;
	private String userName;
	private String icCard;
	private String companyType;
	/**
	 * The company hierarchy is stored as code and name pairs for the branch, second and third
	 * levels; each code and name is set on its own, so nothing keeps a pair consistent.
	 */
	private String branchComCode;
	private String branchComName;
	private String secondComCode;
	private String secondComName;
	private String thirdComCode;
	private String thirdComName;
	private String deptCode;
	private String deptName;
	private String mobile;
	private String email;
	private String createDate;
	private String oaUser;
	private String p07User;
	private String p10User;
	private String orgCode;
	private String loginId;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIcCard(String icCard) {
		this.icCard = icCard;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	/**
	 * @return the branchComCode
	 */
	public String getBranchComCode() {
		return branchComCode;
	}

	/**
	 * @param branchComCode the branchComCode to set
	 */
	public void setBranchComCode(String branchComCode) {
		this.branchComCode = branchComCode;
	}

	/**
	 * @param branchComName the branchComName to set
	 */
	public void setBranchComName(String branchComName) {
		this.branchComName = branchComName;
	}

	/**
	 * @return the secondComCode
	 */
	public String getSecondComCode() {
		return secondComCode;
	}

	/**
	 * @param secondComCode the secondComCode to set
	 */
	public void setSecondComCode(String secondComCode) {
		this.secondComCode = secondComCode;
	}

	/**
	 * @param secondComName the secondComName to set
	 */
	public void setSecondComName(String secondComName) {
		this.secondComName = secondComName;
	}

	public void setThirdComCode(String thirdComCode) {
		this.thirdComCode = thirdComCode;
	}

	public void setThirdComName(String thirdComName) {
		this.thirdComName = thirdComName;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setOaUser(String oaUser) {
		this.oaUser = oaUser;
	}

	public void setP07User(String p07User) {
		this.p07User = p07User;
	}

	public void setP10User(String p10User) {
		this.p10User = p10User;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Joins all twenty fields in declaration order under the prefix P13Info, with a null field
	 * printed as the text null. For example, a fresh object gives "P13Info [loginName=null,
	 * userName=null, ...". The output includes mobile, email and icCard, so anything that logs
	 * this string records them too.
	 */
	@Override
	public String toString() {
		return "P13Info [loginName=" + loginName + ", userName=" + userName
				+ ", icCard=" + icCard + ", companyType=" + companyType
				+ ", branchComCode=" + branchComCode + ", branchComName="
				+ branchComName + ", secondComCode=" + secondComCode
				+ ", secondComName=" + secondComName + ", thirdComCode="
				+ thirdComCode + ", thirdComName=" + thirdComName
				+ ", deptCode=" + deptCode + ", deptName=" + deptName
				+ ", mobile=" + mobile + ", email=" + email + ", createDate="
				+ createDate + ", oaUser=" + oaUser + ", p07User=" + p07User
				+ ", p10User=" + p10User + ", orgCode=" + orgCode
				+ ", loginId=" + loginId + "]";
	}
	
}
