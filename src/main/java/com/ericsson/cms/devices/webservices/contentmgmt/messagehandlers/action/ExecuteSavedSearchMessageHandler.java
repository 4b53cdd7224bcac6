/*
 * Runs a stored title search and writes its results as an export file at a path given in the
 * request. It then uploads that file and answers with an ack holding a success flag and the file
 * name. performOperation picks the series or master results table from the saved columns and drops
 * the thumbnail and quick info columns. It maps each remaining column to an
 * ExportHelper.ColumnInfo labelled from the table configuration, then pages through the search
 * results 10000 rows at a time. A locale given in the request replaces the thread's locale for the
 * call and is restored in the finally block.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.neptune.i18n.ThreadScopeLocaleHolder;
import com.mediakind.cms.service.api.content.ContentServerClient;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.contentmgmt.titlelist.model.DataType;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.title.search.ITitleSearchPersistenceService;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.title.search.entities.TitleSearch;
import com.tandbergtv.cms.title.search.entities.TitleSearchResultColumn;
import com.tandbergtv.metadatamanager.search.SearchSchemaHelper;
import com.tandbergtv.metadatamanager.search.XpathNodeCardinality;
import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.search.ExportHelper;
import com.tandbergtv.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.tandbergtv.watchpoint.pmm.util.LocalizedMessageUtil;
import com.tandbergtv.watchpoint.pmm.util.TableConfigExt;
import com.tandbergtv.watchpoint.pmm.util.TableConfigHelper;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;
import com.tandbergtv.workflow.web.table.Column;
import com.tandbergtv.workflow.web.table.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Handler for the ExecuteSavedSearchMessage.
 */
public class ExecuteSavedSearchMessageHandler extends AbstractMessageHandler
{
  /**
  * Attribute of type {@link org.apache.log4j.Logger}.
  */
  private Logger logger =
                  new TitleWoContextLogger(Logger.getLogger(ExecuteSavedSearchMessageHandler.class));

  /**
   * Request parameter holding the saved search id. It is parsed with Integer.valueOf before the
   * try block, so a non-numeric value fails without being wrapped in MessageRuntimeException.
   */
  private static final String SAVED_SEARCH_ID = "searchId";

  /**
   * Request parameter holding the export path; the same string is the local file path, the upload
   * target name and the value returned under searchResultFile.
   */
  private static final String EXPORT_FILE_NAME = "resultsFilename";

  /**
   * Optional request parameter; when absent, the thread's current locale is used unchanged.
   */
  private static final String EXPORT_LOCALE = "locale";

  private static final String SUCCESS = "success";

  private static final String SEARCHRESULTFILE = "searchResultFile";

  /**
   * Column names removed by removeInexportableFields, so they never reach the export.
   */
  private static final String QUICK_INFO = "quickInfo";

  /**
   * Table names in the table configuration file; the chosen one also selects which search index
   * the paging limit is read from.
   */
  private static final String SEARCH_RESULTS_TABLE = "SearchResultsColumns";

  private static final String SERIES_SEARCH_RESULTS_TABLE = "SeriesSearchResultsColumns";

  private static final String THUMBNAIL_COLUMN = "thumbnail";

  /**
   * Column attribute naming the asset section; getDisplayName treats columns without it as
   * title-level columns.
   */
  private static final String ASSET_TYPE_IN_TABLE_COLUMN = "TitleSection";

  /**
   * The only title-level field given the "integer" data type; other plain fields are exported as
   * "string".
   */
  private static final String TITLE_ID = "id";

  private static final String STATUS = "status";

  /**
   * Whenever a status column is exported, an extra column with this field name is added right
   * after it.
   */
  private static final String MISSING_CONTENT_NAME = "missingContent";

  private static final Charset UTF8 = StandardCharsets.UTF_8;

  /**
   * Created on first use by getContentServerClient and then shared by all handler instances
   * through this static field.
   */
  private static ContentServerClient contentServerClient = null;

  private static LocalizedMessageUtil localizedMessageUtil = new LocalizedMessageUtil("content");

