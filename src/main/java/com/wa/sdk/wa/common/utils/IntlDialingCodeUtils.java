/*
 * Builds the list of countries with dialing codes. Every entry is read from a bundled JSON asset.
 * The user's own country, then the countries in the online mobile-country setting, are moved to
 * the front, each filled with the name and code from its matching asset entry. getFlagResId finds
 * a flag drawable by a name built from the ISO code.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.DialingCodeBean;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntlDialingCodeUtils {

    public static int getFlagResId(Context context, String iso2){
        // Turns "US" into "wa_flag_us" and looks it up among drawables; a null iso2 throws here.
        String resourceName = "wa_flag_" + iso2.toLowerCase();
        return WAUtil.getIdentifier(context, resourceName, "drawable");
    }

    public static List<DialingCodeBean> initDialingCodeData(Context context){
        List<DialingCodeBean> allDialingCodeList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            String dataJson = WAUtil.loadDataFromAsset(context, "data/IntlDialingCode.json");
            jsonArray = new JSONArray(dataJson);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String countryName = jsonObject.optString("name");
                String iso2 = jsonObject.optString("iso2");
                String dialCode = jsonObject.optString("dialCode");
                allDialingCodeList.add(new DialingCodeBean(countryName,iso2,dialCode));
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LogTags.TAG, "国家区号JSON解析异常：" + e.getMessage());
            // On a missing or malformed asset this returns only the entries parsed before the
            // error, without moving any country forward.
            return allDialingCodeList;
        }

        String userCountry = WAUtil.getUserCountry(context);
        String[] countries;
        String confMobileCountry = WASdkOnlineParameter.getInstance().getClientParameter().getMobileCountry();
        if (TextUtils.isEmpty(confMobileCountry)) {
            countries = new String[]{};
        } else {
            // The setting is a comma-separated list such as "TW,HK"; items are not trimmed.
            countries = confMobileCountry.split(",");
        }
        LogUtil.v(LogTags.TAG, "用户国家：" + userCountry + ",后台配置：" + confMobileCountry);
        List<DialingCodeBean> dialingCodeList = new ArrayList<>();
        if (!TextUtils.isEmpty(userCountry)) {
            dialingCodeList.add(new DialingCodeBean("", userCountry, ""));
        }
        if (countries.length > 0) {
            for (String country : countries) {
                // Skips a configured country equal to the user's so it is not listed twice; this
                // test is case-sensitive.
                if (!country.equals(userCountry)) {
                    dialingCodeList.add(new DialingCodeBean("", country, ""));
                }
            }
        }

        List<DialingCodeBean> preDialingCodeList = new ArrayList<>();
        boolean tag;
        for (DialingCodeBean allDialingCode : allDialingCodeList) {
            tag = false;
            for (int j = 0; j < dialingCodeList.size(); j++) {
                DialingCodeBean dialingCode = dialingCodeList.get(j);
                // Only the preferred code is lowercased, so asset iso2 values must be lowercase to
                // match, e.g. asset "us" matches "US". A matched asset entry fills the preferred
                // one and is left out of the rest, so it appears only once.
                if (allDialingCode.getIso2().equals(dialingCode.getIso2().toLowerCase())) {
                    dialingCode.setDialCode(allDialingCode.getDialCode());
                    dialingCode.setName(allDialingCode.getName());
                    tag = true;
                    break;
                }
            }
            if (!tag) {
                preDialingCodeList.add(allDialingCode);
            }

        }
        List<DialingCodeBean> dialingCodeRemoveList = new ArrayList<>();
        for (DialingCodeBean dialingCode : dialingCodeList) {
            // Preferred countries that matched no asset entry still have an empty dial code and
            // are dropped.
            if (TextUtils.isEmpty(dialingCode.getDialCode())) {
                dialingCodeRemoveList.add(dialingCode);
            }
        }
        dialingCodeList.removeAll(dialingCodeRemoveList);
        // Result: matched preferred countries first in their order, then all other asset entries
        // in asset order.
        preDialingCodeList.addAll(0, dialingCodeList);
        return preDialingCodeList;
    }


}
