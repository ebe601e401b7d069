package org.alfresco.database.connector.model;

/**
 * The earliest and latest transaction commit times.
 *
 * @param minCommitTimeMs the earliest commit time, in milliseconds.
 * @param maxCommitTimeMs the latest commit time, in milliseconds.
 */
public record TransactionCommitTimeRange(long minCommitTimeMs, long maxCommitTimeMs) {
}