  /**
   * Exports the results of the saved search to the requested file and uploads it.
   */
  @Override
  @Transactional
  protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage response) throws Exception
  {
    Util.validateRequired(request, new String[] { SAVED_SEARCH_ID, EXPORT_FILE_NAME });
    Integer searchId = Integer.valueOf(Util.getStringValueTrimmed(request, SAVED_SEARCH_ID));
    String resultsFileName = Util.getStringValueTrimmed(request, EXPORT_FILE_NAME);
    String locale = Util.getStringValueTrimmed(request, EXPORT_LOCALE);
    // The current locale is saved so the finally block can put it back after a temporary override.
    String originLocale = ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
    if (locale != null)
    {
      ThreadScopeLocaleHolder.getInstance().setThreadScopeLocale(locale);
    }

    ITitleSearchPersistenceService tsps = ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
    File output = new File(resultsFileName);

    // getParentFile returns null for a bare file name, which is why the null check comes before
    // creating directories.
    File parentDir = output.getParentFile();
    if (parentDir != null && !parentDir.exists())
    {
      parentDir.mkdirs();
    }

    try (FileOutputStream fs = new FileOutputStream(output))
    {
      TitleSearch ts = tsps.getTitleSearch(searchId);
      // The series table is chosen when any saved display column name starts with "SERIES/" or
      // "SERIES|".
      String tablename = isSeriesSearch(ts) ? SERIES_SEARCH_RESULTS_TABLE : SEARCH_RESULTS_TABLE;
      List<Column> allDisplayColumns = this.getTable(tablename).getColumns();
      List<TitleSearchResultColumn> savedSearchColumns = this.removeInexportableFields(ts.getDisplayCols());
      List<ExportHelper.ColumnInfo> selectedDisplayColumns = convertSelectedColumnToColumnInfo(savedSearchColumns, allDisplayColumns);
      // The search service gets its own list holding the same column infos as the list given to
      // ExportHelper.
      List<ExportHelper.ColumnInfo> scs = new ArrayList<>();
      scs.addAll(selectedDisplayColumns);

      ExportHelper exportHelper = new ExportHelper(fs, UTF8, selectedDisplayColumns);
      // The header row is written before any result rows.
      exportHelper.addHeader();

      // Results are restricted to the partner ids of the user who owns the saved search.
      List<String> partnerIds = SearchPartnerProvider.getParnterIds(ts.getUserName());
      ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
      int maxResultWindow = ElasticSearchSettingsUtil.getIndexMaxResultWindow(tablename.equals(SERIES_SEARCH_RESULTS_TABLE) ? "series_titles" : "master_titles");
      // Integer division gives the page count: a window of 25000 gives 2 pages, so at most 20000
      // rows; a window under 10000 gives 0 pages, so only the header is written.
      int searchCount = maxResultWindow / 10000;

      for (int i = 0; i < searchCount; i++)
      {
        // This mutates the saved search's own filter. Page i starts at offset i * 10000, so page 1
        // covers rows 10000 to 19999.
        ts.getFilter().setPageInfo(new PagingInfo(i * 10000, 10000));

        TitleSearchResult searchResults = searchService.getSearchResults(ts.getFilter(), partnerIds, scs);
        exportHelper.handleRecords(searchResults.getRows());
        // Paging stops early once the service reports no further results.
        if (!searchResults.hasMoreResults())
        {
          break;
        }
      }

      uploadFile(resultsFileName);

      WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(request);
      resp.putValue(SUCCESS, "true");
      resp.putValue(SEARCHRESULTFILE, resultsFileName);

      return resp;
    }
    catch (Exception e)
    {
      // Every failure in the try block, including upload errors, is rethrown with the original
      // message and cause.
      throw new MessageRuntimeException(e.getMessage(), e);
    }
    finally
    {
      // The locale is restored on success and on failure alike.
      ThreadScopeLocaleHolder.getInstance().setThreadScopeLocale(originLocale);
    }
  }

  /**
   * Uploads the local file under the same name. On success the local file is only marked for
   * deletion at JVM exit, not removed now.
   */
  private void uploadFile(final String resultsFileName)
  {
    try
    {
      getContentServerClient().uploadFileByFileUploader(resultsFileName, resultsFileName);
      File file = new File(resultsFileName);
      file.deleteOnExit();
    }
    catch (Exception e)
    {
      // The error is logged here and rethrown, and performOperation's catch then wraps it once
      // more.
      logger.error(String.format("upload file[%s] failed:", resultsFileName), e);
      throw new MessageRuntimeException(String.format("upload file[%s] failed: %s", resultsFileName, e.getMessage()), e);
    }
  }

  /**
   * Returns true at the first display column with a series prefix; an empty column list gives
   * false.
   */
  private boolean isSeriesSearch(final TitleSearch ts)
  {
    for (int i = 0; i < ts.getDisplayCols().size(); i++)
    {
      TitleSearchResultColumn col = ts.getDisplayCols().get(i);
      boolean isSeries = col.getName().startsWith("SERIES/") || col.getName().startsWith("SERIES|");
      if (isSeries)
      {
        return true;
      }
    }

    return false;
  }

  /*
   * Remove columns which aren't exportable fields (thumbnail and quick info)
   */
  private List<TitleSearchResultColumn> removeInexportableFields(final List<TitleSearchResultColumn> displayCols)
  {
    // New column objects are built from each kept column's fields and collected in a new list,
    // leaving the saved search's own column list unchanged.
    List<TitleSearchResultColumn> newSearchResultColumn = new ArrayList<>();
    for (TitleSearchResultColumn displayCol : displayCols)
    {
      String columnName = displayCol.getName();
      if (columnName.equals(THUMBNAIL_COLUMN) || columnName.equals(QUICK_INFO))
      {
        continue;
      }

      TitleSearchResultColumn c = new TitleSearchResultColumn(displayCol.getId(), displayCol.getName(),
                                                              displayCol.getOrder(), displayCol.getTs());
      newSearchResultColumn.add(c);
    }
    return newSearchResultColumn;
  }

  /**
   * convert the columns selected by user to a list of ColumnInfo mainly for export purpose
   *
   * @param displayCols the columns selected by user
   * @param allDisplayColumns all the columns that exists as an export table
   * @return a list of ColumnInfo mainly for export purpose
   */
  private List<ExportHelper.ColumnInfo> convertSelectedColumnToColumnInfo(final List<TitleSearchResultColumn> displayCols, final List<Column> allDisplayColumns)
  {
    List<ExportHelper.ColumnInfo> displayColInfo = new ArrayList<>();
    for (TitleSearchResultColumn sc : displayCols)
    {
      String name = sc.getName();
      String sectionType;
      String fieldName;
      String dataType;
      boolean isMultiValued = false;
      FieldType fieldType;
      // A name with "|" is an asset field; "A/B|name" splits into section "A/B" and field "name",
      // and any further parts are ignored.
      if (name.contains("|"))
      {
        fieldType = FieldType.ASSET;
        String[] split = name.split("\\|");
        sectionType = split[0];
        fieldName = split[1];
        // Only asset fields are checked against the search schema for multiple values; title-level
        // fields stay single-valued.
        isMultiValued = isMultiField(sectionType, fieldName);
        dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
      }
      else
      {
        fieldType = FieldType.PMM_TITLE;
        sectionType = "";
        fieldName = name;
        dataType = fieldName.equals(TITLE_ID) ? "integer" : "string";
      }
      // The label is an empty string when no configured column matches.
      String displayName = getDisplayName(allDisplayColumns, sectionType, fieldName);
      displayColInfo.add(new ExportHelper.ColumnInfo(displayName, false, fieldName, sectionType, fieldType, dataType, isMultiValued));

      if (fieldName.equals(STATUS))
      {
        // The extra column's label comes from the "content" message bundle, and it is always
        // marked multi-valued.
        displayColInfo.add(new ExportHelper.ColumnInfo(localizedMessageUtil.getMessageValue(MISSING_CONTENT_NAME), false, MISSING_CONTENT_NAME, null, FieldType.PMM_TITLE, DataType.STRING.name(), true));
      }
    }

    return displayColInfo;
  }

  /**
   * get the display name
   *
   * @param allDisplayColumns all exportable columns
   * @param sectionType asset type
   * @param fieldName field name
   * @return display name
   */
  private String getDisplayName(final List<Column> allDisplayColumns, final String sectionType, final String fieldName)
  {
    String displayName = "";
    for (Column c : allDisplayColumns)
    {
      String colAssetType = "";
      String colField;
      // Columns carrying the section attribute are matched by section and parameter; the others
      // are matched by method name with an empty section, which fits title-level fields.
      if (c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) != null)
      {
        colAssetType = c.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);
        colField = c.getParameter();
      }
      else
      {
        colField = c.getMethodName();
      }

      // The first matching column wins.
      if (colAssetType.equals(sectionType) && colField.equals(fieldName))
      {
        displayName = c.getColumnName();
        break;
      }
    }

    return displayName;
  }

  /**
   * checks if the field is a multi field (includes sections in path)
   *
   * @param sectionType (type of asset)
   * @param fieldName (field name excluding section name)
   * @return true if this field could have more than 1 value false otherwise
   */
  private boolean isMultiField(final String sectionType, final String fieldName)
  {
    SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
    List<XpathNodeCardinality> nodes = searchSchemaHelper.getXpathCardinality(sectionType, fieldName);
    // The count of "/" segments in the section sets where the check starts: for section "A/B" the
    // loop begins at index 2, so the first two cardinality nodes are skipped.
    int assetLevels = sectionType.split("/").length;
    // If the schema returns no more nodes than the section has segments, the loop does not run and
    // the field counts as single-valued.
    for (int i = assetLevels; i < nodes.size(); i++)
    {
      XpathNodeCardinality cardinality = nodes.get(i);
      // Any node below the section that allows more than one occurrence makes the field
      // multi-valued.
      if (cardinality.getCardinality() > 1)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Method to get Table from Table configuration.
   *
   * @param tableName Table to be retrieved
   * @return the Table
   */
  private Table getTable(final String tableName)
  {
    TableConfigExt configuration = TableConfigExt.getInstance();
    Map<String, String> runtimeProperties = new HashMap<>();
    // The table is resolved with the runtime property specificationName set to "UI".
    runtimeProperties.put("specificationName", "UI");

    File tableFile = TableConfigHelper.getTableConfigFile();
    return configuration.getTable(tableName, tableFile, runtimeProperties);
  }

  private static ContentServerClient getContentServerClient()
  {
    // Lazy creation: the first call builds the client and later calls reuse it.
    if (contentServerClient == null)
    {
      contentServerClient = new ContentServerClient();
    }
    return contentServerClient;
  }
}
