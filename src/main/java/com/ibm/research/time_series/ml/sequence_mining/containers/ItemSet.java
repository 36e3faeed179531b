package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A group of items observed together. Items keep the order they were given in, and duplicates are
 * kept; matchers compare item sets by containment.
 *
 * @param <T> item type
 */
public class ItemSet<T> extends AbstractCollection<T> implements JsonIO, Serializable {

    private static final long serialVersionUID = 4310297318427004125L;

    private final List<T> items;

    /**
     * @param items the items of this set; copied
     */
    public ItemSet(Collection<T> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemSet)) return false;
        return items.equals(((ItemSet<?>) o).items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /**
     * Writes the field "item-set" into the object the generator is in: an array holding each item
     * Java-serialized and base64 encoded.
     *
     * @param gen written into
     * @throws IOException the generator encounters an I/O error or an item cannot be serialized
     */
    @Override
    public void writeJson(JsonGenerator gen) throws IOException {
        gen.writeArrayFieldStart("item-set");
        for (T item : items) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(item);
            }
            gen.writeBinary(bos.toByteArray());
        }
        gen.writeEndArray();
    }

    /**
     * Read an item set from the "item-set" field of a node written by {@link #writeJson}
     *
     * @param node node to read from
     * @param <T> item type
     * @return the item set
     * @throws IOException            the items cannot be decoded
     * @throws ClassNotFoundException the class of an item cannot be found
     */
    @SuppressWarnings("unchecked")
    public static <T> ItemSet<T> fromJson(JsonNode node) throws IOException, ClassNotFoundException {
        JsonNode jitems = node.get("item-set");
        List<T> items = new ArrayList<>();
        for (int i = 0; i < jitems.size(); i++) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(jitems.get(i).binaryValue()))) {
                items.add((T) in.readObject());
            }
        }
        return new ItemSet<>(items);
    }
}
