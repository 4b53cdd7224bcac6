/*
 * Lists the ids of the files directly under one asset of a title. The request must carry titleId
 * and assetId; the title and asset are resolved through HandlerUtil, the asset itself is removed
 * from its list of direct descendant files, and the remaining file ids are returned as a single
 * string under fileIdList.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetAssetFileIdMessageDispatcher extends AbstractMessageHandler {

  private static final String ASSET_ID= "assetId";
  private static final String FILE_ASSET_ID_LIST= "fileIdList";

  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception  {

    // Both ids are required before either is parsed as a long.
    Util.validateRequired(request, new String[] {"titleId", ASSET_ID});
    long titleId = Util.getLongValue(request, "titleId");
    long assetId = Util.getLongValue(request, ASSET_ID);

    Title title = HandlerUtil.getTitle(titleId);
    Asset asset = HandlerUtil.getAsset(title, assetId);
    @SuppressWarnings("unchecked")
    List<File> fileList = asset.getDirectDescendantFiles();

    // The asset itself is removed from the list, so its own id is not reported among the file ids.
    fileList.remove(asset);
    List<Long> fileAssetIds = new ArrayList<>();
    for(File file : fileList) {
      fileAssetIds.add(Long.valueOf(file.getId()));
    }

    WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    // The ids keep the order of the descendant list; an asset with no files yields whatever
    // getCSVString returns for an empty list.
    response.putValue(FILE_ASSET_ID_LIST, ContentMessageHelper.getCSVString(fileAssetIds));
    return response;
  }
}
