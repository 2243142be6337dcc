/*
 * Keeps one shared Item per item id in a concurrent map reached through a lazily created
 * singleton, so callers that merge data for the same id end up holding the same object.
 */
package com.dranodex.gifboom.util;

import com.dranodex.gifboom.model.Item;

import java.util.concurrent.ConcurrentHashMap;

public class ItemCache extends ConcurrentHashMap<String, Item> {
    private static ItemCache instance;

    public static ItemCache getInstance() {
        if (instance == null) {
            instance = new ItemCache();
        }

        return instance;
    }

    public Item getItem(String itemId) {
        Item item = null;

        // A null id returns null without touching the map, since ConcurrentHashMap rejects null
        // keys.
        if (itemId != null) {
            if (this.containsKey(itemId)) {
                item = super.get(itemId);
            }
        }

        return item;
    }

    /**
     * An existing entry absorbs the new data through copyFrom and is returned, so references
     * already handed out see the update; an unknown id stores and returns validItem itself.
     */
    public Item mergeItem(String itemId, Item validItem) {
        Item cachedItem = getItem(itemId);

        if (cachedItem != null) {
            cachedItem.copyFrom(validItem);
            validItem = cachedItem;
        }
        else {
            put(itemId, validItem);
        }

        return validItem;
    }
}
