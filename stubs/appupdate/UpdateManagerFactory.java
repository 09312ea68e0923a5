/*
 * Stand-in for the Play in-app update library's factory. There is no store here: no update is available
 * unless a test's own call to UpdateManager.offerUpdate says the store has a newer version.
 */
package appupdate;

import android.content.Context;

public class UpdateManagerFactory {

    public static UpdateManager create(Context context) {
        return new UpdateManager(context);
    }
}
