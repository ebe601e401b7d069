package org.alfresco.database.connector.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Utils used for the DAO implementation
 */
public final class MetadataRepositoryUtils
{
    private MetadataRepositoryUtils()
    {
    }

    /**
     * Utility method to split a {@link Set} into a {@link List} of sub-sets.
     *
     * @param initialSet The set to be split
     * @param subsetSize of the subsets
     * @return the list of sub-sets. Empty if initialSet is empty
     */
    public static <T> List<Set<T>> split(Set<T> initialSet, int subsetSize)
    {
        // Every subset except the last holds exactly subsetSize elements; e.g. 2500 elements with
        // size 1000 give subsets of 1000, 1000 and 500.
        List<Set<T>> result = new LinkedList<>();

        Iterator<T> it = initialSet.iterator();
        Set<T> subset = new HashSet<>();

        while (it.hasNext())
        {
            // A full subset is stored only once another element arrives, so no empty trailing
            // subset is ever added.
            if (subset.size() == subsetSize)
            {
                result.add(subset);
                subset = new HashSet<>();
            }
            subset.add(it.next());
        }
        // Adds the final partial or full subset; skipped for an empty input, which yields an empty
        // list.
        if (subset.size() > 0)
        {
            result.add(subset);
        }

        return result;
    }
}
