/*
 * Splits the line at its first colon only, so the text may hold colons: "3:a:b" gives type 3 and
 * text "a:b".
 */
package com.elredor.service.debug;

/**
 * One line of the engine's log, as the engine hands it to DebugView.setLogEntries: the log type,
 * a colon and the text, for example "3:Uncaught TypeError". Type 1 is console, 2 warning and 3
 * error.
 */
public class DebugEntry {
	
	public int logType;
	public String text;
	
	public DebugEntry(String line) {
		int colon = line.indexOf(':');
		logType = Integer.parseInt(line.substring(0, colon));
		text = line.substring(colon + 1);
	}
}
