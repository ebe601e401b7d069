/*
 * Holds the filters of one node query as an immutable value built by chaining. empty() returns a
 * shared instance with every filter absent and both flags false. Each with… call builds a new
 * instance that copies all seven fields and replaces one, so calling the same with… twice keeps
 * only the last value. Getters wrap the nullable fields in Optional, and the two flags are plain
 * booleans.
 */
package org.alfresco.database.connector;

import java.util.Optional;
import java.util.Set;

/**
 * Immutable parameters of a node query. Start from {@link #empty()} and add each filter with its
 * with… method, which returns a copy in which only that field differs; absent filters are not
 * applied.
 */
public final class NodeParams {

    /**
     * Shared by every caller of empty(); this is safe because no method changes an instance after
     * construction.
     */
    private static final NodeParams EMPTY = new NodeParams(null, false, false, null, null, null, null);

    /**
     * Stored as given and not copied, so later changes to the caller's set show through this
     * instance.
     */
    private final Set<Long> ids;
    private final boolean includePrimaryHierarchy;
    private final boolean schemaNeeded;
    private final Paging paging;
    private final Range idRange;
    private final Range timestampRange;
    private final String folderId;

    /**
     * Private, so every instance comes from EMPTY or from a with… copy.
     */
    private NodeParams(Set<Long> ids, boolean includePrimaryHierarchy, boolean schemaNeeded, Paging paging,
                       Range idRange, Range timestampRange, String folderId) {
        this.ids = ids;
        this.includePrimaryHierarchy = includePrimaryHierarchy;
        this.schemaNeeded = schemaNeeded;
        this.paging = paging;
        this.idRange = idRange;
        this.timestampRange = timestampRange;
        this.folderId = folderId;
    }

    public static NodeParams empty() {
        return EMPTY;
    }

    public Optional<Set<Long>> getIds() {
        return Optional.ofNullable(ids);
    }

    public NodeParams withIds(Set<Long> ids) {
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, idRange, timestampRange, folderId);
    }

    public boolean includePrimaryHierarchy() {
        return includePrimaryHierarchy;
    }

    public NodeParams withIncludePrimaryHierarchy(boolean includePrimaryHierarchy) {
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, idRange, timestampRange, folderId);
    }

    public boolean isSchemaNeeded() {
        return schemaNeeded;
    }

    public NodeParams withSchemaNeeded(boolean schemaNeeded) {
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, idRange, timestampRange, folderId);
    }

    public Optional<Paging> getPaging() {
        return Optional.ofNullable(paging);
    }

    /**
     * @param page zero-based page number
     * @param pageSize number of nodes per page
     */
    public NodeParams withPaging(int page, int pageSize) {
        // No check is made on page or pageSize; zero or negative values are stored as they are.
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, new Paging(page, pageSize), idRange, timestampRange, folderId);
    }

    public Optional<Range> getIdRange() {
        return Optional.ofNullable(idRange);
    }

    /**
     * Both bounds are inclusive.
     */
    public NodeParams withIdRange(long begin, long end) {
        // No check is made that begin is at most end; a reversed pair is stored as given.
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, new Range(begin, end), timestampRange, folderId);
    }

    public Optional<Range> getTimestampRange() {
        return Optional.ofNullable(timestampRange);
    }

    /**
     * Both bounds are inclusive, in transaction commit time milliseconds.
     */
    public NodeParams withTimestampRange(long begin, long end) {
        // Passing the same value twice selects a single instant; for example, (1000, 1000) matches
        // only commit time 1000.
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, idRange, new Range(begin, end), folderId);
    }

    public Optional<String> getFolderId() {
        return Optional.ofNullable(folderId);
    }

    /**
     * @param folderId uuid of the folder whose primary hierarchy, the folder included, is queried
     */
    public NodeParams withFolderId(String folderId) {
        // A null folder id clears the filter again, because getFolderId then returns an empty
        // Optional.
        return new NodeParams(ids, includePrimaryHierarchy, schemaNeeded, paging, idRange, timestampRange, folderId);
    }

    /**
     * Built only through withPaging, because the constructor is private.
     */
    public static final class Paging {
        private final int page;
        private final int pageSize;

        private Paging(int page, int pageSize) {
            this.page = page;
            this.pageSize = pageSize;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    /**
     * Used for both the id range and the timestamp range; it can only be created inside
     * NodeParams.
     */
    public static final class Range {
        private final long begin;
        private final long end;

        private Range(long begin, long end) {
            this.begin = begin;
            this.end = end;
        }

        public long getBegin() {
            return begin;
        }

        public long getEnd() {
            return end;
        }
    }
}
