/*
 * Binds a two-level list of key groups: each outer row is either an underlined "apply for a key"
 * link (group type 3) or a titled group whose DoorKeyInfo children are bound by a nested
 * RecyclerView. The nested list and its adapter are rebuilt on every bind. Each child's display
 * type (1, 2 or 3) is worked out from the group type and the key's fields, and that type picks the
 * label text and the background drawable. Edit mode is switched with setEditMode. In edit mode the
 * caller's selectedKeys list blocks keys that are already selected, and the remaining keys get a
 * plus icon. Taps on a key's up or down arrow go to the KeyActionListener.
 */
package com.fenlanor.openui;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.beans.AllKeysGateList;
import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.openui.views.CustomCircleProgressBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AllLiftAdapter extends CommonAdapter<AllKeysGateList> {
    private Context context;
    private boolean editMode = false;
    List<AllKeysGateList> keyGates = new ArrayList<>();
    /**
     * These fields hold the same list references the caller passed in. Keys the caller later adds
     * to selectedKeys are seen by containsUid once the rows are rebound.
     */
    List<DoorKeyInfo> selectedKeys = new ArrayList<>();

    public AllLiftAdapter(Context context, List<AllKeysGateList> keyGates,List<DoorKeyInfo> selectedKeys) {
        super(context, R.layout.item_all_key_recycler_view, keyGates);
        this.keyGates = keyGates;
        this.selectedKeys = selectedKeys;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, AllKeysGateList list, int position) {
        final AllKeysGateList group = list;
        final int groupPosition = position;
        TextView keyapply = holder.getView(R.id.item_group_keyapply);//申请钥匙
        TextView name = holder.getView(R.id.item_group_name);//大厦名称
        RecyclerView recyclerView = holder.getView(R.id.item_group_recycler);
        // One span lays the children out as a single vertical column. A new manager and a new
        // child adapter are made on every bind, so a rebind always rebuilds the child list from
        // list.getChildren().
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        // Type 3 groups show only the underlined apply link, and a tap on it calls onApplyClick.
        if (list.getType() == 3) {
            keyapply.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            keyapply.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
            keyapply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onApplyClick();
                    }
                }
            });
        } else {
            name.setText(list.getProject_name());
            name.setVisibility(View.VISIBLE);
            keyapply.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Children are bound only for groups that are not of type 3 and have a non-null children
        // list.
        if (list.getType() != 3 && list.getChildren() != null) {
            recyclerView.setAdapter(new CommonAdapter<DoorKeyInfo>(context, R.layout.item_all_lift, list.getChildren()) {
                @Override
                protected void convert(ViewHolder holder, DoorKeyInfo infos, int childPosition) {
                    final int position = childPosition;
                    TextView areaName = holder.getView(R.id.text_area_name);
                    TextView name = holder.getView(R.id.text_name);
                    ImageView imageView = holder.getView(R.id.img_key_bg);
                    ImageView up = holder.getView(R.id.img_lift_up);
                    ImageView down = holder.getView(R.id.img_lift_down);
                    ImageView imageCheck = holder.getView(R.id.img_key_check);

                    // Outside edit mode every key can be operated. In edit mode a key whose uid is
                    // already in selectedKeys is blocked: it gets no plus icon, and its arrow taps
                    // return early.
                    final boolean canOperate;
                    if(editMode){
                        canOperate = !containsUid(infos.getUid());
                    }else{
                        canOperate = true;
                    }

                    if (infos != null) {
                        // Type starts at 1, so a gate whose gate_type is neither "1" nor "2" is
                        // shown as type 1. In group type 1 the key_type decides the type. For
                        // example, a "gate" with gate_type "2" becomes type 2 and shows the
                        // project name, and a "lock" becomes type 3 and shows a fixed lock label.
                        int type = 1;
                        if (group.getType() == 1) {
                            if (TextUtils.equals("gate", infos.getKey_type())) {
                                if (TextUtils.equals(infos.getGate_type(), "1")) {
                                    areaName.setText(infos.getProject_name());
                                    type = 1;
                                } else if (TextUtils.equals(infos.getGate_type(), "2")) {
                                    areaName.setText(infos.getProject_name());
                                    type = 2;
                                }
                            } else if (TextUtils.equals("lock", infos.getKey_type())) {
                                areaName.setText(mContext.getResources().getString(R.string.bluetooth_lock_name));
                                type = 3;
                            }
                            areaName.setVisibility(View.VISIBLE);
                        } else if (group.getType() == 2) {
                            areaName.setVisibility(View.GONE);
                            type = 3;
                            if(editMode && canOperate){
                                imageCheck.setBackgroundResource(R.drawable.jia_icon);
                            }else {
                                imageCheck.setBackgroundResource(R.color.transparent);
                            }
                        } else {
                            if (TextUtils.equals(infos.getGate_type(), "1")) {
                                type = 1;
                            } else if (TextUtils.equals(infos.getGate_type(), "2")) {
                                type = 2;
                            }
                            areaName.setVisibility(View.GONE);
                            if(editMode && canOperate){
                                imageCheck.setBackgroundResource(R.drawable.jia_icon);
                            }else {
                                imageCheck.setBackgroundResource(R.color.transparent);
                            }
                        }
                        RelativeLayout keys = holder.getView(R.id.item_keys);
                        // Types 1 and 2 show the gate name, each with its own background. Type 3
                        // shows the lock alias and falls back to the lock name; if both are empty,
                        // the text is left as it was.
                        if (type == 1) {
                            name.setText(infos.getGate_name());
                            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                        } else if (type == 2) {
                            name.setText(infos.getGate_name());
                            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_2));
                        } else if (type == 3) {
                            String alias = infos.getLock_alias();
                            if (TextUtils.isEmpty(alias)) {
                                alias = infos.getLock_name();
                            }
                            if (!TextUtils.isEmpty(alias)) {
                                name.setText(alias);
                            }
                            imageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_3));
                        }
                        // Copied to a final local so the anonymous click listeners can capture it.
                        final int finalType = type;
                        up.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In edit mode, taps on a blocked key are ignored entirely.
                                if(editMode && !canOperate){
                                    return;
                                }
                                if (listener != null) {
                                    // In edit mode the key is given its group's project name. For
                                    // group types 2 and 0 it also gets a key_type, so the listener
                                    // receives a DoorKeyInfo that says where it came from. This
                                    // changes the same object held in the group's children list.
                                    if(editMode){
                                        infos.setProject_name(group.getProject_name());
                                        if (group.getType() == 2) {
                                            infos.setKey_type("lock");
                                        } else if (group.getType() == 0) {
                                            infos.setKey_type("gate");
                                        }
                                    }
                                    // The key background and progress bar are looked up from the
                                    // child holder when the tap happens. They are passed with the
                                    // group and child positions so the listener can animate the
                                    // row that was tapped.
                                    listener.onKeyClick(view, holder.<ImageView>getView(R.id.img_key_bg),
                                            holder.<CustomCircleProgressBar>getView(R.id.img_key_progress),
                                            groupPosition, position, finalType, infos);
                                }
                            }
                        });
                        // Same handling as the up arrow. The first View argument tells the
                        // listener which arrow was tapped.
                        down.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(editMode && !canOperate){
                                    return;
                                }
                                if (listener != null) {
                                    if(editMode){
                                        infos.setProject_name(group.getProject_name());
                                        if (group.getType() == 2) {
                                            infos.setKey_type("lock");
                                        } else if (group.getType() == 0) {
                                            infos.setKey_type("gate");
                                        }
                                    }
                                    listener.onKeyClick(view,  holder.<ImageView>getView(R.id.img_key_bg),
                                            holder.<CustomCircleProgressBar>getView(R.id.img_key_progress),
                                            groupPosition, position, finalType, infos);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Changing the mode rebinds every group, which rebuilds each child adapter so canOperate and
     * the plus icons are worked out again.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that compares uids with TextUtils.equals, so two null uids count as a match. An
     * empty selectedKeys list always gives false.
     */
    private boolean containsUid(String uid){
        for(int i = 0; i < selectedKeys.size(); i++){
            if(TextUtils.equals(uid,selectedKeys.get(i).getUid())){
                return true;
            }
        }
        return false;
    }

    /**
     * 接口点击事件
     */
    public interface KeyActionListener {
        /**
         * Called when the apply link of a type 3 group is tapped.
         */
        void onApplyClick();

        /**
         * type is the child's display type (1, 2 or 3), and childPosition is its index within the
         * group's children.
         */
        void onKeyClick(View view, ImageView keyBgImage, CustomCircleProgressBar bar, int groupPosition, int childPosition, int type, DoorKeyInfo data);
    }

    /**
     * Every call site checks this for null, so with no listener set, taps do nothing.
     */
    private KeyActionListener listener;

    public void setListener(KeyActionListener listener) {
        this.listener = listener;
    }
}
