/*
 * Builds a debug screen that shows device identifiers and the device properties grouped under
 * client ID parameter headings, and keeps UMP test settings in shared preferences. onCreateView
 * inflates the layout, and initViews fills it once. Each identifier gets a text view and a copy
 * button whose tag holds the value, and onClick copies that tag to the clipboard. The UMP toggles
 * and device ID field are loaded from the wa_sdk_ump_test_config file and written back whenever
 * any toggle changes. The load and save helpers use the fields set in initViews, so they can only
 * run after it.
 */
package com.wa.sdk.wa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.firebase.WAPushProxy;

public class DeviceInfoFragment extends BaseFragment {

    /**
     * UMP debug controls, assigned in initViews and read by loadUmpTestConfig and
     * saveUmpTestConfig; they are null until onCreateView has run.
     */
    private EditText umpDeviceIdEdit;
    private ToggleButton umpDebugToggle;
    private ToggleButton umpEeaToggle;
    private ToggleButton umpResetToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {

        // WINGA_CLIENT_ID 信息
        final TextView clientIdTextView = rootView.findViewById(R.id.wa_sdk_tv_client_id);
        final Button clientIdCopyButton = rootView.findViewById(R.id.wa_sdk_btn_get_client_id);
        clientIdCopyButton.setOnClickListener(this);
        // An empty client ID disables the copy button, and the text view then shows an empty
        // string. The tag stores the raw value that onClick later copies. The IMEI, Android ID and
        // Firebase token blocks below repeat this pattern.
        String clientId = WACoreProxy.getClientId(getActivity());
        clientIdCopyButton.setEnabled(!StringUtil.isEmpty(clientId));
        clientIdCopyButton.setTag(clientId);
        clientIdTextView.setText(StringUtil.isEmpty(clientId) ? "" : clientId);

        // IMEI 信息
        final TextView imeiTextView = rootView.findViewById(R.id.wa_sdk_tv_imei);
        final Button imeiCopyButton = rootView.findViewById(R.id.wa_sdk_btn_get_imei);
        imeiCopyButton.setOnClickListener(this);
        String imei = WAUtil.getDeviceId(getActivity());
        imeiCopyButton.setEnabled(!StringUtil.isEmpty(imei));
        imeiCopyButton.setTag(imei);
        imeiTextView.setText(StringUtil.isEmpty(imei) ? "" : imei);

        // Android ID 信息
        final TextView androidIdTextView = rootView.findViewById(R.id.wa_sdk_tv_android_id);
        final Button androidIdCopyButton = rootView.findViewById(R.id.wa_sdk_btn_get_android_id);
        androidIdCopyButton.setOnClickListener(this);
        String androidId = WAUtil.getAndroidId(getActivity());
        androidIdCopyButton.setEnabled(!StringUtil.isEmpty(androidId));
        androidIdCopyButton.setTag(androidId);
        androidIdTextView.setText(StringUtil.isEmpty(androidId) ? "" : androidId);

        // Firebase Token 信息
        final TextView firebaseTokenTextView = rootView.findViewById(R.id.wa_sdk_tv_firebase_token);
        final Button firebaseTokenCopyButton = rootView.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        firebaseTokenCopyButton.setOnClickListener(this);
        // The Firebase token is read without a context, unlike the other three identifiers.
        String firebaseId = WAPushProxy.getFireabseDeviceToken();
        firebaseTokenCopyButton.setEnabled(!StringUtil.isEmpty(firebaseId));
        firebaseTokenCopyButton.setTag(firebaseId);
        firebaseTokenTextView.setText(StringUtil.isEmpty(firebaseId) ? "" : firebaseId);

        //UMP 调试参数
        umpDebugToggle = rootView.findViewById(R.id.tbtn_ump_debug);
        umpEeaToggle = rootView.findViewById(R.id.tbtn_ump_eea);
        umpResetToggle = rootView.findViewById(R.id.tbtn_ump_reset);
        umpDeviceIdEdit = rootView.findViewById(R.id.edt_ump_device_id);
        // Saved values are applied before the listeners are attached. Otherwise each setChecked
        // here could fire onUmpToggleChanged and save while the remaining controls still hold
        // their layout defaults, overwriting the stored settings.
        loadUmpTestConfig();
        // One listener serves all three toggles, and any change saves the full set, including the
        // current device ID text. Editing the device ID alone does not save it.
        CompoundButton.OnCheckedChangeListener umpListener = (buttonView, isChecked) -> onUmpToggleChanged(buttonView, isChecked);
        umpDebugToggle.setOnCheckedChangeListener(umpListener);
        umpEeaToggle.setOnCheckedChangeListener(umpListener);
        umpResetToggle.setOnCheckedChangeListener(umpListener);

        // 前16位参数
        TextView clientIdFirst16CharsParams = rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);
        // append keeps any text the view already holds, so these lines are added after it.
        clientIdFirst16CharsParams.append("Version\n");
        clientIdFirst16CharsParams.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + "\n");
        clientIdFirst16CharsParams.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + "\n");
        clientIdFirst16CharsParams.append("\nHardware\n");
        clientIdFirst16CharsParams.append("Build.BOARD: " + WAUtil.getClientBoard() + "\n");
        clientIdFirst16CharsParams.append("Build.DEVICE: " + WAUtil.getClientDevice() + "\n");
        clientIdFirst16CharsParams.append("Build.ID: " + WAUtil.getClientBuildId() + "\n");
        clientIdFirst16CharsParams.append("Build.BRAND: " + WAUtil.getClientBrand() + "\n");
        clientIdFirst16CharsParams.append("Build.MODEL: " + WAUtil.getClientModel() + "\n");

        clientIdFirst16CharsParams.append("\nStorage\n");
        // 存储空间
        clientIdFirst16CharsParams.append("Storage Size: " + WAUtil.getStorageSize(getActivity()) + "\n");

        // 后16位参数
        TextView clientIdLast16CharsParams = rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        clientIdLast16CharsParams.append("Build.TIME：" + WAUtil.getClientBuildTime() + "\n");
        clientIdLast16CharsParams.append("Country Code：" + WAUtil.getCurrentCountryCode() + "\n");
        clientIdLast16CharsParams.append("Language：" + WAUtil.getCurrentLanguage(getActivity()) + "\n");
        clientIdLast16CharsParams.append("Device Name：" + WAUtil.getDeviceName() + "\n");

        // Stays empty when the telephony lookup throws, for example when getActivity returns null
        // or the service is unavailable, so the SIM line is still shown with no value.
        String simOperator = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }

        clientIdLast16CharsParams.append("SIM Operator：" + simOperator + "\n");
    }

    private void onUmpToggleChanged(CompoundButton buttonView, boolean isChecked) {
        saveUmpTestConfig();
    }

    private void copyToClipboard(CharSequence text) {
        // Replaces the system clipboard's primary clip with a plain-text clip labelled text, then
        // confirms with a short toast. This needs an attached activity.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        showShortToast(R.string.wa_sdk_already_copy_to_clipboard);
    }

    /**
     * When the file has no entries yet, each toggle defaults to false and the device ID defaults
     * to an empty string.
     */
    private void loadUmpTestConfig() {
        String sharedPrefsFileName = "wa_sdk_ump_test_config";
        WASharedPrefHelper prefsHelper = WASharedPrefHelper.newInstance(getContext(), sharedPrefsFileName);
        boolean enableDebugSettings = prefsHelper.getBoolean("wa_sdk_ump_test_debug", false);
        boolean setEEA = prefsHelper.getBoolean("wa_sdk_ump_test_eea", false);
        boolean resetState = prefsHelper.getBoolean("wa_sdk_ump_test_reset", false);
        String deviceId = prefsHelper.getString("wa_sdk_ump_test_device_id", "");
        umpDebugToggle.setChecked(enableDebugSettings);
        umpEeaToggle.setChecked(setEEA);
        umpResetToggle.setChecked(resetState);
        umpDeviceIdEdit.setText(deviceId);
    }

    /**
     * Writes all four values on every call, using the same file name and keys as
     * loadUmpTestConfig. Changing a key in one method but not the other would lose the saved
     * setting.
     */
    private void saveUmpTestConfig() {
        boolean enableDebugSettings = umpDebugToggle.isChecked();
        boolean setEEA = umpEeaToggle.isChecked();
        boolean resetState = umpResetToggle.isChecked();
        String deviceId = umpDeviceIdEdit.getText().toString();
        String sharedPrefsFileName = "wa_sdk_ump_test_config";
        WASharedPrefHelper prefsHelper = WASharedPrefHelper.newInstance(getContext(), sharedPrefsFileName);
        prefsHelper.saveBoolean("wa_sdk_ump_test_debug", enableDebugSettings);
        prefsHelper.saveBoolean("wa_sdk_ump_test_eea", setEEA);
        prefsHelper.saveBoolean("wa_sdk_ump_test_reset", resetState);
        prefsHelper.saveString("wa_sdk_ump_test_device_id", deviceId);
    }

    @Override
    public void onClick(View view) {
        // The tag is the value stored in initViews; a null tag ends the click without copying.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        // Only the four identifier copy buttons copy anything, and String.valueOf turns the tag
        // back into its text.
        if (R.id.wa_sdk_btn_get_client_id == view.getId()
                || R.id.wa_sdk_btn_get_imei == view.getId()
                || R.id.wa_sdk_btn_get_android_id == view.getId()
                || R.id.wa_sdk_btn_get_firebase_token == view.getId()) {
            copyToClipboard(String.valueOf(tag));
        }
    }
}
