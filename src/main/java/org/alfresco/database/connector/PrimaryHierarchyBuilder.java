package org.alfresco.database.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;

/**
 * Builds the primary hierarchy for a node, which is the list of UUIDs of all its primary parents.
 */
public final class PrimaryHierarchyBuilder {

    private final Function<ChildAssocParams, Set<ChildAssocMetaData>> childAssocProvider;

    public PrimaryHierarchyBuilder(Function<ChildAssocParams, Set<ChildAssocMetaData>> childAssocProvider) {
        this.childAssocProvider = childAssocProvider;
    }

    /**
     * Builds the primary hierarchy for the given node by traversing up the primary parent chain
     * and collecting all parent UUIDs.
     *
     * @param node the node for which to build the primary hierarchy
     * @return list containing all primary parent UUIDs in the hierarchy
     */
    public List<String> buildPrimaryHierarchy(AlfrescoNode node) {
        // UUIDs are collected from the nearest parent up to the root. For example, a node under B
        // under root R gives [B, R].
        List<String> hierarchy = new ArrayList<>();

        Long currentNodeId = node.getId();
        // The loop ends when an association has no parent UUID or no parent is found. A cycle in
        // the primary parent associations would never end.
        while (currentNodeId != null) {
            ChildAssocMetaData parentAssoc = findPrimaryParentAssociation(currentNodeId);
            if (parentAssoc == null || parentAssoc.getParentUuid() == null) {
                break;
            }
            hierarchy.add(parentAssoc.getParentUuid());

            // move up the hierarchy by using the parent ID from the association
            currentNodeId = parentAssoc.getParentId();
        }

        return hierarchy;
    }

    /**
     * Finds the primary parent association for a given node ID
     * using the configured child association provider.
     *
     * @param nodeId the ID of the node for which to find the primary parent association
     * @return ChildAssocMetaData object representing the primary parent association, or null if there is none
     */
    private ChildAssocMetaData findPrimaryParentAssociation(Long nodeId) {
        // A null validity instant means the provider applies its own default freshness.
        return Optional.ofNullable(childAssocProvider.apply(new ChildAssocParams(Set.of(ParentChildAssociationOrdinality.PRIMARY), nodeId, null)))
                .filter(assocs -> !assocs.isEmpty())
                .map(this::getPrimaryParent)
                .orElse(null);
    }

    private ChildAssocMetaData getPrimaryParent(Set<ChildAssocMetaData> primaryParentAssociations) {
        // More than one primary parent breaks the model invariant, so it throws instead of picking
        // one arbitrarily.
        if (primaryParentAssociations.size() > 1) {
            throw new IllegalArgumentException("There may only be a single primary parent for any node, but found: " + primaryParentAssociations);
        }
        return primaryParentAssociations.iterator().next();
    }

}
