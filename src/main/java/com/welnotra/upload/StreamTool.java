/*
 * Byte-level line reader for the text header of the upload protocol.
 */
package com.welnotra.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

public class StreamTool {

	/** Reads one line ended by "\r\n", "\n" or "\r" (UTF-8), without its end; null at the end of the stream. */
	public static String readLine(PushbackInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				int next = in.read();
				// A lone '\r' also ends the line, and the byte after it is pushed back to start
				// the next line: "a\rb" reads as "a", then "b".
				if (next != '\n' && next != -1) {
					in.unread(next);
				}
				break;
			}
			line.write(c);
		}
		// An empty line followed by more data gives "", not null.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("UTF-8");
	}
}
