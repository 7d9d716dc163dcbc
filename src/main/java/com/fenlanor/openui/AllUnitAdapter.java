/*
 * Binds groups of units. Each outer row shows its project name and a nested single-column
 * RecyclerView that lists the group's GateInfo children as "building - room > gate". Seven views
 * on each child row pass taps to the UnitActionListener's onControlClick. Each call carries the
 * row's key image and progress bar so the listener can show feedback on that row. The tapped view
 * tells the listener which action was chosen.
 */
package com.fenlanor.openui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.beans.AllUnitList;
import com.fenlanor.mclient.client.beans.GateInfo;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AllUnitAdapter extends CommonAdapter<AllUnitList>{
    private List<AllUnitList> units;
    private Context context;
    private boolean editMode = false;

    public AllUnitAdapter(Context context, List<AllUnitList> units){
        super(context,R.layout.item_all_key_recycler_view,units);
        this.units = units;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, AllUnitList list, int position) {
        final AllUnitList group = list;
        final int groupPosition = position;
        TextView keyapply = holder.getView(R.id.item_group_keyapply);//申请钥匙
        TextView name = holder.getView(R.id.item_group_name);//大厦名称

        name.setText(list.getProject_name());

        RecyclerView recyclerView = holder.getView(R.id.item_group_recycler);
        // A new one-column layout manager and a new child adapter are built on every bind, so
        // rebinding a group always rebuilds its list from list.children.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(new CommonAdapter<GateInfo>(context, R.layout.item_all_unit, list.children) {
            @Override
            protected void convert(ViewHolder holder, GateInfo gateInfo, final int position) {
                TextView name = holder.getView(R.id.text_name);
                // For example, building "A", room "101" and gate "Main" are shown as "A - 101 >
                // Main".
                name.setText(gateInfo.getBuilding_name() + " - " + gateInfo.getRoom_name() + " > " + gateInfo.getGate_name());
                // Every clickable view gets the same handler. Only the View passed first differs,
                // and the listener uses it to tell the actions apart.
                holder.setOnClickListener(R.id.img_key_bg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The value passed in the groupPosition slot is the child position
                            // captured above, not the outer group's position.
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_infos, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_status, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_control, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_cctv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_controlmore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onControlClick(v, holder.<ImageView>getView(R.id.img_key_bg), holder.<CustomCircleProgressBar>getView(R.id.img_key_progress), position, gateInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点击事件
     */
    public interface UnitActionListener {
        void onApplyClick();

        /**
         * view is the control that was tapped, and groupPosition receives the child row's
         * position.
         */
        void onControlClick(View view, ImageView keyBgImage, CustomCircleProgressBar bar, int groupPosition, GateInfo data);

        void onControlLongClick(View view, ImageView keyBgImage, CustomCircleProgressBar bar, int groupPosition, GateInfo data);
    }

    /**
     * Null until setListener is called. Each handler checks it, so taps are ignored when no
     * listener is set.
     */
    private UnitActionListener listener;

    public void setListener (UnitActionListener listener){
        this.listener = listener;
    }
}
