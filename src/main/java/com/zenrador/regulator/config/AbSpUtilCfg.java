package com.zenrador.regulator.config;

/**
 * SharedPreferences 配置
 */
public interface AbSpUtilCfg {

	/** FancSpUtil 使用的 SharedPreferences 文件名 */
	String DB_NAME = "regulator_sp";

}
