package com.ericsson.cms.content.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in: the content server is the local file system, so a file is read at its path.
 */
public class ContentServerUtil {

	/**
	 * @return the text (UTF-8) of the file at the path
	 */
	public static String getFileContentWithRetry(String filePath) throws IOException {
		return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
	}
}
