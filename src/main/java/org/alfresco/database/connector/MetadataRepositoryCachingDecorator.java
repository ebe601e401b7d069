/*
 * Wraps another metadata repository, caching the full tag map and parent-association lookups while
 * passing other calls straight through. Association results are kept in a bounded LRU cache keyed
 * by the request parameters, together with their fetch time, so a read reloads any entry older
 * than the caller's validity time or the configured timeout. When nodes are loaded with the
 * primary hierarchy requested, the hierarchy builder walks up the parents through this class's own
 * cached lookup.
 */
package org.alfresco.database.connector;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.alfresco.database.connector.config.DatabaseProperties;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.springframework.util.ConcurrentLruCache;

/**
 * This class implements a caching decorator for an instance of AlfrescoMetadataRepository.
 * It caches the results of method calls to improve performance by reducing the
 * number of database queries.
 *
 */
public class MetadataRepositoryCachingDecorator implements AlfrescoMetadataRepository {

    private final AlfrescoMetadataRepository targetRepository;
    private final DatabaseProperties databaseProperties;
    /**
     * Null means not loaded yet or invalidated; the field is volatile so a load or invalidation
     * made by one thread is seen by others.
     */
    private volatile Map<String, TagData> cachedTags;
    private final ConcurrentLruCache<ChildAssocParams, ChildAssociationsWithTimestamp> childAssocCache;
    private final PrimaryHierarchyBuilder primaryHierarchyBuilder;

    /**
     * Constructs a new instance with the given target repository and a ConcurrentLruCache.
     *
     * @param targetRepository The target repository to which calls will be delegated.
     * @param databaseProperties The properties providing the cache size and timeout.
     */
    public MetadataRepositoryCachingDecorator(AlfrescoMetadataRepository targetRepository, DatabaseProperties databaseProperties) {
        this.targetRepository = Objects.requireNonNull(targetRepository);
        this.databaseProperties = databaseProperties;
        // On a miss the cache calls fetchChildAssoc, which queries the target and stamps the entry
        // with the current time; capacity comes from the configured cache size.
        this.childAssocCache = new ConcurrentLruCache<>(databaseProperties.getCacheSize(), this::fetchChildAssoc);

        // Passing this class's own lookup means each step up the parent chain is served from, and
        // stored in, the association cache.
        this.primaryHierarchyBuilder = new PrimaryHierarchyBuilder(this::getChildAssocMetaData);
    }

    @Override
    public List<AlfrescoNode> getAlfrescoNodes(NodeParams params) {
        List<AlfrescoNode> alfrescoNodes = targetRepository.getAlfrescoNodes(params);
        if (params.includePrimaryHierarchy()) {
            setPrimaryHierarchy(alfrescoNodes);
        }
        return alfrescoNodes;
    }

    @Override
    public List<Long> getFolderHierarchyNodeIds(String folderId) {
        Objects.requireNonNull(folderId, "Invalid folder id <null>");
        return targetRepository.getFolderHierarchyNodeIds(folderId);
    }

    @Override
    public Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams) {
        ZonedDateTime validityDateTime = getValidityDateTime(childAssocParams);
        ChildAssociationsWithTimestamp childAssociationsWithTimestamp = childAssocCache.get(childAssocParams);
        // An entry is valid only if it was fetched strictly after the validity time; for example,
        // with a 60 second timeout and no explicit time, an entry fetched 90 seconds ago is older
        // than now minus 60 and is reloaded.
        boolean cacheRecordIsValid = childAssociationsWithTimestamp.zonedDateTime.isAfter(validityDateTime);
        if (cacheRecordIsValid) {
            return childAssociationsWithTimestamp.childAssocMetaData;
        }
        // After removal, get misses and calls fetchChildAssoc again, so the fresh result replaces
        // the stale one.
        childAssocCache.remove(childAssocParams); // remove invalid value from the cache
        return childAssocCache.get(childAssocParams).childAssocMetaData;
    }

    @Override
    public Map<String, TagData> getAllTags() {
        // Read into a local once so an invalidation between the null check and the return cannot
        // make this method return null; two threads that both find it empty may each load the
        // tags.
        Map<String, TagData> fromCache = this.cachedTags;
        if (fromCache != null) {
            return fromCache;
        }

        Map<String, TagData> tags = targetRepository.getAllTags();
        this.cachedTags = tags;
        return tags;
    }

    public void invalidateTagsCache() {
        this.cachedTags = null;
    }

    public void invalidateChildAssocCache() {
        this.childAssocCache.clear();
    }

    @Override
    public Long getDBIdFromNodeRef(String nodeRef) {
        return targetRepository.getDBIdFromNodeRef(nodeRef);
    }

    @Override
    public Long getMinCommitTimeMs() {
        return targetRepository.getMinCommitTimeMs();
    }

    @Override
    public Optional<NodeIdRange> getNodeIdRange() {
        return targetRepository.getNodeIdRange();
    }

    @Override
    public Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange() {
        return targetRepository.getTransactionCommitTimeRange();
    }

    private ChildAssociationsWithTimestamp fetchChildAssoc(ChildAssocParams childAssocParams) {
        ChildAssociationsWithTimestamp childAssociationsWithTimestamp = new ChildAssociationsWithTimestamp();
        childAssociationsWithTimestamp.childAssocMetaData = targetRepository.getChildAssocMetaData(childAssocParams);
        childAssociationsWithTimestamp.zonedDateTime = ZonedDateTime.now();
        return childAssociationsWithTimestamp;
    }

    /**
     * Return the given {@link ZonedDateTime} or the value of minus {@link DatabaseProperties#getCacheTimeoutSeconds()} seconds from now
     */
    private ZonedDateTime getValidityDateTime(ChildAssocParams childAssocParams) {
        ZonedDateTime validityDateTime = childAssocParams.validityDateTime();
        if (validityDateTime == null) {
            // With no explicit validity time, entries expire the configured number of seconds
            // after they were fetched.
            validityDateTime = ZonedDateTime.now().minusSeconds(databaseProperties.getCacheTimeoutSeconds());
        }
        return validityDateTime;
    }

    private void setPrimaryHierarchy(List<AlfrescoNode> fetchedData) {
        // Null nodes and nodes without a primary parent association are skipped; the others get
        // their hierarchy set in place.
        fetchedData.stream()
                .filter(Objects::nonNull)
                .filter(node -> node.getPrimaryParentAssociation() != null)
                .forEach(node -> node.setPrimaryHierarchy(primaryHierarchyBuilder.buildPrimaryHierarchy(node)));
    }

    private static class ChildAssociationsWithTimestamp {
        public Set<ChildAssocMetaData> childAssocMetaData;
        public ZonedDateTime zonedDateTime;
    }

}
