/*
 * Static helpers that read content classes from the IContentClassService looked up in the default
 * ServiceRegistry when the class is first loaded. Both methods log any failure and rethrow it
 * wrapped in a RuntimeException that keeps the cause.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.content.contentclass.entities.ContentClass;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentClassUtil {
    private static final IContentClassService contentClassService = ServiceRegistry.getDefault()
            .lookup(IContentClassService.class);

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentClassUtil.class));

    private ContentClassUtil() {
    }

    /**
     * Keys each class by its id, so if two entries share an id the later one in the list wins.
     */
    public static Map<Long, ContentClass> getContentClasses() {
        Map<Long, ContentClass> contentClassMap = new HashMap<>();
        try {
            List<ContentClass> contentClassList = contentClassService.getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList) {
                contentClassMap.put(cc.getId(), cc);
            }
            return contentClassMap;
        }
        catch (Exception ex) {
            logger.error("Fail to get content class!", ex);
            throw new RuntimeException("Fail to get content class", ex);
        }
    }

    /**
     * Resolves the name to an id, then loads the class by that id; a failure in either call is
     * logged and wrapped in the same way.
     */
    public static ContentClass getContentClassByName(String name) {
        try {
            Long id = contentClassService.getContentClassIdByName(name);
            return contentClassService.getContentClassById(id);
        }
        catch (Exception ex) {
            logger.error("Fail to get content class with name " + name, ex);
            throw new RuntimeException("Fail to get content class with name " + name, ex);
        }
    }
}
