/*
 * One form row for JYOcrDialog: label, JYOcrObj field key, current value, and optionally
 * comma-separated choices or a date-picker flag.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

public class JYOcrItem {

	public String name;
	public String key;
	public String value;
	/**
	 * Non-null makes the row a list choice; JYOcrDialog tests this before isDate.
	 */
	public String selectValues = null;
	public boolean isDate = false;

	public JYOcrItem(String name, String key, String value) {
		super();
		this.name = name;
		this.key = key;
		this.value = value;
	}

	public JYOcrItem(String name, String key, String value, String selectValues) {
		this(name, key, value);
		this.selectValues = selectValues;
	}

	public JYOcrItem(String name, String key, String value, boolean isDate) {
		this(name, key, value);
		this.isDate = isDate;
	}

	public boolean isSelect() {
		return selectValues != null;
	}

	public boolean isDate() {
		return this.isDate;
	}

}
