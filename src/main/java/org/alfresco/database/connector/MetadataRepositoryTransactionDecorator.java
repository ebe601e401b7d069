package org.alfresco.database.connector;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This class implements a decorator for an instance of AlfrescoMetadataRepository.
 * It ensures that all operations are executed within a transaction context.
 *
 */
public class MetadataRepositoryTransactionDecorator implements AlfrescoMetadataRepository {

    private final AlfrescoMetadataRepository alfrescoMetadataRepository;
    private final TransactionTemplate transactionTemplate;

    /**
     * Constructs a new instance with the given repository and a read-only copy of the given transaction template.
     *
     * @param alfrescoMetadataRepository The repository to which calls will be delegated.
     * @param transactionTemplate The template used to run each call in a read-only transaction.
     */
    public MetadataRepositoryTransactionDecorator(AlfrescoMetadataRepository alfrescoMetadataRepository, TransactionTemplate transactionTemplate) {
        this.alfrescoMetadataRepository = Objects.requireNonNull(alfrescoMetadataRepository);
        // Only the copy is made read-only; the template passed in, and its other users, are left
        // as they were.
        this.transactionTemplate = new TransactionTemplate(Objects.requireNonNull(transactionTemplate).getTransactionManager(), transactionTemplate);
        this.transactionTemplate.setReadOnly(true);
    }

    /**
     * @param nodeSelectParams The parameters describing the criteria for selecting nodes.
     * @return A list of AlfrescoNode objects that match the given criteria.
     */
    @Override
    public List<AlfrescoNode> getAlfrescoNodes(NodeParams nodeSelectParams) {
        // Each call runs in its own read-only transaction, so all of the delegate's queries for
        // that call share one connection and transaction.
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getAlfrescoNodes(nodeSelectParams));
    }

    /**
     * @param folderId The ID of the folder for which to retrieve the hierarchy.
     * @return A list of node IDs within the given folder's hierarchy.
     */
    @Override
    public List<Long> getFolderHierarchyNodeIds(String folderId) {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getFolderHierarchyNodeIds(folderId));
    }

    /**
     * @param childAssocParams The parameters selecting the child node and association ordinalities.
     * @return A set of ChildAssocMetaData objects describing the matching parent associations.
     */
    @Override
    public Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams) {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getChildAssocMetaData(childAssocParams));
    }

    /**
     * @return map of all tags
     */
    @Override
    public Map<String, TagData> getAllTags() {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getAllTags());
    }

    /**
     * @param nodeRef value to look for
     * @return database ID of the node
     */
    @Override
    public Long getDBIdFromNodeRef(String nodeRef) {
        // Returns whatever the delegate returns, -1 when no node matches.
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getDBIdFromNodeRef(nodeRef));
    }

    /**
     * Get timestamp of the earliest transaction
     */
    @Override
    public Long getMinCommitTimeMs() {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getMinCommitTimeMs());
    }

    @Override
    public Optional<NodeIdRange> getNodeIdRange() {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getNodeIdRange());
    }

    @Override
    public Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange() {
        return transactionTemplate.execute(tc -> alfrescoMetadataRepository.getTransactionCommitTimeRange());
    }

}
