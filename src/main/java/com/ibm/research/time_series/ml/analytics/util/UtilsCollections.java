package com.ibm.research.time_series.ml.analytics.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * The {@link UtilsCollections} class which gives some helpful utility methods
 * for working with various {@link Collection} instances.
 */
public final class UtilsCollections {

    /**
     * Hidden constructor attempts to prevent users from creating an instance of
     * the {@link UtilsCollections} class.
     */
    private UtilsCollections() {
        super();
    }

    /**
     * Creates a new {@link Set} of objects from the given object arguments.
     *
     * @param objects
     *            The set objects.
     * @return A new set of the entities.
     * @throws NullPointerException
     *             If the objects argument is {@code null}.
     */
    @SafeVarargs
    public static final <T> Set<T> asSet(final T... objects) {
        // Create the set
        final Set<T> set = new HashSet<T>(objects.length);

        // Duplicates collapse by equals and hashCode, and a single null element is allowed.
        // Iteration order need not follow the argument order.
        for (final T object : objects) {
            set.add(object);
        }

        // All finished
        return set;
    }

    /**
     * Creates a new, unmodifiable, {@link Set} of objects from the given object
     * arguments.
     *
     * @param objects
     *            The set objects.
     * @return A new set of the entities.
     * @throws NullPointerException
     *             If the objects argument is {@code null}.
     */
    @SafeVarargs
    public static final <T> Set<T> asUnmodifiableSet(final T... objects) {

        // Create the set and return it
        return Collections.unmodifiableSet(asSet(objects));
    }

    /**
     * {@link UtilsCollections#flatten(Collection)} takes a {@link Collection}
     * of collections and creates a single list from them all.
     * 
     * @param collections The {@link Collection} of {@link Collection}s to flatten.
     * @param <C>         The type of {@link Collection} to flatten.
     * @param <T>         The type of element in the collections.
     * 
     * @return The flattened collection.
     */
    public static final <C extends Collection<T>, T> Collection<T> flatten(final Collection<C> collections) {
        
        // Count the total number of items in the collections
        int totalSize = 0;
        // The first pass sizes the ArrayList once. Null inner collections count as zero, while a
        // null outer collection throws NullPointerException.
        for(final C coll : collections) {
            totalSize += Optional.ofNullable(coll).map(Collection::size).orElse(0);
        }
        
        // Create a new list
        final Collection<T> flattened = new ArrayList<>(totalSize);
        
        // Add everything to the flattened list
        for(final C coll : collections) {
            // Null inner collections are skipped. Order is kept and duplicates across collections
            // are kept.
            Optional.ofNullable(coll).ifPresent(flattened::addAll);
        }
        
        // Return the flattened collection
        return flattened;
    }
}
