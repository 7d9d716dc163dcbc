/*
 * Shows key groups as rows, each with either an underlined apply link or a three-column grid of
 * keys drawn from item_all_keys. For each key, the group type and the key's own fields settle a
 * kind from 1 to 3, which picks its label and its background. setSelectMode switches the grid into
 * a picker: keys missing from checkedKeys get a plus icon, and the checked ones stop responding.
 * Every tap and apply click goes to one OnKeyClickListener, and in select mode the tapped bean is
 * filled in with group data before it is handed over.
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

public class AllKeyAdapter extends CommonAdapter<AllKeysGateList> {
    /**
     * Drives both the add icon and click filtering; read again on each child bind.
     */
    private boolean selectMode = false;
    List<AllKeysGateList> groups = new ArrayList<>();
    /**
     * Holds the caller's list itself, so its later changes show up after the next rebind.
     */
    List<DoorKeyInfo> checkedKeys = new ArrayList<>();
    private OnKeyClickListener listener;
    private Context context;

    public AllKeyAdapter(Context context, List<AllKeysGateList> datas, List<DoorKeyInfo> checkedKeys) {
        super(context, R.layout.item_all_key_recycler_view, datas);
        this.groups = datas;
        this.checkedKeys = checkedKeys;
        this.context = context;
    }

    /**
     * notifyDataSetChanged makes every visible row redraw under the new mode.
     */
    public void setSelectMode(boolean select) {
        selectMode = select;
        notifyDataSetChanged();
    }

    /**
     * Walks the list in order and returns at the first uid match. Two null uids count as equal
     * under TextUtils.equals.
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
        // Each bind installs a fresh three-column grid manager on the child list.
        childRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        // Type 3 marks the apply row: only the underlined link is visible, and tapping it calls
        // onApplyClick.
        if (AllKeysGateListBean.getType() == 3) {
            sqKeyView.setVisibility(View.VISIBLE);
            groupNameView.setVisibility(View.GONE);
            childRecycler.setVisibility(View.GONE);
            // setFlags overwrites the paint's flags, leaving only the underline set.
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

        // The child adapter is recreated on every bind, closing over this group's bean and
        // groupPosition. It is skipped for type 3 and when getChildren() is null.
        if (AllKeysGateListBean.getType() != 3 && AllKeysGateListBean.getChildren() != null)
            childRecycler.setAdapter(new CommonAdapter<DoorKeyInfo>(context, R.layout.item_all_keys, AllKeysGateListBean.getChildren()) {
                @Override
                protected void convert(final ViewHolder holder, final DoorKeyInfo keysData, final int childPosition) {
                    final TextView gateTypeView = holder.getView(R.id.text_area_name);
                    final TextView nameView = holder.getView(R.id.text_name);
                    final ImageView keyImageView = holder.getView(R.id.img_key_bg);
                    final ImageView addImgView = holder.getView(R.id.img_key_check);

                    // True means the key can be picked. Only in select mode does it drop to false,
                    // for a uid already in checkedKeys.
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
                            // Remaining group types: gate_type "2" yields kind 2, and any other
                            // value keeps the default kind 1.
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


                        // Final copies of the kind and the pickable flag for the anonymous
                        // listener below.
                        int finalKeytype = keytype;

                        final boolean finalSelectKeyFlag = selectKeyFlag;
                        keyRelayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A checked key in select mode does nothing on click, and a
                                // missing listener also means nothing is sent.
                                if (selectMode && !finalSelectKeyFlag) {
                                } else {
                                    if (listener != null) {

                                        //组装key所属项目
                                        if (selectMode) {
                                            // Picking changes the bean in place: project_name
                                            // comes from the group, and key_type becomes "lock"
                                            // for type 2 or "gate" for type 0, while type 1 keeps
                                            // its value. Example: picking an unchecked key of a
                                            // type 0 group with gate_type "2" reports keyType 2
                                            // and key_type "gate".
                                            keysData.setProject_name(AllKeysGateListBean.getProject_name());
                                            if (AllKeysGateListBean.getType() == 2) {
                                                keysData.setKey_type("lock");
                                            } else if (AllKeysGateListBean.getType() == 0) {
                                                keysData.setKey_type("gate");
                                            }
                                        }

                                        // Passes views taken from this holder, so they belong to
                                        // the tapped key. The progress bar's
                                        // CustomCircleProgressBar type comes from getView's
                                        // generic return.
                                        listener.onKeyClick(view, holder.getView(R.id.img_key_bg), holder.getView(R.id.img_key_progress), groupPosition, childPosition, finalKeytype, keysData);
                                    }
                                }

                            }
                        });
                    }
                }
            });

    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives key taps, with views, positions, the kind and the bean, and taps on the apply link.
     */
    public interface OnKeyClickListener {
        void onKeyClick(View view, ImageView keyImageView, CustomCircleProgressBar progressBar, int groupPosition, int childPosition, int keyType, DoorKeyInfo keysData);

        void onApplyClick();
    }
}
