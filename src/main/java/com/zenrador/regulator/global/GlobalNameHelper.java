/*
 * Holds the app's fixed string values (log tag, database name, database version, empty value),
 * each read through getValue.
 */
package com.zenrador.regulator.global;

public enum GlobalNameHelper {
	
	/**日志TAG*/
	LOG_TAG("com.zenrador.regulator"),
	/** 数据库名*/
	DB_NAME("regulatorDB.db"),
	/** 数据库版本*/
	DB_VERSION("1"),
	/**空*/
	NULL("");
	
	private String value ;   
	   
	/**
	 * Each constant keeps its text as given; even the version is the string "1".
	 */
	private GlobalNameHelper(String value){   
	  this.value = value;   
	}   
	   
	public String getValue() {   
	  return value;   
	}
	
}
