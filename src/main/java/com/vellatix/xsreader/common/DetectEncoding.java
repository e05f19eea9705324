/*
 * Returns a charset name for a text file that java.nio can use. A byte-order mark is checked
 * first, then UniversalDetector. GBK is the fallback for files that are unreadable or whose
 * detected charset is unknown or unsupported.
 */
package com.vellatix.xsreader.common;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Guesses a text file's charset: a byte-order mark decides first, then the universal detector;
 * GBK where neither finds one.
 */
public class DetectEncoding {

	public String detectEncoding(File file) {
		String name = null;
		try {
			byte[] head = new byte[3];
			int n;
			try (FileInputStream in = new FileInputStream(file)) {
				n = in.read(head);
			}
			// Bytes are masked to 0..255 before comparing. Slots left unread in a short file stay
			// zero, and an empty file reads −1, so n guards every mark check.
			int b0 = head[0] & 0xff, b1 = head[1] & 0xff, b2 = head[2] & 0xff;
			if (n == 3 && b0 == 0xef && b1 == 0xbb && b2 == 0xbf) {
				return "UTF-8";
			} else if (n >= 2 && b0 == 0xff && b1 == 0xfe) {
				return "UTF-16LE";
			} else if (n >= 2 && b0 == 0xfe && b1 == 0xff) {
				return "UTF-16BE";
			}
			name = UniversalDetector.detectCharset(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Some detector names (X-ISO-10646-UCS-4-3412...) are unknown to java.nio.
		if (name != null && Charset.isSupported(name)) {
			return name;
		}
		return "GBK";
	}
}
