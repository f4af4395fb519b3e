/*
 * Wraps the given text in a font tag with one fixed color, for display as HTML-formatted text.
 */
package com.zenrador.regulator.util;

/**
 * Description: Html标记格式辅助类
 */
public class HtmlUtil {
	
	public static String getString(String data){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("<font color='#8A211B'>");
		stringBuilder.append(data);
		stringBuilder.append("</font>");
		return stringBuilder.toString();
		
	}

}
