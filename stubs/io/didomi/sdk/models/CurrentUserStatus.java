/*
 * Stand-in for io.didomi.sdk.models.CurrentUserStatus (Didomi consent SDK), which can't be had
 * here: the vendors' consent as the user chose it.
 */
package io.didomi.sdk.models;

import java.util.Map;

public class CurrentUserStatus {

    /**
     * This stub keeps only the vendors; Didomi's status also carries purposes.
     */
    private final Map<String, VendorStatus> vendors;

    public CurrentUserStatus(Map<String, VendorStatus> vendors) {
        this.vendors = vendors;
    }

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public static class VendorStatus {
        private final String id;
        private final boolean enabled;

        public VendorStatus(String id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
        }

        public String getId() {
            return id;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
