/*
 * A mutable bean for one content row whose equality and hash use the id, the size, the encoding
 * and the mimetype. A hash set keeps two rows with the same id if any of the other fields differ.
 * String fields are compared null-safely, and size is a long in bytes, as the example prints it.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * The content data of a node: its size, encoding and mimetype.
 */
public class ContentMetadata {

    private long id;
    private long contentSize;
    private String encodingStr;
    private String mimetypeStr;

    public ContentMetadata() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public String getEncodingStr() {
        return encodingStr;
    }

    public void setEncodingStr(String encodingStr) {
        this.encodingStr = encodingStr;
    }

    public String getMimetypeStr() {
        return mimetypeStr;
    }

    public void setMimetypeStr(String mimetypeStr) {
        this.mimetypeStr = mimetypeStr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentMetadata other)) {
            return false;
        }
        return id == other.id && contentSize == other.contentSize && Objects.equals(encodingStr, other.encodingStr)
                && Objects.equals(mimetypeStr, other.mimetypeStr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, contentSize, encodingStr, mimetypeStr);
    }
}
