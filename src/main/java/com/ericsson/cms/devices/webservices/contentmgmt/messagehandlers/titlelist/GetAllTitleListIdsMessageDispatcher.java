/*
 * Lists the ids of all title lists. An HQL query in the current Hibernate session selects only
 * AssetList ids in ascending order. The ids are turned into strings and returned in the
 * acknowledgement in two forms: as a list under titleListIdList and as a string from
 * ContentMessageHelper.getCSVString under titleListIds.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * This class gets the titleListIds
 */
public class GetAllTitleListIdsMessageDispatcher extends TitleListMessageDispatcher {

    private static final String TITLELIST_IDS = "titleListIds";
    private static final String TITLELIST_ID_LIST = "titleListIdList";

    @Transactional
    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception {
        // The query reads through the session bound to the current context rather than opening its
        // own.
        Session session = HibernateContext.getContext().getCurrentSession();

        StringBuilder hql = new StringBuilder();
        hql.append("SELECT assetList.id FROM ");
        // The entity is named by its fully qualified class name, so the query follows the class if
        // it is renamed.
        hql.append(AssetList.class.getName());
        hql.append(" assetList ");
        hql.append("ORDER BY assetList.id");

        Query query = session.createQuery(hql.toString());
        // The query has no parameters and reads nothing from the request, so every stored title
        // list is returned.
        List<?> results = query.list();

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

        List<String> titleListIds = getTitleListIds(results);
        response.putValue(TITLELIST_ID_LIST, titleListIds);
        response.putValue(TITLELIST_IDS, ContentMessageHelper.getCSVString(titleListIds));

        return response;
    }

    /**
     * Each id is converted with toString, so ids 3 and 7 become "3" and "7". A null result gives
     * an empty list.
     */
    private List<String> getTitleListIds(final List<?> results) {
        List<String> titleListIds = new ArrayList<>();
        if (results != null) {
            for (Object result : results) {
                titleListIds.add(result.toString());
            }
        }
        return titleListIds;
    }

}
