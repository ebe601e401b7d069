package org.alfresco.database.connector;

/**
 * Kind of parent association: the node's primary parent, or one of its secondary parents.
 */
public enum ParentChildAssociationOrdinality {
    /**
     * ChildAssocParams takes a set of these, so one call can ask for both kinds.
     */
    PRIMARY,
    SECONDARY
}
