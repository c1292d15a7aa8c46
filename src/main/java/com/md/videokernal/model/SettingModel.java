/*
 * Immutable key, value and enable flag of one setting; getEnbale returns the enable flag.
 */
package com.md.videokernal.model;

/**
 * global_setting 表的一行
 */
public class SettingModel {
	private String key_name;
	private String key_value;
	/**
	 * DataProcessor stores 1 here when the server omits enable.
	 */
	private int enable;

	public SettingModel(String key_name, String key_value, int enable) {
		this.key_name = key_name;
		this.key_value = key_value;
		this.enable = enable;
	}

	public String getKey_name() {
		return key_name;
	}

	public String getKey_value() {
		return key_value;
	}

	public int getEnbale() {
		return enable;
	}
}
