/*
 * Shows a selectable list of international dialling codes fetched from the client, with a side
 * index bar for jumping between first-letter groups. setRootView picks the display language,
 * initView wires the list and side bar, and initData builds the adapter and then starts the
 * network request. The success path sorts the results, appends them to the shared countryCodes
 * list and rebuilds the side bar letters. Tapping a row posts the chosen code on the default
 * EventBus and closes the screen.
 */
package com.fenlanor.openui.ui.main;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.CountryCode;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountryCodeActivity extends BaseTitleActivity {

    private WaveSideBar sideBar;
    private RecyclerView recyclerView;
    private List<CountryCode> countryCodes;
    private CommonAdapter<CountryCode> adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The comparator reads the language field each time it compares, so its order depends on
     * setRootView having already run.
     */
    private CountryCodeComparator comparator = new CountryCodeComparator();
    /**
     * Set to "zh" only when AppSettings.adsReady is false; otherwise it stays null, which makes
     * both the row text and the sort order use English names.
     */
    private String language;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login_country_code);
        setTitleText(getString(R.string.login_country_code));
        if (!AppSettings.adsReady) {
            language = "zh";
        }
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recy_country);
        sideBar = findViewById(R.id.side_bar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        sideBar.setLazyRespond(true);
    }

    @Override
    public void initData() {
        // This is the same list instance the adapter holds, so later addAll calls plus
        // notifyDataSetChanged are what update the view; assigning a new list would leave the
        // adapter showing the old one.
        countryCodes = new ArrayList<>();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Falls back to position 0 when no item matches, so an unmatched letter jumps to
                // the top; the match is against the lower-cased index letter, so an item matches
                // only when its getFirstPinYin is in lower case.
                int position = 0;
                for (int i = 0; i < countryCodes.size(); i++) {
                    CountryCode item = countryCodes.get(i);
                    if (item.getFirstPinYin().equals(index.toLowerCase())) {
                        position = i;
                        break;
                    }
                }
                scrollToSection(position);
            }
        });
        adapter = new CommonAdapter<CountryCode>(this, R.layout.item_country_code, countryCodes) {
            @Override
            protected void convert(ViewHolder viewHolder, CountryCode countryCode, int position) {
                // A letter header is shown only on the earliest row with that first letter, e.g.
                // for rows A, A, B the B row at position 2 shows "B" and the second A row shows
                // none.
                int viewType = findSectionPosition(countryCode.getFirstPinYin().toUpperCase().charAt(0));
                if (position == viewType) {
                    viewHolder.setVisible(R.id.text_type, true);
                    viewHolder.setText(R.id.text_type, countryCodes.get(position).getFirstPinYin().toUpperCase());
                } else {
                    viewHolder.setVisible(R.id.text_type, false);
                }
                if (TextUtils.equals("zh", language)) {
                    viewHolder.setText(R.id.text_name, countryCode.getZh());
                } else {
                    viewHolder.setText(R.id.text_name, countryCode.getEn());
                }
                viewHolder.setText(R.id.text_code, "+" + countryCode.getCode());
                viewHolder.setOnClickListener(R.id.layout_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result leaves through event code 10011 on the default bus rather
                        // than an activity result, then the screen finishes.
                        EventBus.getDefault().post(new EventBusBean<>(0, 10011, countryCode.getCode()));
                        finish();
                    }
                });
            }

            // Scans every item for each bound row; the char comparison widens to int, and -1 when
            // no item starts with the letter never equals a real position, so no header shows.
            public int findSectionPosition(int section) {
                for (int i = 0; i < getItemCount(); i++) {
                    CountryCode countryCode = countryCodes.get(i);
                    if (countryCode.getFirstPinYin().toUpperCase().charAt(0) == section) {
                        return i;
                    }
                }
                return -1;
            }
        };
        recyclerView.setAdapter(adapter);
        requestCountryCodes();
    }

    private void requestCountryCodes() {
        // The dialog is dismissed on both the success and the error path.
        LoadingDialog.show(CountryCodeActivity.this);
        ZghlMClient.getInstance().getCountryCode(new ZghlStateListener() {
            @Override
            public void onError(int code, String desc) {
                LoadingDialog.dismissInstance();
                showToast(desc);
            }

            @Override
            public void onSuccess(int code, String desc) {

                // On success desc carries the JSON payload that is parsed into CountryCode
                // objects; on error desc is only shown as toast text.
                List<CountryCode> countryCodeList = NetDataFormat.getDataByTArray(desc, CountryCode.class);
                addCountryCodes(countryCodeList);
                LoadingDialog.dismissInstance();
            }
        });
    }
    /**
     * Letters accumulate across calls and are de-duplicated, so the side bar keeps first-seen
     * order over the sorted results.
     */
    List<String> indexLetters = new ArrayList<>();
    private void addCountryCodes(List<CountryCode> countryCodeList) {
        // A null or empty result leaves both the list and the side bar unchanged.
        if (countryCodeList != null && countryCodeList.size() > 0) {
            // Each batch is sorted before it is appended, so only the rows from one call are
            // guaranteed to be in comparator order among themselves.
            Collections.sort(countryCodeList, comparator);
            countryCodes.addAll(countryCodeList);
            adapter.notifyDataSetChanged();
            for (int i = 0; i < countryCodeList.size(); i++) {
                CountryCode item = countryCodeList.get(i);
                String firstLetter = item.getFirstPinYin().toUpperCase();
                if (indexLetters.contains(firstLetter))
                    continue;
                indexLetters.add(firstLetter);
            }
            String[] indexItems = new String[indexLetters.size()];
            indexLetters.toArray(indexItems);
            sideBar.setIndexItems(indexItems);
        }
    }

    /**
     * section is an adapter position. At or above the first visible row, scrollToPosition brings
     * it to the top; inside the visible range, its child view is found by offset and scrolled by
     * its top, e.g. first visible 10 and section 13 use child 3; below the last visible row,
     * scrollToPosition only scrolls until it is visible.
     */
    private void scrollToSection(int section) {
        // 第一个可见位置
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (section <= firstVisibleItem) {
            recyclerView.scrollToPosition(section);
        } else if (section <= lastVisibleItem) {
            int top = recyclerView.getChildAt(section - firstVisibleItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(section);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false reports the key as not consumed for every key code, including back after
        // finish is called.
        return false;
    }

    /**
     * 国际电话区号列表排序
     */
    public class CountryCodeComparator implements Comparator<CountryCode> {
        @Override
        public int compare(CountryCode o1, CountryCode o2) {
            // Chinese mode orders by full pinyin, any other language by English name;
            // String.compareTo makes both orders case-sensitive by UTF-16 code unit.
            if (TextUtils.equals("zh", language)) {
                return o1.getPinyin().compareTo(o2.getPinyin());
            } else {
                return o1.getEn().compareTo(o2.getEn());
            }
        }
    }
}
