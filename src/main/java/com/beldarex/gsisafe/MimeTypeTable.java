package com.beldarex.gsisafe;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public final class MimeTypeTable {

	private Map extensionMap = new HashMap();

	public String getMimeType(String fullPath) {
		String ext;
		if (fullPath == null) {
			ext = "";
		} else {
			// The last dot anywhere in the path is used, so "/a.b/readme" yields ".b/readme".
			int i = fullPath.lastIndexOf(".");
			if (i >= 0) {
				ext = fullPath.substring(i);
			} else {
				ext = "";
			}
		}
		if (ext.length() > 0) {
			MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
			String systemType = mimeMap.getMimeTypeFromExtension(ext.substring(1));
			if (systemType != null) {
				return systemType;
			}
		}
		ext = ext.toLowerCase();
		String mime_type = (String) extensionMap.get(ext);
		if (mime_type == null) {
			mime_type = "*/*";
		}
		return mime_type;
	}

	/**
	 * Lookups use the lowercased suffix with its dot, such as ".mp3", so only keys in that form
	 * can match.
	 */
	public void addMapping(String ext, String type) {
		String type_new = type.toLowerCase();
		extensionMap.put(ext, type_new);
	}
}
