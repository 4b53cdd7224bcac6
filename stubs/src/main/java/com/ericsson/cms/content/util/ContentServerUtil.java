package com.ericsson.cms.content.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in: the content server is a local folder, named by the system property
 * "contentserver.root" (by default the folder "contentserver" in the temporary folder). A path on
 * the content server is a path under that folder.
 */
public class ContentServerUtil {

	/**
	 * @return the local file of the path on the content server
	 */
	public static File getContentServerFile(String path) {
		String root = System.getProperty("contentserver.root",
				new File(System.getProperty("java.io.tmpdir"), "contentserver").getPath());
		return new File(root, path);
	}

	/**
	 * @return the text (UTF-8) of the file on the content server
	 */
	public static String getFileContentWithRetry(String filePath) throws IOException {
		return new String(Files.readAllBytes(getContentServerFile(filePath).toPath()), StandardCharsets.UTF_8);
	}
}
