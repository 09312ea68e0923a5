/*
 * Stand-in for the Play in-app update library's update info: whether an update is available, which
 * update types are allowed, and the store's version code.
 */
package appupdate;

public class UpdateInfo {

    /** Availability values as the Play library numbers them. */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private final int updateAvailability;
    private final int availableVersionCode;

    UpdateInfo(int updateAvailability, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
    }

    public int getUpdateAvailability() {
        return updateAvailability;
    }

    /** Both flexible (0) and immediate (1) updates are allowed when one is available. */
    public boolean isUpdateTypeAllowed(int updateType) {
        return updateAvailability == UPDATE_AVAILABLE && (updateType == 0 || updateType == 1);
    }

    public int getAvailableVersionCode() {
        return availableVersionCode;
    }
}
