/*
 * Lets a test see which engine calls happened after a given point. Construction counts the lines
 * already in the file named by the ENGINE_TRACE variable; lines() rereads the file and returns
 * only the lines past that count. A missing file counts as empty, and read failures surface as
 * RuntimeException.
 */
package com.elredor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines that the engine stand-in appended to the ENGINE_TRACE file since this object was made.
 */
public class EngineTrace {
	private final Path file = Paths.get(System.getenv("ENGINE_TRACE"));
	/**
	 * Relies on file being initialised first; swapping the two field lines would make all() read a
	 * null path.
	 */
	private final int start = all().size();

	private List<String> all() {
		try {
			return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : new ArrayList<String>();
		}
		catch (IOException exception) {
			throw new RuntimeException(exception);
		}
	}

	/** The lines added since this trace was made. */
	public List<String> lines() {
		List<String> lines = all();
		// Copied, so the caller's list does not depend on the list read from the file.
		return new ArrayList<String>(lines.subList(start, lines.size()));
	}

	/** The added lines that start with the given method name. */
	public List<String> calls(String method) {
		List<String> calls = new ArrayList<String>();
		for (String line : lines()) {
			// The added "(" keeps a name such as nativeTick from matching a longer one that starts
			// with it.
			if (line.startsWith(method + "(")) {
				calls.add(line);
			}
		}
		return calls;
	}
}
