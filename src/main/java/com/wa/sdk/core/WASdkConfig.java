/*
 * Holds the parsed SDK config: a version string and a two-level map from platform to module to
 * component. Both levels are TreeMaps, so lookups and iteration run in sorted key order.
 */
package com.wa.sdk.core;

import java.util.SortedMap;
import java.util.TreeMap;

final class WASdkConfig {
    private String version;
    private SortedMap<String, SortedMap<String, WAComponent>> supportedComponents;

    WASdkConfig() {
        this.supportedComponents = new TreeMap();
    }

    /**
     * Groups components by platform, creating the inner module map on first use. A second
     * component with the same platform and module replaces the first. A null component is ignored.
     * plaf must be non-null, because a naturally ordered TreeMap rejects null keys.
     */
    public void addComponent(WAComponent component) {
        if (component != null) {
            String platformV = component.getPlaf();
            if (this.supportedComponents.containsKey(platformV)) {
                SortedMap<String, WAComponent> moduleMap = (SortedMap) this.supportedComponents.get(platformV);
                moduleMap.put(component.getModule(), component);
            } else {
                SortedMap<String, WAComponent> moduleMap = new TreeMap();
                moduleMap.put(component.getModule(), component);
                this.supportedComponents.put(platformV, moduleMap);
            }
        }

    }

    public SortedMap<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        // Returns the live map itself, so changes made by callers show up in this config.
        return this.supportedComponents;
    }

    public String getVersion() {
        return this.version;
    }

    public void setSupportedComponents(SortedMap<String, SortedMap<String, WAComponent>> supportedComponents) {
        this.supportedComponents = supportedComponents;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String toString() {
        return "SdkConfig{version='" + this.version + '\'' + ", supportedComponents=" + this.supportedComponents + '}';
    }
}
