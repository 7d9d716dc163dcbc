/*
 * Shows the property contacts of the default room, with tap-to-call for each. The room info JSON
 * from ZghlMClient is parsed; the first project manager fills the header layout and the remaining
 * managers fill a list. Tapping the header or a row dials that contact's phone through CallUtil.
 * When the room has no managers, the header layout is shown with the empty message instead.
 * initView must run before initData, which uses the views it finds.
 */
package com.fenlanor.openui.ui.services;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.ProjectManager;
import com.fenlanor.mclient.client.beans.RoomInfo;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.utils.CallUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系物业
 */
public class ContactPropertyActivity extends BaseTitleActivity {

    private RecyclerView managerList;
    List<ProjectManager> managers = new ArrayList<>();
    private ImageView logo;
    private TextView nameText;
    private TextView emptyText;
    private LinearLayout propertyLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_contact_property);
        setTitleText(getStringByID(R.string.ver_contact_property));
    }

    /**
     * 物业联系人列表
     */
    private void showManagerList(RoomInfo info) {
        // Entry 0 is dropped here because showFirstManager already shows it in the header. For
        // example, three managers give one header entry and a two-row list, and a single manager
        // leaves the list empty.
        managers = info.getProject_manager();
        // remove(0) acts on the list returned by getProject_manager, so showFirstManager must read
        // entry 0 before this call.
        managers.remove(0);
        managerList.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<ProjectManager> adapter = new CommonAdapter<ProjectManager>(this,R.layout.item_contact_property,managers) {
            @Override
            protected void convert(ViewHolder holder, ProjectManager o, int position) {
                holder.setText(R.id.text_name,o.getName());
                // Each row's listener captures its own manager, so the call goes to the number of
                // the row that was tapped.
                holder.setOnClickListener(R.id.layout_property, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallUtil.callPhone(o.getPhone());
                    }
                });
            }
        };
        managerList.setAdapter(adapter);
    }

    /**
     * 显示物业经理信息(第一个)
     */
    private void showFirstManager(RoomInfo info) {
        // initData calls this only when the list has at least one entry, so index 0 exists.
        ProjectManager o = info.getProject_manager().get(0);
        nameText.setText(o.getName());
        logo.setVisibility(View.VISIBLE);
        propertyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.callPhone(o.getPhone());
            }
        });
    }

    @Override
    public void initData() {
        RoomInfo roomInfo = NetDataFormat.getDataByT(RoomInfo.class, ZghlMClient.getInstance().getDefRoomInfo());
        // A null room info, a null manager list and an empty manager list all fall to the
        // empty-message branch.
        if (roomInfo != null && roomInfo.getProject_manager() != null && roomInfo.getProject_manager().size() > 0) {
            showFirstManager(roomInfo);
            showManagerList(roomInfo);
        }else {
            propertyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.ver_no_property);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.wujil_icon,0,0);

        }
    }

    @Override
    public void initView() {
        emptyText = findViewById(R.id.text_empty);
        managerList = findViewById(R.id.recy_cont_prop);
        logo = findViewById(R.id.img_logo);
        nameText = findViewById(R.id.text_name);
        propertyLayout = findViewById(R.id.layout_property);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
