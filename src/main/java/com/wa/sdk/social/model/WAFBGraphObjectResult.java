/*
 * Holds a list of graph objects with a WAResult status; addObjects appends a non-empty collection
 * in its iteration order and getObjects returns the held list itself.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGraphObjectResult extends WAResult{

    private List<WAFBGraphObject> objects = new ArrayList<>();

    public void addObjects(Collection<WAFBGraphObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return;
        }

        this.objects.addAll(objects);
    }

    public List<WAFBGraphObject> getObjects() {
        return objects;
    }

    /**
     * Replaces the held list outright; later addObjects calls append to this new list.
     */
    public void setObjects(List<WAFBGraphObject> objects) {
        this.objects = objects;
    }

    @Override
    public String toString() {
        return "WAFBGraphObjectResult{" +
                "objects=" + objects +
                "} " + super.toString();
    }
}
