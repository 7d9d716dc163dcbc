/*
 * Callers pass a FragmentActivity, the permission names and a callback. Names already granted are
 * filtered out, and if none are left, onGranted runs at once on the calling thread with no
 * fragment. Otherwise a helper fragment is added to the activity and makes the system request. On
 * the answer it removes itself and calls the callback exactly once.
 */
package com.fenlanor.openui.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. A request asks only for what is not granted yet, through a fragment
 * without a view that receives the answer, and reports all granted or the denied list.
 */
public class PermissionUtils {
    /**
     * Prefix of each helper fragment's tag.
     */
    private static final String TAG = "PermissionUtils";

    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> deniedList);
    }

    public static boolean isGrantedActivity(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedFragment(Fragment fragment, String permission) {
        // requireActivity() throws if the fragment is not attached, so call this only while it is
        // attached.
        return isGrantedActivity(fragment.requireActivity(), permission);
    }

    /**
     * True when the permission is denied and the system will not ask again ("don't ask again"),
     * so only the app settings can grant it.
     */
    public static boolean isRevokedActivity(Activity activity, String permission) {
        return !isGrantedActivity(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The callback arrives in one of two ways: onGranted right away, or later from RequestFragment
     * after the system dialog.
     */
    public static void requestPermissionsActivity(FragmentActivity activity, PermissionCallback callback, String... permissions) {
        // Only names not yet granted are asked for, so a later denied list can never contain a
        // name that was already granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGrantedActivity(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.requested = missing;
        // A nanoTime suffix gives each fragment its own tag so overlapping requests do not
        // collide. Committing now attaches the fragment before the next line, and a fragment must
        // be attached before it can request permissions.
        fm.beginTransaction().add(fragment, TAG + System.nanoTime()).commitNowAllowingStateLoss();
        // The request code 1 is fixed, and the result reaches only this fragment, so it needs no
        // check.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /**
     * Public and static with a no-argument constructor so the fragment manager can create it.
     * callback and requested are set by hand and are null in an instance the system rebuilds,
     * which the result method allows for.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        List<String> requested;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> denied = new ArrayList<>();
            // An empty result means the request ended without an answer, so every requested name
            // then counts as denied.
            if (permissions.length == 0 && requested != null) {
                denied.addAll(requested);
            }
            for (int i = 0; i < permissions.length; i++) {
                // A name with no matching result is also counted as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // The helper removes itself before the callback runs so it does not linger. State loss
            // is allowed because the answer can arrive while the activity is saving state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            if (denied.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(denied);
            }
        }
    }
}
