/*
 * Shows the locally stored search history, lets the user type a keyword or reuse a past one, and
 * opens ResultShopListActivity with it. The history list is loaded from the SearchHistoryManager
 * singleton in initData and given to the adapter; onResume refills that same list object and
 * notifies the adapter. A search from the edit box rejects an empty keyword and a missing network,
 * saves keywords not yet listed, clears the box and opens the results. Tapping a list row opens
 * the results directly, while the adapter's own item callback only copies the keyword into the
 * edit box.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.widget.MListView;

import java.util.List;

import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchHistoryManager;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 本地搜索历史搜索
 */
public class SearchListForLocalHistoryActivity extends ActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context context;
    private EditText keywordEdit;
    private Button searchButton;

    private MListView historyListView;
    private TextView clearHistoryText;
    private List<String> historyList;
    private LinearLayout clearHistoryLayout;

    private SearchHistoryAdapter historyAdapter;
    private SearchHistoryManager historyStore;
    /**
     * Only written in openResultList, where it is set to 32 just before being put into the intent.
     */
    private int updateState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("SearchListForLoacHistoryActivity", "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.find_search_list_history);

        // Order matters: initViews attaches historyAdapter, which initData creates, and
        // bindListeners needs the views that initViews looks up.
        initData();
        initViews();
        bindListeners();

    }

    private void initData() {
        this.context = this;
        this.historyStore = SearchHistoryManager.getInstance();
        // refreshHistory later clears and refills this same list object rather than replacing it.
        this.historyList = this.historyStore.getHistory(null);
        this.historyAdapter = new SearchHistoryAdapter(context, historyList);
        
        TitleBarHelper.setTitle(context, getString(R.string.search_list_for_local_history_activity_name));
    }

    private void initViews() {
        this.searchButton = (Button) this.findViewById(R.id.btn_find_search);
        this.keywordEdit = (EditText) this.findViewById(R.id.et_find_search_keyword);
        this.historyListView = (MListView) this.findViewById(R.id.listview_find_search_history);

        this.clearHistoryLayout = (LinearLayout) this.findViewById(R.id.linearlayout_find_search_clear);
        this.clearHistoryText = (TextView) this.findViewById(R.id.tv_find_search_history_clear);
        // The adapter's own click listener is separate from the list view's item listener set in
        // bindListeners, so the two tap handlers behave differently.
        this.historyAdapter.setItemClickListener(historyItemClickListener);
        this.historyListView.setAdapter(this.historyAdapter);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume shows keywords saved before the results screen opened, and
        // shows or hides the clear row to match.
        this.refreshHistory();
        super.onResume();
    }

    private void bindListeners() {
        this.searchButton.setOnClickListener(this);
        this.clearHistoryText.setOnClickListener(this);
        this.historyListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        // The action is keyed by the clicked view's id as a string, with 1000 passed as the second
        // argument; label stays empty for any id not matched below.
        postDedupedMessage(String.valueOf(viewId), 1000, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {

                String label = "";
                switch (viewId) {
                case R.id.btn_find_search:
                    label = getString(R.string.btn_find_search);
                    SearchListForLocalHistoryActivity.this.submitSearch();
                    break;

                case R.id.tv_find_search_history_clear:
                    label = getString(R.string.tv_find_search_history_clear);
                    // Clearing the store and then reloading empties the list and hides the clear
                    // row.
                    SearchListForLocalHistoryActivity.this.historyStore.clearHistory();
                    SearchListForLocalHistoryActivity.this.refreshHistory();

                    break;
                }
                showMessage(context, label);
            }
        });
    }

    private void submitSearch() {
        // Trimmed first, so a keyword of only spaces counts as empty.
        String keyword = this.keywordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showToast(getString(R.string.find_not_seach_content));
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(getString(R.string.network_is_not_available));
            } else {
                // The duplicate check reads the in-memory list as of the last refresh; the saved
                // keyword is not added to that list here and appears only after the next onResume.
                if (!containsHistory(keyword)) {
                    this.historyStore.saveHistory(keyword);
                }
                this.keywordEdit.setText("");

                openResultList(keyword);
            }
        }
    }

    private void refreshHistory() {
        // The null guard covers the case where the manager returned no list in initData.
        if (this.historyList != null) {
            this.historyList.clear();
            this.historyList.addAll(this.historyStore.getHistory(null));
            this.historyAdapter.notifyDataSetChanged();
            // The clear row is hidden when there is nothing to clear.
            if (this.historyList.isEmpty()) {
                this.clearHistoryLayout.setVisibility(View.GONE);
            } else {
                this.clearHistoryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean containsHistory(String keyWord) {
        boolean result = false;
        if (this.historyList != null && !this.historyList.isEmpty()) {
            // Exact, case-sensitive comparison against every entry; a null or empty list yields
            // false.
            for (int i = 0, size = this.historyList.size(); i < size; i++) {
                if (keyWord.equals(this.historyList.get(i))) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The keyword comes from the list view's adapter at the tapped position and is cast to
        // String.
        String keyword = (String) parent.getAdapter().getItem(position);
        if (StringUtils.isEmpty(keyword)) {
            showToast(getString(R.string.find_not_seach_content));
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(getString(R.string.network_is_not_available));
            } else {
                showMessage(context, getString(R.string.listview_find_search_history));

                openResultList(keyword);
            }

        }
    }

    private void openResultList(String keyword) {
        Intent intent = new Intent(context, ResultShopListActivity.class);
        // The value 32 is sent under "KEY_Updata_state", and the same keyword goes under both
        // "KEY_Intent_data" and "KEY_Intent_Extra_Data".
        updateState = 32;
        intent.putExtra("KEY_Updata_state", updateState);
        intent.putExtra("KEY_Intent_data", keyword);
        intent.putExtra("KEY_Intent_Extra_Data", keyword);
        startActivity(intent);       
    }

    /**
     * Only fills the edit box and puts the cursor after the last character; the user must still
     * press search.
     */
    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showMessage(context, getString(R.string.iv_find_search_history));
            String keyword = historyAdapter.getKeyword(position);
            if (!StringUtils.isEmpty(keyword)) {
                keywordEdit.setText(keyword);
                int len = keyword.length();
                keywordEdit.setSelection(len);
            }
        }

    };

    @Override
    public void onBackPressed() {
        showMessage(context, getString(R.string.title_with_back_title_btn_left_search));
        super.onBackPressed();
    }
}
