/*
 * A mutable bean that carries one node's columns along with its related collections, all filled
 * through setters. It has no equals or hashCode, so two instances are equal only if they are the
 * same object. The type is held both as typeQnameId and as a resolved QName, each set separately.
 * aclId is a Long so it can be null, unlike the other ids. The primary parent has no plain setter
 * and is filled only by extractPrimaryParentAssociation.
 */
package org.alfresco.database.connector.model;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

/**
 * A node row with its related data; the related sets stay null when the node has no rows for them.
 */
public class AlfrescoNode {

    private long id;
    private long typeQnameId;
    /**
     * Printed by the example as the commit time; it is the same value that withTimestampRange
     * filters on.
     */
    private long timestamp;
    private Long aclId;
    private String nodeRef;
    private String protocol;
    private String creator;
    private String modifier;
    private ZonedDateTime createdAt;
    private ZonedDateTime modifiedAt;
    private ZonedDateTime accessed;
    private QName type;
    private Set<NodeProperty> nodeProperties;
    private ChildAssocMetaData primaryParentAssociation;
    private Set<ChildAssocMetaData> secondaryParentAssociations;
    private Set<QName> aspects;
    private Set<ContentMetadata> contentData;
    private Set<AccessControlEntry> accessControlList;
    /**
     * A List rather than a Set, so element order and duplicates are kept as given.
     */
    private List<String> primaryHierarchy;

    public AlfrescoNode() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTypeQnameId() {
        return typeQnameId;
    }

    public void setTypeQnameId(long typeQnameId) {
        this.typeQnameId = typeQnameId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getAclId() {
        return aclId;
    }

    public void setAclId(Long aclId) {
        this.aclId = aclId;
    }

    public String getNodeRef() {
        return nodeRef;
    }

    public void setNodeRef(String nodeRef) {
        this.nodeRef = nodeRef;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public ZonedDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(ZonedDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public ZonedDateTime getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(ZonedDateTime modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public ZonedDateTime getAccessed() {
        return accessed;
    }

    public void setAccessed(ZonedDateTime accessed) {
        this.accessed = accessed;
    }

    public QName getType() {
        return type;
    }

    public void setType(QName type) {
        this.type = type;
    }

    public Set<NodeProperty> getNodeProperties() {
        return nodeProperties;
    }

    public void setNodeProperties(Set<NodeProperty> nodeProperties) {
        this.nodeProperties = nodeProperties;
    }

    public ChildAssocMetaData getPrimaryParentAssociation() {
        return primaryParentAssociation;
    }

    /**
     * Takes the primary parent association from the set that the primary parent query gives for
     * this node, which holds one element.
     */
    public void extractPrimaryParentAssociation(Set<ChildAssocMetaData> primaryParentAssociations) {
        // Takes the first element the set's iterator returns. An empty set throws
        // NoSuchElementException, and null throws NullPointerException. If the set holds more than
        // one element, which one is picked depends on the set's iteration order.
        this.primaryParentAssociation = primaryParentAssociations.iterator().next();
    }

    public Set<ChildAssocMetaData> getSecondaryParentAssociations() {
        return secondaryParentAssociations;
    }

    public void setSecondaryParentAssociations(Set<ChildAssocMetaData> secondaryParentAssociations) {
        this.secondaryParentAssociations = secondaryParentAssociations;
    }

    public Set<QName> getAspects() {
        return aspects;
    }

    public void setAspects(Set<QName> aspects) {
        this.aspects = aspects;
    }

    public Set<ContentMetadata> getContentData() {
        return contentData;
    }

    public void setContentData(Set<ContentMetadata> contentData) {
        this.contentData = contentData;
    }

    public Set<AccessControlEntry> getAccessControlList() {
        return accessControlList;
    }

    public void setAccessControlList(Set<AccessControlEntry> accessControlList) {
        this.accessControlList = accessControlList;
    }

    public List<String> getPrimaryHierarchy() {
        return primaryHierarchy;
    }

    public void setPrimaryHierarchy(List<String> primaryHierarchy) {
        this.primaryHierarchy = primaryHierarchy;
    }
}
