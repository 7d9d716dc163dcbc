/*
 * Base for the app's fragments. onCreateView builds the view through createView and then calls
 * initView and initData. lazyLoad runs once, on the first occasion the fragment is both resumed
 * and reported visible through setUserVisibleHint. The host activity is cached at attach and
 * create time and served as the context. EventBus registration follows hasEventBus() from attach
 * to destroy, and onDestroy also closes the shared toast and loading dialogs.
 */
package com.fenlanor.openui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.ToastDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    private Handler handler;
    /**
     * firstVisibleHint turns false once lazyLoad has run; pendingVisibleHint keeps the last hint
     * so onResume can act on one that arrived earlier.
     */
    private boolean firstVisibleHint = true;
    private boolean pendingVisibleHint;
    protected Activity hostActivity;

    @Override
    public Context getContext() {
        // Returns the cached activity, which is null until onAttach has run.
        return this.hostActivity;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView(View view);

    public boolean hasEventBus() {
        return false;
    }

    public abstract void initData();

    public void initListeners() {
    }

    public abstract void lazyLoad();

    public String getStringById(int id) {
        return this.hostActivity.getResources().getString(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = this.getActivity();
        if (this.hasEventBus()) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = this.getActivity();
        this.handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs each time the view is created, so initView and initData run again whenever the
        // view is rebuilt.
        View view = this.createView(inflater, container, savedInstanceState);
        this.initView(view);
        this.initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.hasEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        ToastDialog.dismissToast();
        LoadingDialog.dismissInstance();

        this.handler.removeMessages(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both paths clear firstVisibleHint before calling lazyLoad, so later resumes or hints
        // never repeat it.
        if (this.pendingVisibleHint && this.firstVisibleHint) {
            this.firstVisibleHint = false;
            this.lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs only the first time the fragment is both resumed and reported visible. A
        // hint that arrives before resume is applied once the fragment resumes.
        this.pendingVisibleHint = isVisibleToUser;
        if (this.isResumed() && isVisibleToUser && this.firstVisibleHint) {
            this.firstVisibleHint = false;
            this.lazyLoad();
        }
    }

    public void showToast(String msg) {
        // The duration 0 is the short toast length.
        Toast.makeText(this.getActivity(), msg, 0).show();
    }

    public void showToastTimed(String msg, int time) {
        ToastDialog.showToastIfActive(this.getContext(), msg,time,this.getActivity());
        // Dismissal comes after a fixed 1500 ms and is skipped when the host is finishing; time is
        // only passed on to ToastDialog.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hostActivity.isFinishing())
                    ToastDialog.dismissToast();
            }
        },1500);
    }

    public void startAct(Class aty) {
        Intent intent = new Intent(this.getActivity(), aty);
        this.startActivity(intent);
    }

    public void startActWithExtra(Class aty, String key, String value) {
        Intent intent = new Intent(this.getActivity(), aty);
        intent.putExtra(key, value);
        this.startActivity(intent);
    }

    public void startActForResultWithExtra(Class aty, String key, String value, int requestCode) {
        Intent intent = new Intent(this.getActivity(), aty);
        intent.putExtra(key, value);
        this.startActivityForResult(intent, requestCode);
    }

}
