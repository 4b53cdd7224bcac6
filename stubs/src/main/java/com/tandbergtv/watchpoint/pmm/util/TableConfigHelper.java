package com.tandbergtv.watchpoint.pmm.util;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Stand-in: the table configuration file is the seed file, whose table elements configure the
 * UI's tables.
 */
public class TableConfigHelper {

	public static File getTableConfigFile() {
		try {
			return new File(TableConfigHelper.class.getResource("/standin-seed.xml").toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
