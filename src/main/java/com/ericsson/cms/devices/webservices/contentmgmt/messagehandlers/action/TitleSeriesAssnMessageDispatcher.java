/*
 * Links a title to a series, and optionally a season, through the title manager. titleId and
 * seriesId are required and must parse as longs, while seasonId is read only when its trimmed
 * value is non-empty. Offers are refused before associateTitleToSeries is called with the
 * request's action source, and success returns a bare ack built from the request's uid and key.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * This handler associates a series info to the title.
 */
public class TitleSeriesAssnMessageDispatcher extends AbstractMessageHandler {

    private static final String SERIES_ID = "seriesId";
    private static final String SEASON_ID = "seasonId";

    @Override
    @SuppressWarnings("unused")
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        try {
            Util.validateRequired(request, new String[] { "titleId", SERIES_ID}); // seasonId is optional
        }
        catch (Exception e) {
            throw new MessageRuntimeException("One or more required parameters are missing.", e);
        }

        Long titleId = null;
        Long seriesId = null;
        Long seasonId = null;

        try {
            titleId = Util.getLongValue(request, "titleId");
            seriesId = Util.getLongValue(request, SERIES_ID);

            // A null from getLongValue is treated the same as a non-numeric value.
            if (titleId == null || seriesId == null) {
                throw new MessageRuntimeException(
                        "Title Id and Series Id are required. Only numeric values are allowed.");
            }
            
            String seasonIdStr = Util.getStringValueTrimmed(request, SEASON_ID);
            // A blank or whitespace-only seasonId stays null and is passed on as null; e.g.
            // seasonId=" " associates the title with the series only.
            if (seasonIdStr != null && seasonIdStr.length() > 0) {
            	seasonId = Util.getLongValue(request, SEASON_ID);
            }
           

           
        }
        catch (NumberFormatException e) {
            // A NumberFormatException from any of the three ids gets this single combined message.
            throw new MessageRuntimeException(
                    "Invald input. Only numeric values are allowed for Title Id, Series Id. Season Id is optional and can be null, but if present must be numeric.");
        }

        // if title is an offer, don't allow association, need season title to associate
        ITitleManager service = HandlerUtil.getTitleManager();

        try {
			// The offer check must come before the association; its exception is caught below and
			// rethrown with the "Failed to attach series info to title" prefix, so callers see
			// both texts.
			if (service.isOffer(titleId))
			{
				throw new MessageRuntimeException("Invald input. Offer can not be assigned to Series.");
			}
			service.associateTitleToSeries(titleId, seriesId, seasonId, HandlerUtil.getActionSource(request));
		} catch (Exception e) {
            String msg = new StringBuilder("Failed to attach series info to title: ").append(e.getMessage()).toString();
            throw new MessageRuntimeException(msg, e);
		}

        IMessageUID uid = request.getMessageUID();
        IMessageKey key = request.getKey();

        return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
    }
}
