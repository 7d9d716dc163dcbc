/*
 * Loads the city list from the region-city URL and sorts it by first pinyin letter. Row 0 also
 * holds the current city and a three-column hot-city grid. A letter side bar scrolls to the first
 * city with that letter. The search box filters the loaded cities into a second list that replaces
 * the main one while text is present. Every pick in the main list, the search list or the hot grid
 * posts EventBus code 12002 with the chosen CityBean and closes the screen.
 */
package com.fenlanor.openui.ui.key;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.common.ApiUrls;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.CityBean;
import com.fenlanor.openui.beans.CityList;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PinyinHelper;
import com.fenlanor.openui.views.WaveSideBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityListActivity extends BaseTitleActivity {
    /**
     * Kept as a field because scrollToIndex needs its first and last visible positions.
     */
    private LinearLayoutManager layoutManager;
    private RecyclerView cityRecycler;
    private RecyclerView searchRecycler;
    private WaveSideBar sideBar;
    private CommonAdapter<CityBean> cityAdapter;
    private CommonAdapter<CityBean> searchAdapter;
    private EditText searchEdit;
    private ImageView clearView;
    /**
     * This is the backing list for cityAdapter. It is created in initData and filled only when
     * handleCityList runs after the network reply.
     */
    private List<CityBean> cities;
    /**
     * This is the backing list for the search adapter. It is rebuilt on every text change.
     */
    private List<CityBean> searchCities = new ArrayList<CityBean>();
    private List<CityBean> hotCities = new ArrayList<>();
    /**
     * Read from the "defCity" extra in setRootView. Row 0 shows its region name, so the row needs
     * this extra to be present.
     */
    private CityBean defaultCity;

    @Override
    public void initData() {
        cities = new ArrayList<>();
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // Defaults to 0 when no city has the chosen letter. Picking "#", which stands for
                // digit initials, never matches a letter, so it scrolls to the top row.
                int position = 0;
                for (int i = 0; i < cities.size(); i++) {
                    //存在时，查找第一个index开头的字符，将position置为对应的位置
                    if (cities.get(i).getFirstPinYin().equals(index.toLowerCase())) {
                        position = i;
                        break;
                    }
                }
                scrollToIndex(position);
            }
        });
        setupCityAdapter();
        setupSearchAdapter();
        loadCities();
    }

    @Override
    public void initView() {
        cityRecycler = findViewById(R.id.recy_citys);
        sideBar = findViewById(R.id.side_bar);
        layoutManager = new LinearLayoutManager(this);
        cityRecycler.setLayoutManager(layoutManager);
        searchEdit = findViewById(R.id.search_edit);
        clearView = findViewById(R.id.search_del_input_text);
        searchRecycler = findViewById(R.id.recy_citys_search);
        clearView.setOnClickListener(v -> searchEdit.setText(""));
        sideBar.setLazyRespond(true);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps cities whose region name contains the typed text, with a case-sensitive
                // substring test. The lists are switched only when cities have loaded. Clearing
                // the text always brings back the main list and side bar.
                String keyWord = s.toString();
                searchCities.clear();
                if (!TextUtils.isEmpty(keyWord)) {
                    int size = cities.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            CityBean cityBean = cities.get(i);
                            if (cityBean.getRegion_name().contains(keyWord)) {
                                searchCities.add(cityBean);
                            }
                        }
                        // INVISIBLE keeps the main list's layout space, while the search list
                        // takes the screen.
                        cityRecycler.setVisibility(View.INVISIBLE);
                        sideBar.setVisibility(View.INVISIBLE);
                        searchRecycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchRecycler.setVisibility(View.GONE);
                    cityRecycler.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                }
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_key_city_list);
        setTitleText(getString(R.string.choose_area));
        defaultCity = getIntent().getParcelableExtra("defCity");

    }

    private CommonAdapter<CityBean> cityAdapter() {
        cityAdapter = new CommonAdapter<CityBean>(this, R.layout.item_city_list, cities) {
            @Override
            protected void convert(ViewHolder holder, CityBean cityBean, final int position) {
                // Row 0 also carries the header. The current-city box is one third of the screen
                // width minus four dp18 margins, to match a grid cell. For example, with a 1080 px
                // screen and dp18 at 54 px: (1080 - 216) / 3 = 288 px.
                if (position == 0) {
                    holder.setVisible(R.id.layout_head, true);
                    // Each bind of row 0 builds a new hot-city adapter from hotCities.
                    setupHotCities((RecyclerView) holder.getView(R.id.recy_hot_citys));
                    int screenWidth = (int) (DensityUtil.getScreenWidth() - getResources().getDimension(R.dimen.dp18) * 4);
                    View checkCity = holder.getView(R.id.tv_check_city);
                    ViewGroup.LayoutParams layoutParams = checkCity.getLayoutParams();
                    layoutParams.width = screenWidth / 3;
                    checkCity.setLayoutParams(layoutParams);
                    holder.setText(R.id.tv_check_city, defaultCity.getRegion_name());
                } else {
                    holder.setVisible(R.id.layout_head, false);
                }

                // A letter header is shown only on the first city with each initial, because
                // positionOfLetter scans from the top. For example, with initials a, a, b, headers
                // show at positions 0 and 2.
                if (position == this.positionOfLetter(cityBean.getFirstPinYin().toUpperCase().charAt(0))) {
                    holder.setVisible(R.id.text_type, true);
                    holder.setText(R.id.text_type, cities.get(position).getFirstPinYin().toUpperCase());
                } else {
                    holder.setVisible(R.id.text_type, false);
                }
                holder.setText(R.id.text_name, cityBean.getRegion_name());
                // Blanked on every bind because rows are recycled.
                holder.setText(R.id.text_code, "");
                holder.setOnClickListener(R.id.layout_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选中城市
                        EventBus.getDefault().post(new EventBusBean<CityBean>(0, 12002, cityBean));
                        CityListActivity.this.finish();
                    }
                });
            }

            // Returns the first index whose uppercased initial equals letter, or -1. A bound row
            // always matches itself, so that row never gets -1.
            public int positionOfLetter(int letter) {
                for (int i = 0; i < this.getItemCount(); i++)
                    if (cities.get(i).getFirstPinYin().toUpperCase().charAt(0) == letter) return i;
                return -1;
            }
        };

        return cityAdapter;
    }

    private CommonAdapter<CityBean> searchAdapter() {
        // Search rows never show the header or the letter label, since the results are not
        // grouped.
        return new CommonAdapter<CityBean>(this, R.layout.item_city_list, searchCities) {
            @Override
            protected void convert(ViewHolder holder, CityBean cityBean, int position) {
                holder.setVisible(R.id.layout_head, false);
                holder.setVisible(R.id.text_type, false);
                holder.setText(R.id.text_name, cityBean.getRegion_name());
                holder.setText(R.id.text_code, "");
                holder.setOnClickListener(R.id.layout_country, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选中城市
                        EventBus.getDefault().post(new EventBusBean<CityBean>(0, 12002, cityBean));
                        CityListActivity.this.finish();
                    }
                });
            }
        };
    }

    private void setupCityAdapter() {
        cityAdapter = cityAdapter();
        cityRecycler.setAdapter(cityAdapter);
    }

    private void setupSearchAdapter() {
        // The search list gets its own layout manager here, while the main list's manager is set
        // in initView.
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = searchAdapter();
        searchRecycler.setAdapter(searchAdapter);
    }

    //直接跳转到position项
    private void scrollToIndex(int position) {
        // There are three cases. A target at or above the first visible row is scrolled to the top
        // with scrollToPosition. A visible target is moved to the top by scrolling its view's top
        // offset, and its child index is position - firstItem; for example, first 10 and target 14
        // uses getChildAt(4). A target below the screen is brought into view with
        // scrollToPosition, which scrolls the least needed, so it may land lower than the top.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            cityRecycler.scrollToPosition(position);
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = cityRecycler.getChildAt(position - firstItem).getTop();
            cityRecycler.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            cityRecycler.scrollToPosition(position);
        }
    }

    private void handleCityList(CityList cityList) {
        // A null or empty reply leaves the lists and the side bar unchanged.
        if (cityList == null || cityList.getAll_city() == null || cityList.getAll_city().size() <= 0) {
            return;
        }
        List<CityBean> cityBeans = cityList.getAll_city();
        for (int i = 0; i < cityBeans.size(); i++) {
            cityBeans.get(i).setCityPinyin(PinyinHelper.getPinyin(cityBeans.get(i).getRegion_name()));//给city bean设置拼音字段，之后根据此字段进行排序
        }
        //对城市list根据拼音字段进行排序
        Collections.sort(cityBeans, comparator);
        if (cityList.getHot_city() != null) {
            hotCities.addAll(cityList.getHot_city());
        }

        cities.addAll(cityBeans);
        cityAdapter.notifyDataSetChanged();
        //设置右侧字母栏
        for (int i = 0; i < cities.size(); i++) {
            String word = cities.get(i).getFirstPinYin().toUpperCase();
            if (word.matches("[0-9]")) {
                word = "#";
            }
            if (!indexLetters.contains(word)) {
                indexLetters.add(word);
            }
        }
        if (!TextUtils.equals("#", indexLetters.get(0))) {
            indexLetters.add(0, "#");
        }
        String[] items = new String[indexLetters.size()];
        items = indexLetters.toArray(items);
        sideBar.setIndexItems(items);
    }

    /**
     * These are the side-bar entries. They are filled only in handleCityList.
     */
    List<String> indexLetters = new ArrayList<>();

    /**
     * Sends a GET with no parameters. Both callbacks close the loading dialog. An error shows its
     * message as a toast, and a parsed reply goes to handleCityList.
     */
    private void loadCities() {
        LoadingDialog.showWithMessage(this, "");  //加载对话框
        HashMap<String, String> params = new HashMap<>();
        String url = ApiUrls.getRegionCityUrl();
        ZghlMClient.getInstance().okGoGET(params, url, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.e("onFail");
                LoadingDialog.dismissInstance();
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String result) {
                CityList cityList = NetDataFormat.getDataByT(CityList.class, result);
                LoadingDialog.dismissInstance();
                if (cityList != null) {
                    handleCityList(cityList);
                }
            }
        });
    }

    private void setupHotCities(RecyclerView recyclerView) {
        // Three columns, matching the one-third width given to the current-city box in row 0.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new CommonAdapter<CityBean>(this, R.layout.item_hot_citys, hotCities) {
            @Override
            protected void convert(ViewHolder holder, CityBean cityBean, int position) {
                holder.setText(R.id.tv_city, cityBean.getRegion_name());
                holder.setOnClickListener(R.id.tv_city, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选中城市
                        EventBus.getDefault().post(new EventBusBean<CityBean>(0, 12002, cityBean));
                        CityListActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Compares lowercased first pinyin with String.compareTo, so the order follows character codes
     * and digits come before letters.
     */
    public class PinyinComparator implements Comparator<CityBean> {
        @Override
        public int compare(CityBean o1, CityBean o2) {
            String sortPinyinOne = o1.getFirstPinYin().toLowerCase();
            String sortPinyinTwo = o2.getFirstPinYin().toLowerCase();
            return sortPinyinOne.compareTo(sortPinyinTwo);
        }
    }

    PinyinComparator comparator = new PinyinComparator();
}
