/*
 * Serializable node in a tree of monitored entities: each instance holds identity and type
 * strings, a list of child nodes in devices and a reference to its parent in fatherBranch. The
 * MAINTYPE_ and BRANCH_TYPE_ constants are the string values that callers compare with mainType
 * and type, and getTypedDeviceList filters the direct children by mainType. Parent and child are
 * never linked automatically, so building a tree means calling setDevices on the parent and
 * setFatherBranch on each child.
 */
package com.example.hycsdktest.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**域模型；
 *
 * */

@SuppressWarnings("serial")
public class BranchData implements Serializable{
	
	//监控域
	public static final String MAINTYPE_BRANCH = "Branch";
	//兴趣域
	public static final String MAINTYPE_TERMINAL = "Terminal";
	//告警数据
	public static final String MAINTYPE_EQUIPMENT = "Equipment";
	
	//--------------监控分支类型
	public static final String BRANCH_TYPE_MOBILE = "Mobile";  
	public static final String BRANCH_TYPE_SDK = "SDK";  
	//--------------兴趣点类型
	//CU 级联模块
	public static final String BRANCH_TYPE_TMC = "TMC";
	public static final String BRANCH_TYPE_CU = "CU";
	public static final String BRANCH_TYPE_TNMC = "TNMC";
	public static final String BRANCH_TYPE_WEBCU = "WebCU";
	//PU模块
	public final static String BRANCH_TYPE_MOVABLE_PU = "MovablePU";
	public final static String BRANCH_TYPE_FIXED_PU = "FixedPU";
	//摄像头模块
	public final static String BRANCH_TYPE_CAMERA = "Camera";
	//传感器模块
	public final static String BRANCH_TYPE_DETECTOR = "Detector";
	public final static String BRANCH_TYPE_SENSOR = "Sensor";
	public final static String BRANCH_TYPE_WALL = "Wall";
	//告警模块
	public final static String BRANCH_TYPE_ALARM = "Alarm";
	
	//对应实体 数据库id
	private String id;
	//对应实体name
	private String name;
	//对应实体account
	private String account;
	//对应实体 maintype
	private String mainType;
	//对应实体 type
	private String type;
	//对应实体 subType
	private String SubType;
	//存放mainType类型的所有的下级DeviceList
	private List<BranchData> devices;
	//对应实体 domain
	private String domain;
	
	/**
	 * Parent node; stays null unless setFatherBranch is called, since setDevices does not touch
	 * the children, and toString leaves it out.
	 */
	private BranchData fatherBranch;
	//最后修改时间，毫秒
	private long lastModifiedTime= -1;
	/**
	 * Favourite flag, false until setFav is called; toString prints it.
	 */
	private boolean isFav = false;
	/**
	 * Explicit serial version, so the serialized form does not depend on the default computed from
	 * the class layout.
	 */
	private static final long serialVersionUID =1233413242133L;
	
	/**
	 * The backing field is spelled SubType with a capital S, which is also the label toString
	 * prints.
	 */
	public String getSubType() {
		return SubType;
	}
	public void setSubType(String subType) {
		SubType = subType;
	}
	public long getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public boolean isFav() {
		return isFav;
	}
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getMainType() {
		return mainType;
	}
	public void setMainType(String mainType) {
		this.mainType = mainType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	/**
	 * Returns the stored list itself, not a copy, and it may be null; getTypedDeviceList treats
	 * null as having no children.
	 */
	public List<BranchData> getDevices() {
		return devices;
	}
	public void setDevices(List<BranchData> devices) {
		this.devices = devices;
	}
	
	
	public BranchData getFatherBranch() {
		return fatherBranch;
	}
	public void setFatherBranch(BranchData fatherBranch) {
		this.fatherBranch = fatherBranch;
	}
	
	
	/**
	 * Leaves out devices and fatherBranch, so printing a node never walks into its children or
	 * back up to its parent.
	 */
	@Override
	public String toString() {
		return "BranchData [account=" + account + ", name=" + name
				+ ", mainType=" + mainType + ", type=" + type + ", SubType="
				+ SubType + ", domain=" + domain + ", id=" + id + ", isFav="
				+ isFav + ", lastModifiedTime=" + lastModifiedTime + "]";
	}
	
	/**
	 * 获得直接下级中当前mainType类型的BranchData
	 * @param mainType
	 * @return
	 */
	public List<BranchData> getTypedDeviceList(String mainType){
		// The result is always a new list and never null: it is empty when there are no children
		// or none match, and matches keep their order, e.g. children with mainType Branch,
		// Terminal, Branch and argument Branch give a two-element list.
		List<BranchData> typedDevices = new ArrayList<BranchData>();
		List<BranchData> devices = this.getDevices();
		if(devices != null){
			for(BranchData branchData : devices){
				// Calling equals on the argument means a null mainType throws NullPointerException
				// as soon as there is one child, while a child whose own mainType is null simply
				// does not match.
				if(mainType.equals(branchData.getMainType())){
					typedDevices.add(branchData);
				}
			}
		}
		return typedDevices;
	}
	
}
