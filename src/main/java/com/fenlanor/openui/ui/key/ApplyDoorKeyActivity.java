/*
 * Adds a city to the base search screen. The city comes from the name saved in preferences or,
 * failing that, from the first city in the server's list. Each known city triggers a community
 * lookup that fills the result list, unless the user has typed a search. A pick made in
 * CityListActivity returns as an event, is saved, and replaces the shown city.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.common.ApiUrls;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.CityBean;
import com.fenlanor.openui.beans.CityList;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.SearchAreaInfo;
import com.fenlanor.openui.utils.SpUtil;

import java.util.HashMap;

/**
 * Entry of the key application flow: the communities of the chosen city, a city control that
 * opens CityListActivity, and the community search. A community leads on to building, room and the
 * application form. It closes with the rest of the flow on event 10005.
 */
public class ApplyDoorKeyActivity extends ApplyKeySearchActivity {
    private TextView cityText;
    /**
     * Null until a city is read from preferences, loaded or picked; a city taken from preferences
     * has only region_name set, so its sort key is null.
     */
    private CityBean city;

    @Override
    public void initView() {
        // Calls the base setup first, so the search screen's own views and handlers are in place
        // before the city control is added.
        super.initView();
        cityText = findViewById(R.id.text_city);
        cityText.setOnClickListener(v -> {
            Intent intent = new Intent(this, CityListActivity.class);
            intent.putExtra("defCity", city);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
        super.initData();
        // def_city holds the name of the city last picked; without one the first city listed is
        // shown.
        String defCity = (String) SpUtil.get("def_city", "");
        // A saved name skips the network: the return leaves the city list unrequested.
        if (!defCity.isEmpty()) {
            city = new CityBean();
            city.region_name = defCity;
            showCity();
            return;
        }
        ZghlMClient.getInstance().okGoGET(new HashMap<>(), ApiUrls.getRegionCityUrl(), new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String result) {
                CityList cityList = NetDataFormat.getDataByT(CityList.class, result);
                // An empty or unparsable reply leaves city null and the control unchanged, so no
                // city is shown.
                if (cityList != null && cityList.getAll_city() != null && !cityList.getAll_city().isEmpty()) {
                    city = cityList.getAll_city().get(0);
                    showCity();
                }
            }
        });
    }

    /**
     * 显示城市及其小区
     */
    private void showCity() {
        // The control shows once there is a city, which CityListActivity needs as defCity.
        cityText.setVisibility(View.VISIBLE);
        // Needs city set and cityText found, so it must run after initView.
        cityText.setText(city.getRegion_name());
        ZghlMClient.getInstance().getCommunityWithCity(city.getRegion_name(), new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                // A failed lookup is only logged, and the result list keeps whatever it showed
                // before.
                LogUtil.e("onFail");
            }

            @Override
            public void onSuccess(int code, String data) {
                // A search typed in the meantime keeps its own results.
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.search_edit)).getText())) {
                    showResults(NetDataFormat.getDataByT(SearchAreaInfo.class, data));
                }
            }
        });
    }

    /**
     * Code 12002 carries the CityBean picked in CityListActivity; the pick is kept in def_city.
     */
    @Override
    public void onEventMainThread(EventBusBean bus) {
        // The base handler runs first, so its own codes still apply.
        super.onEventMainThread(bus);
        // The instanceof check guards against a 12002 posted with some other payload, because the
        // raw type gives no compile-time check.
        if (bus.getCode() == 12002 && bus.getData() instanceof CityBean) {
            city = (CityBean) bus.getData();
            // Saving the name makes the next visit take the preferences path in initData and skip
            // the city request.
            SpUtil.put("def_city", city.getRegion_name());
            showCity();
        }
    }
}
