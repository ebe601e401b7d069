package org.alfresco.database.connector;

import java.time.ZonedDateTime;
import java.util.Set;

/**
 * Selects the parent associations of one node.
 *
 * @param ordinalities the kinds of association to return
 * @param id the database id of the child node
 * @param validityDateTime a cached result is used only if loaded after this instant; null applies
 *                         the configured cache timeout
 */
public record ChildAssocParams(Set<ParentChildAssociationOrdinality> ordinalities, long id, ZonedDateTime validityDateTime) {
}
