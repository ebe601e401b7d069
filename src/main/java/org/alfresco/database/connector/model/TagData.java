package org.alfresco.database.connector.model;

/**
 * A tag: the uuid of its category node and its name.
 */
public class TagData {

    private final String tagUUID;
    private final String tagName;

    /**
     * Both values are stored as given; nothing here checks them for null.
     */
    public TagData(String tagUUID, String tagName) {
        this.tagUUID = tagUUID;
        this.tagName = tagName;
    }

    public String getTagUUID() {
        return tagUUID;
    }

    public String getTagName() {
        return tagName;
    }
}
