/*
 * Reads JSON text as UTF-8 from a raw resource, a file or a stream and parses it into a
 * JSONObject. It also writes an object back out as UTF-8. The typed getters return null, instead
 * of throwing, when a key is missing, holds JSON null or cannot be converted. The date getter
 * parses a string value with HttpClient's DateUtils and logs any failure.
 */
package com.welledex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONTool {

	/**
	 * The resource stream is closed in finally, even when parsing throws.
	 */
	public static JSONObject parseJsonResource(final Context c, final int resourceId) throws IOException, JSONException {
		final InputStream resourceReader = c.getResources().openRawResource(resourceId);
		try {
			return parseJsonStream(resourceReader);
		} finally {
			resourceReader.close();
		}
	}

	/**
	 * This owns the stream it opens and closes it after parsing, whether or not parsing succeeds.
	 */
	public static JSONObject parseJsonFile(final File jsonFile) throws IOException, JSONException {
		final InputStream fileReader = new BufferedInputStream(new FileInputStream(jsonFile));
		try {
			return parseJsonStream(fileReader);
		} finally {
			fileReader.close();
		}
	}

	/**
	 * Reads the whole text in chunks of 1024 characters before parsing. It does not close the
	 * stream, so the caller keeps ownership. A top-level JSON array makes the cast throw
	 * ClassCastException, and malformed text throws JSONException.
	 */
	public static JSONObject parseJsonStream(final InputStream stream) throws IOException, JSONException {
		final StringWriter writer = new StringWriter();
		final char[] buffer = new char[1024];
		final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		int n;
		while ((n = reader.read(buffer)) != -1) {
			writer.write(buffer, 0, n);
		}
		return (JSONObject) new JSONTokener(writer.toString()).nextValue();
	}
	
	public static void writeJsonObjectToStream(final JSONObject jsonObject, final OutputStream stream) throws IOException {
		// Closing the writer flushes its buffer and also closes the given stream.
		final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
		writer.write(jsonObject.toString());
		writer.close();
	}
	
	public static String getStringValue(final JSONObject values, final String key) {
		String val = null;
		// isNull is true both for a missing key and for an explicit JSON null.
		if (values.isNull(key) == false) {
			try {
				// A value getString cannot convert is swallowed here, and the method returns null.
				val = values.getString(key);
			} catch (JSONException e) {}
		}
		return val; 
	}
	
	public static Boolean getBooleanValue(final JSONObject values, final String key) {
		Boolean val = null;
		if (values.isNull(key) == false) {
			try {
				// A value that is not a boolean makes getBoolean throw, which leaves null.
				val = values.getBoolean(key);
			} catch (JSONException e) {}
		}
		return val;
	}

	public static Integer getIntegerValue(final JSONObject values, final String key) {
		Integer val = null;
		if (values.isNull(key) == false) {
			try {
				// A value that is not numeric leaves null, so the caller cannot tell it apart from
				// a missing key.
				val = values.getInt(key);
			} catch (JSONException e) {}
		}
		return val;
	}

	public static Long getLongValue(final JSONObject values, final String key) {
		Long val = null;
		if (values.isNull(key) == false) {
			try {
				// Same pattern as getIntegerValue, and any failure is swallowed to null.
				val = values.getLong(key);
			} catch (JSONException e) {}
		}
		return val;
	}
	
	public static Double getDoubleValue(final JSONObject values, final String key) {
		Double val = null;
		if (values.isNull(key) == false) {
			try {
				// Same pattern, where a non-numeric value gives null.
				val = values.getDouble(key);
			} catch (JSONException e) {}
		}
		return val;
	}
	
	public static Date getDateValue(final JSONObject values, final String key) {
		final String dateStr = JSONTool.getStringValue(values, key);
		if (dateStr != null) {
			try {
				// DateUtils.parseDate with no format list tries the standard HTTP date formats,
				// such as RFC 1123. A string that matches none of them is logged and gives null.
				return DateUtils.parseDate(dateStr);
			} catch (DateParseException e) {
				Log.e("JSONTool", "Unable to parse date '" + dateStr + "' from JSON key " + key, e);
			}
		}
		return null;
	}

}
