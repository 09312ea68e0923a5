/*
 * Stand-in for the Play in-app update library's manager. It answers from the version the store offers
 * (none unless offerUpdate was called) and starts the update flow as the store would: an activity for
 * result, here an intent with action ACTION_UPDATE_FLOW carrying the update type.
 */
package appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class UpdateManager {

    public static final String ACTION_UPDATE_FLOW = "appupdate.action.UPDATE_FLOW";
    public static final String EXTRA_UPDATE_TYPE = "appupdate.extra.UPDATE_TYPE";

    private static int storeVersionCode;

    private final Context context;

    UpdateManager(Context context) {
        this.context = context;
    }

    /** For tests: the store offers this version code (0: nothing). */
    public static void offerUpdate(int versionCode) {
        storeVersionCode = versionCode;
    }

    public Task<UpdateInfo> getUpdateInfo() {
        long installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: any offered version is newer
        }
        int availability = storeVersionCode > installed ? UpdateInfo.UPDATE_AVAILABLE : UpdateInfo.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new UpdateInfo(availability, storeVersionCode));
    }

    public boolean startUpdateFlow(UpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (info == null || !info.isUpdateTypeAllowed(updateType)) return false;
        activity.startActivityForResult(new Intent(ACTION_UPDATE_FLOW).putExtra(EXTRA_UPDATE_TYPE, updateType), requestCode);
        return true;
    }
}
