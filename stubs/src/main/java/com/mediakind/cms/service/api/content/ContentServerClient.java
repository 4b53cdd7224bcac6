package com.mediakind.cms.service.api.content;

import com.ericsson.cms.content.util.ContentServerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in: uploads files to the content server, a local folder (see ContentServerUtil).
 */
public class ContentServerClient {

	/**
	 * Copies the local file to the path on the content server.
	 * 
	 * @return the file on the content server
	 */
	public File uploadFileByFileUploader(String localPath, String remotePath) throws IOException {
		File target = ContentServerUtil.getContentServerFile(remotePath);
		target.getParentFile().mkdirs();
		Files.copy(new File(localPath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}
}
