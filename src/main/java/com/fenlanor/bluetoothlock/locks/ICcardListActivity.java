/*
 * Lists a lock's IC cards by reusing FingerListActivity's paging, refresh and navigation, and
 * overrides only the hooks that differ: URL, parsing, row text, target screens, reload code and
 * texts.
 */
package com.fenlanor.bluetoothlock.locks;

import android.os.Parcelable;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.bluetoothlock.locks.beans.ICCardBean;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * IC卡列表（分页）："+" 添加，点行看详情；添加或删除后（14002）重新加载
 */
public class ICcardListActivity extends FingerListActivity {

    /**
     * Must set lastPage itself, because the parent's load-more check reads it after every page.
     */
    @Override
    protected List<? extends Parcelable> page(String body) {
        ICCardBean bean = NetDataFormat.getDataByT(ICCardBean.class, body);
        if (bean == null) {
            return null;
        }
        lastPage = bean.getLast_page();
        return bean.getData();
    }

    @Override
    protected void convertRow(ViewHolder holder, Parcelable row) {
        // Rows here are ICCardBean.DataBean and come only from the page() above, so this cast and
        // that parser must change together.
        ICCardBean.DataBean dataBean = (ICCardBean.DataBean) row;
        holder.setText(R.id.item_doorroom_name, dataBean.getLi_name());
        // li_type "2" is time-limited, anything else permanent (as ICcardSetActivity posts it)
        holder.setText(R.id.item_doorroom_date, "2".equals(dataBean.getLi_type())
                ? DateFormatUtils.formatDateTime(dataBean.getLi_stime()) + getStringByID(R.string.todate) + DateFormatUtils.formatDateTime(dataBean.getLi_etime())
                : getStringByID(R.string.permanentalways));
    }

    /**
     * List requests go to the IC card URL followed by the lock uid.
     */
    @Override
    protected String listUrl() {
        return ApiConfig.getIcCardUrl();
    }

    @Override
    protected Class<?> addClass() {
        return ICcardAddActivity.class;
    }

    @Override
    protected Class<?> detailClass() {
        return ICcardDetailActivity.class;
    }

    /**
     * Reloads on 14002 only, so fingerprint changes (14001) leave this list alone.
     */
    @Override
    protected int reloadCode() {
        return 14002;
    }

    @Override
    protected int titleText() {
        return R.string.iccard_manager;
    }

    @Override
    protected int emptyText() {
        return R.string.iccard_empty;
    }
}
