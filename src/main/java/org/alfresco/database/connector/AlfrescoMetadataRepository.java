package org.alfresco.database.connector;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;

/**
 * Read access to the content repository database: nodes with their related data, parent
 * associations, tags and the id and commit-time ranges.
 */
public interface AlfrescoMetadataRepository {

    /**
     * Filters absent from params are not applied.
     */
    List<AlfrescoNode> getAlfrescoNodes(NodeParams params);

    /**
     * folderId is the folder's uuid. The query is recursive, so the example skips it on H2.
     */
    List<Long> getFolderHierarchyNodeIds(String folderId);

    Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams);

    Map<String, TagData> getAllTags();

    Long getDBIdFromNodeRef(String nodeRef);

    Long getMinCommitTimeMs();

    Optional<NodeIdRange> getNodeIdRange();

    Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange();
}
