/*
 * Turns an ingest request into an acknowledgement message. performOperation runs a fixed sequence:
 * the subclass validates the request, the subclass performs the ingest, an ack is built from the
 * request, and updateResponseParameters copies values from the TitleIngestResult into it. Subclass
 * constructors set the two protected flags, which decide whether the title id and planner id are
 * written; validationStatus is written on every call. The remaining helpers sort the result's file
 * mappings into metadata and content, and content into mapped and unmapped. They also render asset
 * ids, asset types, file ids and paths as output strings or CSV lists.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.ingest.FileMapResult;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class AbstractIngestMessageDispatcher extends TitleIngestMessageDispatcher
{
    /**
     * Request parameter key for the content class name, which subclasses read alongside their own
     * inputs.
     */
    protected static final String CONTENT_CLASS_NAME = "contentClassName";
   
    // Ingest output parameter names
    protected static final String PLANNER_ID = "plannerId";
    protected static final String METADATA_ASSET_ID = "metadataAssetId";
    protected static final String METADATA_FILE_ID = "metadataFileId";
    protected static final String CONTENT_ASSET_ID = "assetId";
    protected static final String CONTENT_FILE_ID = "fileId";
    protected static final String CONTENT_ASSET_TYPE = "assetType";
    protected static final String CONTENT_ASSET_MAPPING_COUNT = "contentAssetMappingCount";
    protected static final String CONTENT_ASSET_IDS = "contentAssetIds";
    
    protected static final String UNMAPPED_FILE_COUNT = "unmappedFileCount";
    protected static final String UNMAPPED_FILE_PATHS = "unmappedFilePaths";

    // Ingest output parameter names
    protected static final String VALIDATION_STATUS = "validationStatus";
    
    // Flags to determine the output format
    protected boolean writeTitleId = false;
    /**
     * Both flags start false and are only read inside updateResponseParameters, so a subclass must
     * set them in its constructor for them to take effect on every call.
     */
    protected boolean writePlannerId = false;

    /**
     * Validation runs before the ingest, so a missing parameter throws before any ingest work is
     * attempted. An exception from either step propagates out of this method and no ack is built.
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception
    {
        // Validate input parameters
        validateRequiredParameters(request);
        
        // Perform ingest operation
        TitleIngestResult ingestResult = performIngest(request);
        
        // Create output message
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

        // This step is an overridable hook, so subclasses can add their own keys after calling the
        // base version.
        updateResponseParameters(response, request, ingestResult);
        
        return response;
    }
    
    /**
     * Implementations signal a missing or invalid parameter by throwing; a normal return means
     * performIngest may read the request.
     */
    protected abstract void validateRequiredParameters(WorkflowMessage request);
    /**
     * The returned result must carry a saved title, because getValidationStatus dereferences it on
     * every call and getTitleId does too when writeTitleId is set.
     */
    protected abstract TitleIngestResult performIngest(WorkflowMessage request);

    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult ingestResult)
    {        
        // Update the response message
        if (writeTitleId) {
            response.putValue("titleId", getTitleId(ingestResult));
        }
        
        if (writePlannerId) {
            response.putValue(PLANNER_ID, getPlannerId(ingestResult));
        }

        // validationStatus is written regardless of the flags.
        response.putValue(VALIDATION_STATUS, getValidationStatus(ingestResult));
    }
    
    protected String getTitleId(TitleIngestResult ingestResult) 
    {
        return ContentMessageHelper.getOutputValue(ingestResult.getSavedTitle().getTitle().getId());
    }
    
    protected String getPlannerId(TitleIngestResult ingestResult) 
    {
        return ContentMessageHelper.getOutputValue(ingestResult.getPlannerId());
    }

    protected String getValidationStatus(TitleIngestResult ingestResult)
	{
        Title title = ingestResult.getSavedTitle().getTitle();
        // Any status other than DRAFT counts as valid; for example, a DRAFT title yields "false"
        // and every other status yields "true".
        boolean valid = !title.getStatus().equals(TitleStatus.DRAFT);

		return Boolean.toString(valid);
	}
    
    /**
     * Returns the first mapping flagged as metadata, in the map's iteration order, or null when
     * the map is null or holds no metadata mapping. If several metadata mappings exist, which one
     * is returned depends on that order.
     */
    protected FileMapResult getMetadataFileMapping(TitleIngestResult ingestResult)
    {
        Map<String, FileMapResult> mappings = ingestResult.getMappings();
        if( mappings != null ) {
	        for(FileMapResult mapping: mappings.values()) {
	        	if( mapping.isMetadata() ) {
	        		return mapping;
	        	}
	        }
        }  
		return null;
    }
    
    protected Collection<FileMapResult> getMappedContentFileMappings(TitleIngestResult ingestResult)
    {
    	return getContentFileMappings(ingestResult, true, false);
    }
    
    protected Collection<FileMapResult> getUnmappedContentFileMappings(TitleIngestResult ingestResult)
    {
    	return getContentFileMappings(ingestResult, false, true);
    }
    
    protected Collection<FileMapResult> getAllContentFileMappings(TitleIngestResult ingestResult)
    {
    	return getContentFileMappings(ingestResult, true, true);
    }
                                      
    /**
     * Metadata mappings are always excluded; the two flags then select by isMapped. With mappings
     * {metadata, mapped video, unmapped file}, (true,false) gives [video], (false,true) gives
     * [file] and (true,true) gives both. The result is never null and is empty when the map is
     * null or both flags are false.
     */
    private Collection<FileMapResult> getContentFileMappings(TitleIngestResult ingestResult, boolean includeMapped, boolean includeUnmapped)
    {
    	Collection<FileMapResult> contentFileMappings = new ArrayList<>();
        Map<String, FileMapResult> mappings = ingestResult.getMappings();
        if( mappings != null ) {
	        for(FileMapResult mapping: mappings.values()) {
	        	// Skip metadata mappings
	        	if( mapping.isMetadata() ) {
	        		continue;
	        	}
	        	
	        	boolean isFileMapped = mapping.isMapped();
	        	if( (includeMapped && isFileMapped) ||
	        		(includeUnmapped && !isFileMapped) ) {
	        		contentFileMappings.add(mapping);
	        	}
	        }
        }  
        
		return contentFileMappings;
    }
    
    protected String getParentAssetId(FileMapResult mapping)
    {
        // A mapping without a parent asset passes null to getOutputValue instead of failing.
        Long value = (mapping.getParentAsset() != null) ? mapping.getParentAsset().getId() : null;
        return ContentMessageHelper.getOutputValue(value);
    }
    
    protected String getParentAssetType(FileMapResult mapping)
    {
        Asset asset = mapping.getParentAsset();
        String value = (asset != null) ? asset.getType() : null;
        return ContentMessageHelper.getOutputValue(value);
    }
    
    protected String getFileAssetId(FileMapResult mapping)
    {
        Long value = (mapping.getFile() != null) ? mapping.getFile().getId() : null;
        return ContentMessageHelper.getOutputValue(value);
    }

    /**
     * Mappings without a parent asset are skipped, so the CSV can hold fewer ids than there are
     * mappings; the ids keep the collection's iteration order.
     */
    protected String getAssetIds(Collection<FileMapResult> fileMappings)
    {
    	List<Long> assetIds = new ArrayList<>();
    	for(FileMapResult fileMapping: fileMappings) {
    		if( fileMapping.getParentAsset() != null ) {
    			long assetId = fileMapping.getParentAsset().getId();
    			assetIds.add(assetId);
    		}
    	}
    	
    	return ContentMessageHelper.getCSVString(assetIds);
    }
    
    protected String getFilePaths(Collection<FileMapResult> fileMappings)
    {
    	List<String> filePaths = new ArrayList<>();
    	for(FileMapResult fileMapping: fileMappings) {
    		// Mappings with a null path are left out of the CSV rather than written as empty
    		// entries.
    		if( fileMapping.getPath() != null ) {
    			String filePath = fileMapping.getPath();
    			filePaths.add(filePath);
    		}
    	}
        
    	return ContentMessageHelper.getCSVString(filePaths);
    }
}
