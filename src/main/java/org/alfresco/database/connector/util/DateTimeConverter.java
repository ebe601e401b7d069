package org.alfresco.database.connector.util;

import java.time.ZonedDateTime;

/**
 * Converts the ISO-8601 text of the node audit columns, such as {@code 2024-03-01T10:15:30.123Z},
 * to a {@link ZonedDateTime}.
 */
public class DateTimeConverter
{
    /**
     * @param dbData the column text, may be null
     * @return the time, or null for a null column
     * @throws java.time.format.DateTimeParseException if the text is not an ISO-8601 time with an offset
     */
    public ZonedDateTime convertToEntityAttribute(String dbData)
    {
        // ZonedDateTime.parse needs an offset or zone, so text such as 2024-03-01T10:15:30 without
        // Z throws.
        return dbData == null ? null : ZonedDateTime.parse(dbData);
    }
}
