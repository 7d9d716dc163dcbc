/*
 * Maps lock order data to display values: a numeric state string to a localized label, a color
 * name to an image string from a goods-image bean, and a lock type plus color to a drawable
 * resource. Each method matches exact strings with TextUtils.equals, so a null argument is
 * compared rather than dereferenced, and unknown values fall through to a fixed fallback.
 */
package com.fenlanor.community.service.shoppermall;

import android.content.Context;
import android.text.TextUtils;

import com.fenlanor.community.R;
import com.fenlanor.community.beans.OrderDetailBean;

public class ShopperMallLockUtils {
    /**
     * 门锁的状态
     */
    public static String getLockStateText(Context context,String state) {
        // Codes "0" through "10" each select one string resource; matching is on the whole string,
        // so "010" or " 1" match nothing.
        if (TextUtils.equals("0", state)) {
            return context.getResources().getString(R.string.lockstate_tobeinstalled);
        } else if (TextUtils.equals("1", state)) {
            return context.getResources().getString(R.string.lockstate_inthetrial);
        } else if (TextUtils.equals("2", state)) {
            return context.getResources().getString(R.string.lockstate_tobedismantled);
        } else if (TextUtils.equals("3", state)) {
            return context.getResources().getString(R.string.lockstate_hasbeenremoved);
        } else if (TextUtils.equals("4", state)) {
            return context.getResources().getString(R.string.lockstate_completed);
        } else if (TextUtils.equals("5", state)) {
            return context.getResources().getString(R.string.lockstate_cancel);
        } else if (TextUtils.equals("6", state)) {
            return context.getResources().getString(R.string.lockstate_payinstallation);
        } else if (TextUtils.equals("7", state)) {
            return context.getResources().getString(R.string.lockstate_payrefund);
        } else if (TextUtils.equals("8", state)) {
            return context.getResources().getString(R.string.lockstate_havearefund);
        } else if (TextUtils.equals("9", state)) {
            return context.getResources().getString(R.string.lockstate_payment);
        } else if (TextUtils.equals("10", state)) {
            return context.getResources().getString(R.string.lockstate_fail);
        }
        // Any other code, null included, gives an empty label rather than an error.
        return "";
    }

    public static String getColorImage(String lockColor,OrderDetailBean.GoodsImageBean goodsImageBean){
        String color="";
        // Without an image bean the color name itself comes back, so a caller gets "black" instead
        // of an image value in that case.
        if (goodsImageBean==null){
            return lockColor;
        }
        if (TextUtils.equals("black",lockColor)){
            color=goodsImageBean.getBlack();
        } else if (TextUtils.equals("gold",lockColor)){
            color=goodsImageBean.getGold();
        } else if (TextUtils.equals("red",lockColor)){
            color=goodsImageBean.getRed();
        }else if (TextUtils.equals("sliver",lockColor)){
            // The key is spelled "sliver" here, so a caller passing "silver" gets the empty
            // result.
            color=goodsImageBean.getSliver();
        }
        // An unrecognized color with a non-null bean returns "".
        return color;
    }

    /**
     * 根据不同颜色显示不同颜色锁
     */
    public static int getLockDrawableRes(String lockType,String lockColor){
        if (TextUtils.equals(lockType,"zhiwen")){
            if (TextUtils.equals(lockColor,"black")){
                return R.drawable.lock_zhiwen_black;
            }else if (TextUtils.equals(lockColor,"gold")){
                return R.drawable.lock_zhiwen_gold;
            }else if (TextUtils.equals(lockColor,"red")){
                return R.drawable.lock_zhiwen_red;
            }else if (TextUtils.equals(lockColor,"sliver")){
                return R.drawable.lock_zhiwen_silver;
            }
            // A "zhiwen" lock with any other color, null included, shows the red drawable; the
            // color "sliver" maps to the resource named silver.
            return R.drawable.lock_zhiwen_red;
        }else if (TextUtils.equals(lockType,"hongmo")){
            return R.drawable.lock_hongmo;
        }

        // Every lock type other than "zhiwen", null included, shows the same drawable as "hongmo".
        return R.drawable.lock_hongmo;
    }
}
