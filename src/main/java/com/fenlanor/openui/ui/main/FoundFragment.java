/*
 * Fragment showing the current project's name with an alarm-state icon and a four-column grid of
 * third-party services loaded from OpenApiClient. getInstance hands out one shared instance, and
 * the static refreshDelay gate decides whether onResume sends a new service request: loadServices
 * sets it non-zero before each request, and only a forced load or getInstance clears it. The
 * response is parsed into ThirdPartBean entries kept in thirdPartServices, the list the grid
 * adapter reads. EventBus events refresh the title and force a reload, and tapping a service posts
 * its URL as a new event.
 */
package com.fenlanor.openui.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseFragment;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.beans.ThirdPartBean;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.wxapi.OpenApiClient;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FoundFragment extends BaseFragment {

    private RelativeLayout titleLayout;
    private TextView projectNameView;
    protected ImageView addButton;

    protected List<MainItemInfo> mainItems = new ArrayList<>();

    protected long lastUpdateTime;
    // 非零表示已请求过服务列表
    protected static int refreshDelay;
    protected CommonAdapter<MainItemInfo> mainItemAdapter;


    private RecyclerView serviceRecycler;

    private CommonAdapter<ThirdPartBean> serviceAdapter;


    private List<ThirdPartBean> thirdPartServices = new ArrayList<>();


    /**
     * Created lazily under the class lock; getInstance also clears refreshDelay on every call, so
     * the next load after it always sends a request.
     */
    private static FoundFragment instance;

    public static final synchronized FoundFragment getInstance() {
        if (instance == null) {
            instance = new FoundFragment();
        }
        refreshDelay = 0;
        return instance;
    }


    /**
     * With isFirst true the gate is cleared first, so a request is always sent; with false, one is
     * sent only while refreshDelay is zero. The callbacks never clear the gate, so repeated
     * onResume calls request at most once until a forced load or getInstance.
     */
    private void loadServices(boolean isFirst) {

        if (isFirst) {
            refreshDelay = 0;
        }
        if (refreshDelay != 0) {
            return ;
        }
        resetRefreshDelay();
        OpenApiClient.getInstance().getFound(new ZghlStateListener() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(int code, String desc) {
                // desc is parsed as a JSON object whose "value" array holds the services; each url
                // gets "?id=" plus the entry's _id appended, e.g. url "a" and _id "7" give
                // "a?id=7".
                JSONObject jsonArray = null;
                try {
                    jsonArray = JSON.parseObject(desc);
                    if (jsonArray == null) {
                        return;
                    }
                    JSONArray jsonArray1 = jsonArray.getJSONArray("value");
                    // Previous services are cleared only when the new array is non-empty, so a
                    // missing or empty array keeps the old list on screen.
                    if (jsonArray1 != null && jsonArray1.size() > 0) {
                        thirdPartServices.clear();
                        for (int i = 0; i < jsonArray1.size(); i++) {
                            ThirdPartBean bean = new ThirdPartBean();
                            JSONObject item = jsonArray1.getJSONObject(i);
                            bean.setService_icon(item.getString("logo"));
                            bean.setService_name(item.getString("name"));
                            bean.setService_url(item.getString("url") + "?id=" + item.getString("_id"));
                            thirdPartServices.add(bean);
                        }
                        serviceAdapter.notifyDataSetChanged();
                    } else {
                        serviceAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse failure is logged and the grid is redrawn with whatever list it
                    // already holds.
                    e.printStackTrace();
                    serviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void resetRefreshDelay() {
        // loadServices checks only whether this value is non-zero.
        refreshDelay = DensityUtil.dp2px(127.0F);
    }

    private void adjustTitlePadding() {
        // The status bar height is looked up by the platform's dimen resource name; when it isn't
        // found the layout's top margin is kept. The cast requires the title's parent to be a
        // LinearLayout.
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
            int statusBarHeight = getResources().getDimensionPixelSize(identifier);
            layoutParams.topMargin = statusBarHeight;
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    private void refreshProjectName() {
        projectNameView.setText(ZghlMClient.getInstance().getDefRoomProjectName());
        // Alarm state "N" shows only the switch icon at the end; any other value, including null,
        // also puts the mute icon at the start.
        if (TextUtils.equals(ZghlMClient.getInstance().getDefRoomAlarmState(), "N")) {
            projectNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_switch_icon, 0);
        } else {
            projectNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mute_icon, 0,
                    R.drawable.home_switch_icon, 0);
        }
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    @Override
    public void initView(View view) {
        titleLayout = view.findViewById(R.id.layout_title);
        projectNameView = view.findViewById(R.id.text_name);
        addButton = view.findViewById(R.id.img_add);
        serviceRecycler = view.findViewById(R.id.recy_third_service);
        adjustTitlePadding();
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void initData() {
        refreshProjectName();
        // The adapter built here is the one onSuccess notifies, so it has to exist before a
        // service response arrives.
        setupServiceList();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // 12001 refreshes the name and forces a reload; 10003 forces a reload and rebuilds the
        // grid only when its data is true; other codes are ignored.
        switch (eventBusBean.getCode()) {
            case 12001: {
                refreshProjectName();
                loadServices(true);
                break;
            }
            case 10003: {
                // For this code the event data must be a Boolean.
                boolean defRoomReady = (boolean) eventBusBean.getData();
                if (!defRoomReady) {
                    return;
                }
                loadServices(true);
                // Builds a new layout manager and adapter over the same thirdPartServices list, so
                // services already loaded stay visible.
                setupServiceList();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so it reloads only if no request was sent since the gate was last cleared.
        loadServices(false);
    }

    protected void setupServiceList() {
        serviceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        serviceRecycler.setHasFixedSize(true);
        // Nested scrolling is turned off so the grid does not scroll on its own inside a scrolling
        // parent.
        serviceRecycler.setNestedScrollingEnabled(false);
        serviceAdapter = new CommonAdapter<ThirdPartBean>(getActivity(), R.layout.item_main_service, thirdPartServices) {
            @Override
            protected void convert(ViewHolder viewHolder, ThirdPartBean bean, int position) {
                viewHolder.setText(R.id.text_name, bean.getService_name());
                ImageView imageView = viewHolder.getView(R.id.img_item);
                // The same default drawable is passed for both image arguments of the logo load.
                GlideImageLoader.loadWithPlaceholder(bean.getService_icon(), R.drawable.disanfang_moren_icon, R.drawable.disanfang_moren_icon, imageView);
                viewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty URL makes the tap do nothing; otherwise the URL is
                        // posted with event code 10015.
                        if (!TextUtils.isEmpty(bean.getService_url())) {
                            EventBus.getDefault().post(new EventBusBean<>(0, 10015, bean.getService_url()));
                        }
                    }
                });
            }
        };
        serviceRecycler.setAdapter(serviceAdapter);
    }
}
