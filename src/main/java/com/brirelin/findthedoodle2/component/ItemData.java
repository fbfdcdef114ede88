/*
 * Holds one item's id, a string-to-string title map and a rotation flag, exposed only through
 * getters.
 */
package com.brirelin.findthedoodle2.component;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.Map;

public class ItemData implements IMarkerGsonSerializable {

    private String id;

    private Map<String, String> title;

    /**
     * Starts as true, so an item that never gets this flag set counts as rotatable.
     */
    private boolean rotation = true;

    public String getId() {
        return id;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public boolean isRotation() {
        return rotation;
    }

}
