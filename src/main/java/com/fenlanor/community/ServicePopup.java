/*
 * Builds the popup from R.layout.popup_service and binds its two text items to type codes. A tap
 * closes the popup and then tells the listener which item was picked.
 */
package com.fenlanor.community;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * The "+" menu of the service tab: apply for a door key (type 1) or add a lock (type 2).
 */
public class ServicePopup {
    private ItemClickListener itemClickListener;

    public PopupWindow createPopup(FragmentActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_service, null);
        // The last argument makes the window focusable, so it takes touches and the back key while
        // it is open.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with setOutsideTouchable lets a touch outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        bind(view.findViewById(R.id.text_popup_apply_key), popupWindow, 1);
        bind(view.findViewById(R.id.text_popup_add_lock), popupWindow, 2);
        return popupWindow;
    }

    private void bind(View item, final PopupWindow popupWindow, final int type) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so it is gone even when no listener is set or the
                // listener opens another screen.
                popupWindow.dismiss();
                if (itemClickListener != null) itemClickListener.onItemClick(type);
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int type);
    }
}
