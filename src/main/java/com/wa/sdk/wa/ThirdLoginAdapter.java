/*
 * A RecyclerView adapter that shows one row per login type. Rows are appended with addItem, which
 * skips null and does not notify the RecyclerView. bindItem passes the single click listener set
 * by setClickListener to each holder. A row for GUEST, FACEBOOK or GOOGLE shows its bundled icon
 * at once. Any other platform shows a spinner while its logo URL loads and falls back to the
 * channel's display name if loading fails.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginAdapter extends RecyclerView.Adapter {
    private final List loginTypes = new ArrayList();
    private OnLoginTypeClickListener clickListener;

    public interface OnLoginTypeClickListener {
        void onLoginTypeClick(WASdkLoginType loginType);
    }

    public static class ThirdLoginViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final ProgressBar progressBar;

        public ThirdLoginViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.wa_sdk_iv_icon);
            nameView = itemView.findViewById(R.id.wa_sdk_tv_name);
            progressBar = itemView.findViewById(R.id.wa_sdk_pb_progress);
        }

        /**
         * Returns 0 for any platform without a bundled icon; a switch on a String requires
         * platform to be non-null.
         */
        private int getLogoResId(String platform) {
            switch (platform) {
                case "GUEST":
                    return R.drawable.ic_login_guest;
                case "FACEBOOK":
                    return R.drawable.ic_login_facebook;
                case "GOOGLE":
                    return R.drawable.ic_login_google;
                default:
                    return 0;
            }
        }

        public void bind(WASdkLoginType loginType, OnLoginTypeClickListener listener) {
            final Context context = this.itemView.getContext();
            final String platform = loginType.getPlatform();
            final String logoUrl = loginType.getLogoUrl();
            int defaultIconId = getLogoResId(platform);
            final boolean showLogo = defaultIconId != 0;
            // With no bundled icon, the icon and name stay INVISIBLE, keeping their space, while
            // the spinner shows until the load callback runs.
            if (showLogo) {
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }

            // Always set, so the name is ready if the image load fails.
            nameView.setText(WASdkProperties.getInstance().getChannelDisplayName(platform));

            ImageUtils.ImageLoadCallback imageLoadCallback = new ImageUtils.ImageLoadCallback() {
                @Override
                public void success() {
                    iconView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                }

                @Override
                public void fail(Exception e) {
                    // A known platform keeps its bundled icon on failure; otherwise only the
                    // channel name is shown.
                    if (showLogo) {
                        iconView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                    } else {
                        iconView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }
            };
            if (showLogo) {
                // For a known platform the bundled drawable is passed to the loader with the URL;
                // other platforms load the URL alone.
                ImageUtils.loadImage(context, logoUrl, defaultIconId, iconView, imageLoadCallback);
            } else {
                ImageUtils.loadImage(context, logoUrl, iconView, imageLoadCallback);
            }

            Drawable background = itemView.getResources().getDrawable(R.drawable.wa_sdk_ripple_login_dialog_btn);
            itemView.setBackground(background);
            itemView.setOnClickListener(new View.OnClickListener() {
                // Each bind creates a new listener, so this time resets whenever the row is bound
                // again.
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // ignore repeated clicks within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        return;
                    // Uses elapsedRealtime, which is not affected by wall-clock changes: a click
                    // at 10,000 ms blocks one at 10,600 ms but accepts one at 11,000 ms, since the
                    // difference is not below 1000.
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.onLoginTypeClick(loginType);
                }
            });
        }
    }

    @Override
    public ThirdLoginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wa_sdk_item_third_login_rect, parent, false);
        return new ThirdLoginViewHolder(view);
    }

    public void setClickListener(OnLoginTypeClickListener listener) {
        this.clickListener = listener;
    }

    public void bindItem(ThirdLoginViewHolder holder, int position) {
        holder.bind((WASdkLoginType) loginTypes.get(position), clickListener);
    }

    /**
     * 添加一个item
     */
    public void addItem(WASdkLoginType loginType) {
        // A null login type is dropped, so the row count is the number of non-null items added.
        if (loginType == null)
            return;
        loginTypes.add(loginType);
    }

    public boolean isEmpty() {
        return loginTypes.isEmpty();
    }

    @Override
    public int getItemCount() {
        return loginTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ThirdLoginViewHolder) viewHolder, i);
    }
}
