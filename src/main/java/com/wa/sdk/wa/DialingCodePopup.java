/*
 * Shows a popup list of international dialing codes with a search box. The constructor copies the
 * given codes and sets up the views, then builds the adapter and shows every code. Typing is
 * debounced through a main-looper Handler. filterCodes then rebuilds filteredCodes, and updateList
 * copies it into the adapter and switches between the list and the empty view. Tapping a row
 * passes through the adapter's item listener to onCountrySelected, which reports the code and its
 * flag resource to the listener, if one is set, and dismisses the popup.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DialingCodePopup extends PopupWindow {
    private RecyclerView recyclerView;
    private View emptyView;
    private CountryListAdapter adapter;
    /**
     * A raw list of DialingCodeBean, cast when read; it is filled once in the constructor and
     * never filtered in place.
     */
    private final ArrayList allCodes = new ArrayList();
    /**
     * Reused for every search; updateList copies it into the adapter's own list.
     */
    private final ArrayList filteredCodes = new ArrayList();
    private OnDialingCodeSelectedListener listener;
    private final TextWatcher searchWatcher = new TextWatcher() {
        // The message object carries the query text, and filtering runs on the main thread, where
        // it may touch views.
        private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                filterCodes((String) msg.obj);
                return true;
            }
        });

        // debounce: filter only after one second without further input
        private void scheduleSearch(Editable s) {
            // Cancelling the pending message restarts the delay: if "4" is typed and then "44" 300
            // ms later, only "44" is filtered, one second after the last key.
            handler.removeMessages(100);

            Message message = new Message();
            message.what = 100;
            // Stores a String copy, because the Editable keeps changing while the message waits.
            message.obj = s.toString();
            handler.sendMessageDelayed(message, 1000);
        }

        private void filterCodes(String searchText) {
            filteredCodes.clear();
            // An empty query restores the full list.
            if (TextUtils.isEmpty(searchText)) {
                filteredCodes.addAll(allCodes);
            } else {
                // Matches an optional '+' and then 1 to 5 digits, so "44" and "+44" both match
                // "+44", and "44" also matches any code such as "+1441" that contains those
                // digits.
                boolean digitSearch = Pattern.matches("^[+]?\\d{1,5}$", searchText);
                // Only two letters, all lower-case or all upper-case, count; "GB" becomes "gb"
                // before matching iso2, while "Gb" falls through to the name search. A two-letter
                // query is matched only against iso2, never against names.
                boolean isoSearch = Pattern.matches("^[a-z]{2}$|^[A-Z]{2}$", searchText);
                for (int i = 0; i < allCodes.size(); i++) {
                    DialingCodeBean code = (DialingCodeBean) allCodes.get(i);
                    String name = code.getName();
                    String iso2 = code.getIso2();
                    // The "+" prefix lets queries both with and without a leading plus match as
                    // substrings.
                    String number = "+" + code.getDialCode();
                    boolean target;
                    if (digitSearch) {
                        target = number.contains(searchText);
                    } else if (isoSearch) {
                        target = iso2.contains(searchText.toLowerCase());
                    } else {
                        // For a name search, both the name and the query are lower-cased, so
                        // the match ignores case.
                        target = name.toLowerCase().contains(searchText.toLowerCase());
                    }
                    if (target) {
                        filteredCodes.add(code);
                    }
                }
            }
            updateList(filteredCodes);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            scheduleSearch(s);
        }
    };

    /**
     * Its countries list is filled directly by the outer updateList, which then calls
     * notifyDataSetChanged.
     */
    private static class CountryListAdapter extends RecyclerView.Adapter {
        private final List countries = new ArrayList();
        private OnCountryClickListener itemListener;

        public interface OnCountryClickListener {
            void onCountryClick(DialingCodeBean code);
        }

        public CountryListAdapter() {
        }

        public void setItemListener(OnCountryClickListener itemListener) {
            this.itemListener = itemListener;
        }

        private static class CountryViewHolder extends RecyclerView.ViewHolder {
            private ImageView flagView;
            private TextView nameView;
            private TextView numberView;

            public CountryViewHolder(View itemView) {
                super(itemView);
                flagView = itemView.findViewById(R.id.wa_iv_flag);
                nameView = itemView.findViewById(R.id.wa_tv_name);
                numberView = itemView.findViewById(R.id.wa_tv_number);
            }

            /**
             * The clicked view is passed in but not used; only the code is reported.
             */
            private static void notifyClick(OnCountryClickListener listener, final DialingCodeBean code, View view) {
                listener.onCountryClick(code);
            }

            public void bind(final DialingCodeBean code, final OnCountryClickListener itemListener) {
                Context context = this.itemView.getContext();
                String name = code.getName();
                String iso2 = code.getIso2();
                String number = "+" + code.getDialCode();
                flagView.setImageResource(IntlDialingCodeUtils.getFlagResId(context, iso2));
                nameView.setText(name);
                numberView.setText(number);
                // Each bind replaces the row's click listener, so a recycled holder reports the
                // code it now shows.
                this.itemView.setOnClickListener(view -> notifyClick(itemListener, code, view));
            }
        }

        public void bindItem(CountryViewHolder holder, int position) {
            holder.bind((DialingCodeBean) countries.get(position), itemListener);
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wa_sdk_item_country_number, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CountryViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }
    }

    public interface OnDialingCodeSelectedListener {
        void onDialingCodeSelected(DialingCodeBean code, int flagResId);
    }

    /**
     * initView must run before initRecycler, because initRecycler reads the content view and
     * recyclerView that initView sets.
     */
    public DialingCodePopup(Context context, List allCodes, int minWidth) {
        super(context);
        this.allCodes.addAll(allCodes);

        initView(context, minWidth);
        initRecycler();
    }

    /**
     * Returns 5 dp in pixels from the system display density, rounded to nearest: at density 2.75,
     * 5 × 2.75 + 0.5 = 14.25, which gives 14 px.
     */
    private int dpToPx() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (5 * density + 0.5f);
        return px;
    }

    private void initView(Context context, int minWidth) {
        View contentView = View.inflate(context, R.layout.wa_sdk_popup_country_number, null);
        setContentView(contentView);
        LogUtil.w(LogTags.TAG, "WAIntlDialingCodePopup: widthInParent:" + minWidth);
        // The popup is 5 dp wider than minWidth; -2 is WRAP_CONTENT, and focusable lets the search
        // box take keyboard input.
        setWidth(minWidth + dpToPx());
        setHeight(-2);
        setFocusable(true);
        EditText searchTextView = contentView.findViewById(R.id.wa_edt_search);
        searchTextView.addTextChangedListener(searchWatcher);

        recyclerView = contentView.findViewById(R.id.wa_recv_country_number);
        emptyView = contentView.findViewById(R.id.wa_tv_empty_data);
    }

    private void onCountrySelected(Context context, DialingCodeBean code) {
        LogUtil.d(LogTags.TAG, "选择国家：" + code.getName() + "，简码：" + code.getIso2() + "，区号：" + code.getDialCode());
        if (listener != null) {
            int flagResId = IntlDialingCodeUtils.getFlagResId(context, code.getIso2());
            listener.onDialingCodeSelected(code, flagResId);
        }
        // Dismisses the popup even when no listener is set.
        dismiss();
    }

    /**
     * Copies the rows into the adapter, then shows the empty-data view instead of the list when
     * there are no rows.
     */
    private void updateList(ArrayList coutries) {
        adapter.countries.clear();
        adapter.countries.addAll(coutries);
        adapter.notifyDataSetChanged();
        if (coutries.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecycler() {
        // Takes its context from the content view set in initView.
        Context context = this.getContentView().getContext();
        adapter = new CountryListAdapter();
        adapter.setItemListener(new CountryListAdapter.OnCountryClickListener() {
            @Override
            public void onCountryClick(DialingCodeBean code) {
                onCountrySelected(context, code);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        filteredCodes.addAll(allCodes);
        updateList(filteredCodes);
    }

    /**
     * contentRoot must be an ancestor of targetView, or offsetDescendantRectToMyCoords throws. If
     * the target sits at left 48 and top 300 in contentRoot and 5 dp is 14 px, then xOffset is -48
     * - 7 = -55 and yOffset is 300 for showAsDropDown.
     */
    public void showAnchoredTo(View targetView, ViewGroup contentRoot) {
        Rect rect = new Rect();
        targetView.getDrawingRect(rect);
        contentRoot.offsetDescendantRectToMyCoords(targetView, rect);
        int anchorTop = rect.top;
        int xOffset = -rect.left - dpToPx() / 2;
        int yOffset = anchorTop;
        super.showAsDropDown(targetView, xOffset, yOffset);
    }

    public void setListener(OnDialingCodeSelectedListener listener) {
        this.listener = listener;
    }
}
