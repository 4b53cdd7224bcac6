package com.ericsson.cms.devices.webservices.utils;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Load properties
 */
public class PropertiesUtil {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PropertiesUtil.class));
	/**
	 * Built once when the class loads. If the system property is unset, the path starts with
	 * "null", and nothing loads unless such a file exists.
	 */
	private static final String PROPERTIES_FILE_PATH = System.getProperty("com.tandbergtv.cms.product.dir")
			+ "/workflow/plugins/subsystems/Site Manager" + "/resources/properties/siteManager.properties";
    private static volatile Properties PROPERTIES = new Properties();
    private static final String IGNORE_EXCEPTION_KEY_PREFIX = "IGNORE_EXCEPTION_PATTERN";
    /**
     * Starting at 0 means the first reload that finds the file always reads it.
     */
    private static long configFileLastModified = 0;
    // this list will be replaced when reload happens to storing the patterns from config files
    private static volatile List<Pattern> ignoreExceptionPatterns = new ArrayList<Pattern>();
    private static final File PROPERTIES_FILE = new File(PROPERTIES_FILE_PATH);

    /**
     * Never called; loading happens lazily in get and getIgnoreExceptionPatterns.
     */
    private PropertiesUtil() {
        reload();
    }

    private static void reload() {
        // The timestamp is checked outside the lock and again inside, so only one thread reloads
        // per change. If the file is deleted, the last loaded values stay in place.
        if (PROPERTIES_FILE.exists() && PROPERTIES_FILE.lastModified() > configFileLastModified) {
            synchronized (PropertiesUtil.class) {
                if (PROPERTIES_FILE.lastModified() > configFileLastModified) {
                    try (FileInputStream inputStream = new FileInputStream(PROPERTIES_FILE)) {
                        Properties properties = new Properties();
                        // After an IOException the timestamp is not advanced, so the next call
                        // retries the load; readers keep the last loaded values meanwhile.
                        properties.load(inputStream);
                        PROPERTIES = properties;
                        resetIgnoreExceptionPattern();
                        // note down the configFileLastModified, so that we know when will be modification in future.
                        configFileLastModified = PROPERTIES_FILE.lastModified();
                    } catch (IOException e) {
                        logger.error("reload adi config error ", e);
                    }
                }
            }
        }
    }

    /**
     * Get properties by specified based key.
     *
     * @param keyBase The properties name prefix. For any combining the base key with one or more other key-strings in a
     *     single property filed could be returned back.
	 */
	private static Map<String, String> getByPrefix(String keyBase) {
        Map<String, String> propMap = new HashMap<>();
        Set<Entry<Object, Object>> entrySet = PROPERTIES.entrySet();

        for (Entry<Object, Object> entry : entrySet) {
			String propKey = entry.getKey().toString();
            // Simple prefix match: IGNORE_EXCEPTION_PATTERN_1 and IGNORE_EXCEPTION_PATTERNS both
            // match IGNORE_EXCEPTION_PATTERN.
            if (propKey.startsWith(keyBase)) {
                propMap.put(propKey, entry.getValue().toString());
            }
        }
        return propMap;
    }

    public static Object get(Object key) {
        reload();
        return PROPERTIES.get(key);
    }

    public static List<Pattern> getIgnoreExceptionPatterns() {
        reload();
        return ignoreExceptionPatterns;
    }

    /**
     * The list which matters is the local {@link this#ignoreExceptionPatterns}, since the {@link this#reload()}
     * happens behind scene the renew of the patterns will happen only when the property values are loaded , hence. a
     * new List is fed with up to date pattern values here, and replaces the one that readers may still hold.
	 */
	private static void resetIgnoreExceptionPattern() {
        List<Pattern> patterns = new ArrayList<Pattern>();
        // Pattern order follows HashMap iteration, not key order.
        for(String regexp : getByPrefix(IGNORE_EXCEPTION_KEY_PREFIX).values()){
			// Blank values are skipped, and an invalid regex is logged and skipped without
			// stopping the others.
			if (regexp.trim().length() > 0) {
				try {
					Pattern pattern = Pattern.compile(regexp);
					patterns.add(pattern);
				} catch (PatternSyntaxException e) {
					logger.error("regexp " + regexp + " is invalid ", e);
				}
			}
		}
        ignoreExceptionPatterns = patterns;
	}
}
