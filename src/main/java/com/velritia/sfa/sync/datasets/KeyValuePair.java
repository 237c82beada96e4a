/*
 * Formats one XML attribute as a leading space, the key, an equals sign and a quoted, escaped
 * value. The String overload does all the escaping. The other overloads return an empty string for
 * null; otherwise they convert the value to text and delegate to the String overload.
 */
package com.velritia.sfa.sync.datasets;

import android.text.TextUtils;

import com.velritia.sfa.db.Utils;

import java.util.Date;

public class KeyValuePair {
	String key;
	String value;

	public static String buildKeyValueFormattedString(String key, String value, boolean mustBePutInsideAnXml)
	{
		String keyValuePairFormattedString;
		
		// A null value or the literal text "null" drops the attribute entirely, while an empty
		// string still gives key="".
		if (value == null || TextUtils.equals(value, "null")) 
		{
			keyValuePairFormattedString = "";
		} 
		else 
		{
			StringBuilder sb = new StringBuilder();
			// The leading space lets callers append attributes directly after a tag name or after
			// another attribute.
			sb.append(" ");
			// The key is written as given, with no escaping.
			sb.append(key);
			sb.append("=");
			sb.append("\"");
			// With the &-first order, a value a<b becomes a&lt;b and is then passed through
			// escapeHtml.
			value = value != null ? value.replace("&", "&amp;") 
								          .replace(">", "&gt;") 
								          .replace("<", "&lt;")
								          .replace("%", "&#37;") 
								          .replaceAll("\"", "&quot;")
								          .replace("'", "&apos;") : value;
								          
			// Utils.escapeHtml runs after the manual entity replacement, on the already escaped
			// text.
			value = value != null ? Utils.escapeHtml(value)
									          
									          
								 : value;
			sb.append(value);
			sb.append("\"");
			
			keyValuePairFormattedString = sb.toString();
			
			// Doubles every ampersand again, so &lt; becomes &amp;lt;, matching tags written as
			// &lt; text.
			if (mustBePutInsideAnXml)
				keyValuePairFormattedString = keyValuePairFormattedString.replace("&", "&amp;");
		}

		return keyValuePairFormattedString;
	}

	/**
	 * Dates are formatted with Utils.DBDATEFORMATEX and then escaped the same way.
	 */
	public static String buildKeyValueFormattedString(String key, Date value, boolean mustBePutInsideAnXml)
	{
		if (value == null)
			return "";

		return buildKeyValueFormattedString(key, Utils.DBDATEFORMATEX.format(value), mustBePutInsideAnXml);
	}

	public static String buildKeyValueFormattedString(String key, Boolean value, boolean mustBePutInsideAnXml)
	{
		if (value == null)
			return "";

		return buildKeyValueFormattedString(key, value.toString(), mustBePutInsideAnXml);
	}

	/**
	 * A null boxed value returns an empty string before any unboxing, so no NullPointerException
	 * occurs.
	 */
	public static String buildKeyValueFormattedString(String key, Integer value, boolean mustBePutInsideAnXml)
	{
		if (value == null)
			return "";

		return buildKeyValueFormattedString(key, Integer.toString(value), mustBePutInsideAnXml);
	}

	public static String buildKeyValueFormattedString(String key, Double value, boolean mustBePutInsideAnXml)
	{
		if (value == null)
			return "";
		
		return buildKeyValueFormattedString(key, Double.toString(value), mustBePutInsideAnXml);
	}
	
	public static String buildKeyValueFormattedString(String key, Long value, boolean mustBePutInsideAnXml)
	{
		if (value == null)
			return "";

		return buildKeyValueFormattedString(key, Long.toString(value), mustBePutInsideAnXml);
	}
}
