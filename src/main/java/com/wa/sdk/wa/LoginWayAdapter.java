/*
 * Turns a list of login types into rows that show a localized label for each platform. The label
 * map, filled in the constructor for four platform keys, supplies the row text in getView. It also
 * acts as the filter in addItem, which turns away null types and platforms that have no label.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginWayAdapter extends BaseAdapter {

    private List items = new ArrayList();
    private HashMap platformLabels = new HashMap();
    private Context context;

    public LoginWayAdapter(Context context) {
        this.context = context;
        platformLabels.put("WINGA", context.getString(R.string.wa_sdk_mobile_login));
        platformLabels.put("GUEST", context.getString(R.string.wa_sdk_visitor_login));
        platformLabels.put("WECHAT", context.getString(R.string.wa_sdk_visitor_wx));
        platformLabels.put("QQ", context.getString(R.string.wa_sdk_visitor_qq));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WASdkLoginType getItem(int position) {
        return (WASdkLoginType) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and then reused; the ViewHolder kept in the tag saves repeated
        // view lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wa_sdk_item_cn_login_way, null);
            viewHolder = new ViewHolder();
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_login_way_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WASdkLoginType loginType = getItem(position);
        String label = (String) platformLabels.get(loginType.getPlatform());
        // A missing label gives an empty row, though addItem only accepts platforms found in the
        // map.
        viewHolder.labelView.setText(StringUtil.isEmpty(label) ? "" : label);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Pass false when adding several items and notify once at the end; the same type can be added
     * twice.
     */
    public void addItem(WASdkLoginType loginType, boolean notifyDataSetChanged) {
        if (loginType != null && platformLabels.containsKey(loginType.getPlatform())) {
            items.add(loginType);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    private class ViewHolder {
        TextView labelView;
    }
}
