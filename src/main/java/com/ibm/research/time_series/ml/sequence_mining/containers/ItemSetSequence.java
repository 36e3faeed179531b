package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An ordered sequence of item sets.
 *
 * @param <T> item type
 */
public class ItemSetSequence<T> implements Iterable<ItemSet<T>>, JsonIO, Serializable {

    private static final long serialVersionUID = -1739315526437805917L;

    public final List<ItemSet<T>> itemSets;

    /**
     * @param itemSets the item sets in sequence order; copied
     */
    public ItemSetSequence(List<ItemSet<T>> itemSets) {
        this.itemSets = new ArrayList<>(itemSets);
    }

    public int size() {
        return itemSets.size();
    }

    public ItemSet<T> get(int index) {
        return itemSets.get(index);
    }

    @Override
    public Iterator<ItemSet<T>> iterator() {
        return itemSets.iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemSetSequence)) return false;
        return itemSets.equals(((ItemSetSequence<?>) o).itemSets);
    }

    @Override
    public int hashCode() {
        return itemSets.hashCode();
    }

    @Override
    public String toString() {
        return itemSets.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }

    /**
     * Writes the field "sequence" into the object the generator is in: an array with one object
     * per item set.
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        gen.writeArrayFieldStart("sequence");
        for (ItemSet<T> itemSet : itemSets) {
            gen.writeStartObject();
            itemSet.writeJson(gen);
            gen.writeEndObject();
        }
        gen.writeEndArray();
    }

    /**
     * Read a sequence from the "sequence" field of a node written by {@link #writeJson}
     */
    public static <T> ItemSetSequence<T> fromJson(JsonNode node) throws IOException, ClassNotFoundException {
        JsonNode jsequence = node.get("sequence");
        List<ItemSet<T>> itemSets = new ArrayList<>();
        for (int i = 0; i < jsequence.size(); i++) {
            itemSets.add(ItemSet.fromJson(jsequence.get(i)));
        }
        return new ItemSetSequence<>(itemSets);
    }
}
