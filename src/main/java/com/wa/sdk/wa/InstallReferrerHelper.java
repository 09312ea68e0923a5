/*
 * Reads the Google Play install referrer and passes any non-empty referrer string to
 * CampaignHelper to be saved. requestReferrer first checks a boolean flag in the
 * "sp_campaign_cache" preferences and stops if it is set. Otherwise it builds an
 * InstallReferrerClient and starts an asynchronous connection whose listener drives the rest. On
 * OK the listener fetches the referrer, and on the two failure codes it closes the connection. A
 * service disconnect restarts the whole request. The only state is the lazily created singleton.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.core.CampaignHelper;

/**
 * 获取谷歌渠道信息
 */

public class InstallReferrerHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile InstallReferrerHelper instance = null;

    private InstallReferrerHelper() {
    }

    public static InstallReferrerHelper getInstance() {
        if (instance == null) {
            synchronized (InstallReferrerHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    instance = new InstallReferrerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Tolerates null and ends the client's connection to the Play service.
     */
    private void disconnect(InstallReferrerClient referrerClient) {
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
    }

    /**
     * Only reached from the OK branch of the setup callback, so the connection is already
     * established when getInstallReferrer runs.
     */
    private void fetchReferrer(InstallReferrerClient referrerClient, Context context) {
        if (referrerClient == null) {
            return;
        }
        ReferrerDetails response = null;
        try {
            response = referrerClient.getInstallReferrer();
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a RemoteException nothing is saved and the method returns here, before the
            // disconnect below.
            return;
        }

        String referrerUrl = response.getInstallReferrer();
        LogUtil.w(LogTags.TAG, "google referrer info：" + referrerUrl);
        // A null or empty referrer is only logged, not saved, and the client is still disconnected
        // afterwards.
        if(!StringUtil.isEmpty(referrerUrl)){
            //save google referrer info
            CampaignHelper.getInstance().saveGoogleReference(context,referrerUrl);
        }
        disconnect(referrerClient);
    }

    public void requestReferrer(final Context context) {
        boolean sendedRefferrer =  WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache")
                .getBoolean(CampaignHelper.GOOGLE_SEND_FLAG, false);
        if(sendedRefferrer){
            //If you have already sent it once, you will no longer get and send
            return;
        }
        try {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Any response code other than these three matches no case, so nothing is done
                    // for it.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            fetchReferrer(referrerClient, context);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            LogUtil.e(LogTags.TAG, "FEATURE_NOT_SUPPORTED");
                            disconnect(referrerClient);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection could not be established
                            LogUtil.e(LogTags.TAG, "SERVICE_UNAVAILABLE");
                            disconnect(referrerClient);
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Restarts from the beginning, so the preference flag is checked again and a
                    // fresh client is built for the new connection.
                    requestReferrer(context);
                }
            });

        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "谷歌Play Install Referrer exception: " + LogUtil.getStackTrace(e));
        }
    }
}
