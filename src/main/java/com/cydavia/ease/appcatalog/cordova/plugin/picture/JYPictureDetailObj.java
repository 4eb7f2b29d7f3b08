/*
 * Mutable bean for one entry of the options list, filled by Gson through JYPictureObj's nested
 * list. It holds a name, code, filename prefix, OCR settings, photo limit and two counters. Gson
 * matches JSON keys to field names, so renaming a field changes the expected key.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

public class JYPictureDetailObj {
	private String name;
	private String code;
	
	private String filenamePrefix;
	
	private int ocrCode;
	private String ocrUrl;
	private String ocrSelectName;
	private String ocrSelectValues;
	
	/**
	 * Only stored here; nothing in this class checks counts against it.
	 */
	private int maxPhoto;
	
	private int serNum;
	private int num;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public int getOcrCode(){
		return ocrCode;
	}
	
	public void setOcrCode(int ocrCode){
		this.ocrCode = ocrCode;
	}
	public String getOcrUrl(){
		return ocrUrl;
	}
	public void setOcrUrl(String ocrUrl){
		this.ocrUrl = ocrUrl;
	}
	public String getOcrSelectName(){
		return ocrSelectName;
	}
	public void setOcrSelectName(String ocrSelectName){
		this.ocrSelectName = ocrSelectName;
	}

	public String getOcrSelectValues() {
		return ocrSelectValues;
	}
	public void setOcrSelectValues(String ocrSelectValues) {
		this.ocrSelectValues = ocrSelectValues;
	}
	
	/**
	 * These local-number accessors read and write the field num, so the matching JSON key is
	 * "num".
	 */
	public int getLocalNum(){
		return num;
	}
	
	public void setLocalNum(int num){
		this.num = num;
	}
	/**
	 * Adds one with no upper bound and no check against maxPhoto.
	 */
	public void addLocalNum(){
		this.num += 1;
	}
	public int getSerNum() {
		return serNum;
	}
	public void setSerNum(int serNum) {
		this.serNum = serNum;
	}
	public String getFilenamePrefix() {
		return filenamePrefix;
	}
	public void setFilenamePrefix(String filenamePrefix) {
		this.filenamePrefix = filenamePrefix;
	}
	public int getMaxPhoto() {
		return maxPhoto;
	}
	public void setMaxPhoto(int maxPhoto) {
		this.maxPhoto = maxPhoto;
	}
	
	
}
