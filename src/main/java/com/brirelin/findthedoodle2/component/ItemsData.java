/*
 * Wraps the list of items and finds one by id.
 */
package com.brirelin.findthedoodle2.component;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.List;

public class ItemsData implements IMarkerGsonSerializable {

    private List<ItemData> items;

    /**
     * Scans the list in order and returns the first item whose id equals the argument, or null if
     * none matches; a null list or an item with a null id throws NullPointerException.
     */
    public ItemData getItem(String id) {
        for (ItemData item : items) {
            if (item.getId().equals(id))
                return item;
        }
        return null;
    }

    public List<ItemData> getItems() {
        return items;
    }
}
