/*
 * Binds a list of key groups to rows that each hold a three-column grid of keys. For each key it
 * picks a kind, 1, 2 or 3, which chooses the label and the background drawable. The outer convert
 * decides per group whether to show an apply link or the grid, and it builds a fresh inner
 * CommonAdapter over the group's children on every bind. Select mode, toggled by setSelectMode,
 * puts a plus icon on keys not yet in checkedKeys and makes the checked ones ignore clicks. Taps
 * leave through the single OnDoorClickListener with the key, its views, its positions and its
 * kind.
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

public class AllDoorAdapter extends CommonAdapter<AllKeysGateList> {
    /**
     * When true the grid works as a picker: unchecked keys show the add icon, and a click stamps
     * group data onto the key before it is reported.
     */
    private boolean selectMode = false;
    List<AllKeysGateList> groups = new ArrayList<>();
    /**
     * Kept by reference, not copied, so keys the caller adds to its list are seen on the next
     * bind.
     */
    List<DoorKeyInfo> checkedKeys = new ArrayList<>();
    private OnDoorClickListener listener;
    private Context context;

    public AllDoorAdapter(Context context, List<AllKeysGateList> datas, List<DoorKeyInfo> checkedKeys) {
        super(context, R.layout.item_all_key_recycler_view, datas);
        this.groups = datas;
        this.checkedKeys = checkedKeys;
        this.context = context;
    }

    /**
     * Rebinds every row so that add icons and click filtering follow the new mode at once.
     */
    public void setSelectMode(boolean select) {
        selectMode = select;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by uid. TextUtils.equals treats two nulls as equal, so a null uid matches a
     * checked key whose uid is also null.
     */
    private boolean isKeyChecked(String uid) {
        for (int i = 0; i < checkedKeys.size(); i++) {
            if (TextUtils.equals(uid, checkedKeys.get(i).getUid()))
                return true;
        }
        return false;
    }

    @Override
    protected void convert(ViewHolder holder, final AllKeysGateList AllKeysGateListBean, final int groupPosition) {
        final TextView sqKeyView = holder.getView(R.id.item_group_keyapply);
        final TextView groupNameView = holder.getView(R.id.item_group_name);
        RecyclerView childRecycler = holder.getView(R.id.item_group_recycler);
        // A new three-column GridLayoutManager is set on every bind, replacing the one left from
        // the holder's earlier use.
        childRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        // Type 3 groups serve only as an apply entry: the underlined link is shown, and the group
        // name and grid are hidden.
        if (AllKeysGateListBean.getType() == 3) {
            sqKeyView.setVisibility(View.VISIBLE);
            groupNameView.setVisibility(View.GONE);
            childRecycler.setVisibility(View.GONE);
            // Paint.setFlags replaces all paint flags with the underline flag alone.
            sqKeyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            sqKeyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onApplyClick();
                    }
                }
            });
        } else {
            groupNameView.setText(AllKeysGateListBean.getProject_name());
            groupNameView.setVisibility(View.VISIBLE);
            sqKeyView.setVisibility(View.GONE);
            childRecycler.setVisibility(View.VISIBLE);
        }

        // A new child adapter is built on each bind and captures this group's bean and
        // groupPosition for the click handler. Type 3 groups and groups without children get none.
        if (AllKeysGateListBean.getType() != 3 && AllKeysGateListBean.getChildren() != null)
            childRecycler.setAdapter(new CommonAdapter<DoorKeyInfo>(context, R.layout.item_all_door, AllKeysGateListBean.getChildren()) {
                @Override
                protected void convert(final ViewHolder holder, final DoorKeyInfo keysData, final int childPosition) {
                    final TextView gateTypeView = holder.getView(R.id.text_area_name);
                    final TextView nameView = holder.getView(R.id.text_name);
                    final ImageView keyImageView = holder.getView(R.id.img_key_bg);
                    final ImageView addImgView = holder.getView(R.id.img_key_check);

                    // Stays true outside select mode. In select mode it turns false for keys
                    // already in checkedKeys, which then show no add icon and ignore clicks.
                    boolean selectKeyFlag = true;//用于过滤已经勾选的门禁
                    if (selectMode) {
                        selectKeyFlag = !isKeyChecked(keysData.getUid());
                    }

                    if (keysData != null) {
                        int keytype = 1;
                        //0 用户自己添加门禁, 1 系统推送，2 蓝牙锁
                        if (AllKeysGateListBean.getType() == 1) {
                            if (TextUtils.equals("gate", keysData.getKey_type())) {
                                //门禁
                                if (TextUtils.equals(keysData.getGate_type(), "1")) {
                                    gateTypeView.setText(keysData.getProject_name());
                                    keytype = 1;
                                } else if (TextUtils.equals(keysData.getGate_type(), "2")) {
                                    gateTypeView.setText(keysData.getProject_name());
                                    keytype = 2;
                                }
                            } else if (TextUtils.equals("lock", keysData.getKey_type())) {
                                //蓝牙锁
                                keytype = 3;
                                gateTypeView.setText(mContext.getResources().getString(R.string.bluetooth_lock_name));
                            }
                            gateTypeView.setVisibility(View.VISIBLE);//显示单位名称
                        } else if (AllKeysGateListBean.getType() == 2) {
                            keytype = 3;
                            gateTypeView.setVisibility(View.GONE);//不显示单位名称
                            //选择和点击区分
                            if (selectMode && selectKeyFlag) {
                                addImgView.setBackgroundResource(R.drawable.jia_icon);
                            } else {
                                addImgView.setBackgroundResource(R.color.transparent);
                            }
                        } else {
                            // Other group types, such as 0: gate_type "2" gives kind 2, and
                            // anything else, "1" included, keeps kind 1.
                            if (!TextUtils.equals(keysData.getGate_type(), "1"))
                                if (TextUtils.equals(keysData.getGate_type(), "2")) {
                                    keytype = 2;
                                }
                            gateTypeView.setVisibility(View.GONE);//不显示单位名称
                            if (selectMode && selectKeyFlag) {
                                addImgView.setBackgroundResource(R.drawable.jia_icon);
                            } else {
                                addImgView.setBackgroundResource(R.color.transparent);
                            }
                        }


                        //item 更改背景和名称
                        RelativeLayout keyRelayout = holder.getView(R.id.item_keys);
                        //默认门禁开门
                        if (keytype == 1) {
                            nameView.setText(keysData.getGate_name());
                            keyImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_1));
                        } else if (keytype == 2) {
                            nameView.setText(keysData.getGate_name());
                            keyImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_2));
                        } else if (keytype == 3) {//蓝牙锁
                            String lockName = keysData.getLock_alias();
                            if (TextUtils.isEmpty(lockName))
                                lockName = keysData.getLock_name();
                            if (!TextUtils.isEmpty(lockName))
                                nameView.setText(lockName);
                            keyImageView.setBackground(mContext.getResources().getDrawable(R.drawable.main_allkey_bg_3));
                        }


                        // Copied into locals so that the anonymous click listener captures this
                        // bind's values.
                        int finalKeytype = keytype;

                        final boolean finalSelectKeyFlag = selectKeyFlag;
                        keyRelayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // In select mode a key that is already checked swallows the click.
                                // With no listener set, nothing is reported.
                                if (selectMode && !finalSelectKeyFlag) {
                                } else {
                                    if (listener != null) {

                                        //组装key所属项目
                                        if (selectMode) {
                                            keysData.setProject_name(AllKeysGateListBean.getProject_name());
                                            if (AllKeysGateListBean.getType() == 2) {
                                                keysData.setKey_type("lock");
                                            } else if (AllKeysGateListBean.getType() == 0) {
                                                keysData.setKey_type("gate");
                                            }
                                        }

                                        // The background image and the progress bar come from the
                                        // bound holder, so the listener gets this key's own views.
                                        // getView's generic return supplies the
                                        // CustomCircleProgressBar type.
                                        listener.onKeyClick(view, holder.getView(R.id.img_key_bg), holder.getView(R.id.img_key_progress), groupPosition, childPosition, finalKeytype, keysData);
                                    }
                                }

                            }
                        });
                    }
                }
            });

    }

    public void setOnDoorClickListener(OnDoorClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback for a key tap, which carries the key's views, its group and child positions and
     * its kind, and one for the apply link of a type 3 group.
     */
    public interface OnDoorClickListener {
        void onKeyClick(View view, ImageView keyImageView, CustomCircleProgressBar progressBar, int groupPosition, int childPosition, int keyType, DoorKeyInfo keysData);

        void onApplyClick();
    }
}
