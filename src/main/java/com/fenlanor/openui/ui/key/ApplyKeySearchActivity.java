/*
 * Lets the user search communities by keyword, shows the matches in a paged list, and opens
 * ApplyKeyBuildingActivity for the chosen one. initView binds the views and initData uses them, so
 * initView must run first. search() resets keyword and page, then showResults replaces the list.
 * The load-more footer calls loadMore, and appendResults adds later pages to the same list. Rows
 * whose open_key_apply is "0" cannot be opened and offer a call instead. The screen closes when an
 * EventBus event with code 10005 arrives, which ApplyKeySuccessActivity posts.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.CommunityInfo;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.SearchAreaInfo;
import com.fenlanor.openui.beans.SelectedInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.CallUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeySearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sets whether more pages can be loaded: a first page with at least this many items turns
     * load-more on, and a shorter page turns it off. For example, 20 items enables the footer and
     * 19 disables it.
     */
    private final static int PAGE_SIZE = 20;
    private ImageView backView;
    private EditText searchEdit;
    private ImageView clearView;
    private TextView searchButton;
    private RecyclerView recyclerView;
    private LinearLayout doneView;
    private SmartRefreshLayout refreshLayout;

    private CommonAdapter<SearchAreaInfo.DataSearchItem> adapter;
    private List<SearchAreaInfo.DataSearchItem> searchResults;
    /**
     * Holds the last query sent. A repeat search with it is rejected, and loadMore reuses it. It
     * is set back to null when a search fails or when the text is edited, so the same text can be
     * searched again.
     */
    private String keyword;
    /**
     * Holds the last page that loaded. search() sets it to 1, and only appendResults raises it,
     * and only when a page comes back with items.
     */
    private int page = 1;

    @Override
    public void initData() {
        // This list is the adapter's backing list. The rest of the class changes it in place and
        // calls notifyDataSetChanged, and never assigns it again.
        searchResults = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<SearchAreaInfo.DataSearchItem>(this,
                R.layout.item_search,
                searchResults) {
            @Override
            protected void convert(ViewHolder holder,
                                   SearchAreaInfo.DataSearchItem item, int position) {
                TextView btnName = holder.getView(R.id.text_name);
                btnName.setText(item.getProject_name());
                holder.setText(R.id.text_text, item.getProject_name_path());
                TextView btnContact = holder.getView(R.id.text_contact);
                TextView textNoOpen = holder.getView(R.id.text_no_open);
                // 判断状态，为0时不可申请，只能联系物业；否则可进入下一步选择
                if (TextUtils.equals(item.getOpen_key_apply(), "0")) {
                    btnName.setTextColor(getResources().getColor(R.color.black_999));
                    textNoOpen.setVisibility(View.VISIBLE);
                    btnContact.setVisibility(View.VISIBLE);
                    btnContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Rows are recycled, so the row click must be cleared here. Otherwise a holder
                    // that earlier showed an open community would still start the next step.
                    holder.setOnClickListener(R.id.layout_property, null);

                    // 联系物业
                    btnContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallUtil.callPhone(item.getProject_manager_phone());
                        }
                    });
                } else {
                    // This branch resets the colour and hides the "not open" and contact views,
                    // because a recycled row may have shown them for a closed community.
                    btnName.setTextColor(getResources().getColor(R.color.black_333));
                    textNoOpen.setVisibility(View.GONE);
                    btnContact.setVisibility(View.GONE);
                    holder.setOnClickListener(R.id.layout_property, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the uid, name and path into a CommunityInfo and adds the
                            // manager phone. Everything goes to the building step in one
                            // SelectedInfo under the "selectedInfo" extra.
                            CommunityInfo communityInfo = new CommunityInfo();
                            communityInfo.setUid(item.getUid());
                            communityInfo.setProject_name_path(item.getProject_name_path());
                            communityInfo.setProject_name(item.getProject_name());
                            SelectedInfo selectedInfo = new SelectedInfo();
                            selectedInfo.setCommunityInfo(communityInfo);
                            selectedInfo.setPhone(item.getProject_manager_phone());
                            Intent intent = new Intent(ApplyKeySearchActivity.this
                                    , ApplyKeyBuildingActivity.class);
                            intent.putExtra("selectedInfo", selectedInfo);
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        // Pull-to-refresh is off. A new first page comes only from search(), and the footer is
        // used only for loading more.
        refreshLayout.setEnableRefresh(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setHeaderHeight(60.f);
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.apply_key_search_xrecy);
        backView = findViewById(R.id.search_back_iv);
        searchEdit = findViewById(R.id.search_edit);
        clearView = findViewById(R.id.search_del_input_text);
        searchButton = findViewById(R.id.search_button);
        doneView = findViewById(R.id.search_done_view);

        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        // The keyboard's search action runs the same search() as the button. Returning true
        // consumes only that action, and other actions fall through.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Asks for page+1 but does not advance page here. appendResults advances it only when
        // items arrive, so after a failure the next load-more asks for the same page again.
        int pageNum = page + 1;
        ZghlMClient.getInstance().searchCommunity(keyword, pageNum, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e("onFail");
                // Finishing the load is needed in both callbacks or the footer keeps spinning.
                // After an error, load-more stays enabled so the user can try again.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(int code, String data) {
                SearchAreaInfo searchAreaInfo = NetDataFormat.getDataByT(SearchAreaInfo.class, data);
                refreshLayout.finishLoadMore();
                appendResults(searchAreaInfo);
            }
        });
    }

    /**
     * 追加显示
     */
    private void appendResults(SearchAreaInfo searchAreaInfo) {
        List<SearchAreaInfo.DataSearchItem> dataSearchItems = searchAreaInfo.getData();
        // An empty or null page counts as the end of the results, so load-more is turned off and
        // page stays unchanged. For example, if page is 2 and page 3 comes back empty, page stays
        // 2 and the footer stops offering more.
        if (dataSearchItems == null || dataSearchItems.size() == 0) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            if (dataSearchItems != null && dataSearchItems.size() > 0) {
                page++;
                searchResults.addAll(dataSearchItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 从网络请求搜索数据
     */
    private void search() {
        // Reads the text as typed, with no trimming. Empty text only shows a toast, and no request
        // is made.
        String text = searchEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, getStringByID(R.string.please_input_keyword), Toast.LENGTH_SHORT).show();
            return;
        }

        // keyword is cleared on failure and on edits, so this check only blocks re-sending the
        // query whose results are already on screen.
        if (text.equals(keyword)) {
            Toast.makeText(mContext, getStringByID(R.string.please_input_new_keyword), Toast.LENGTH_SHORT).show();
            return;
        }

        keyword = text;
        // A new search always starts again from page 1. The old results stay on screen until
        // showResults replaces them.
        page = 1;
        LoadingDialog.showWithMessage(this, "");
        ZghlMClient.getInstance().searchCommunity(keyword, page, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e("onFail");
                LoadingDialog.dismissInstance();
                // After a failure, keyword is cleared so the same text can be retried. The
                // empty-state view is shown, but the list is left as it was.
                keyword = null;
                doneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int code, String data) {

                SearchAreaInfo searchAreaInfo = NetDataFormat.getDataByT(SearchAreaInfo.class, data);
                LoadingDialog.dismissInstance();
                showResults(searchAreaInfo);
            }
        });
    }

    /**
     * 显示结果
     */
    protected void showResults(SearchAreaInfo searchAreaInfo) {
        // Load-more is turned on only when the first page is full. A short page means there is
        // nothing more to fetch, so the footer is turned off.
        List<SearchAreaInfo.DataSearchItem> dataSearchItems = searchAreaInfo.getData();
        if (dataSearchItems != null && dataSearchItems.size() >= PAGE_SIZE) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }

        // The empty-state view appears only when nothing matched, including a null data list.
        if (dataSearchItems == null || dataSearchItems.size() == 0) {
            doneView.setVisibility(View.VISIBLE);
        } else {
            doneView.setVisibility(View.GONE);
        }

        // The list is cleared and refilled in place, so the adapter, which holds this same list,
        // sees the new results.
        searchResults.clear();
        if (dataSearchItems != null) {
            searchResults.addAll(dataSearchItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views, and the action depends on which view id was
        // clicked.
        int id = v.getId();
        if (id == R.id.search_del_input_text) {
            searchEdit.setText("");
        } else if (id == R.id.search_button) {
            search();
        } else if (id == R.id.search_back_iv) {
            finish();
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_apply_key_search);
        setTitle(getString(R.string.apply_key_record));
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {
        // 申请钥匙成功后关闭
        if (bus.getCode() == 10005) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 搜索文本框监听器
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Clears the shown results and the keyword only when the new text is non-empty,
            // differs from the last query, and results are showing. For example, with keyword
            // "park", typing "parks" empties the list, while deleting all the text leaves the old
            // results.
            if (!TextUtils.isEmpty(text)
                    && !text.equals(keyword) && searchResults.size() != 0) {
                keyword = null;
                searchResults.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
