package com.wc.lxc.duoshanutils.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.wc.lxc.duoshanutils.WX;
import com.wc.lxc.duoshanutils.floatwindow.FloatMessagerMainWindow;
import com.wc.lxc.duoshanutils.utils.FloatCallback;
import com.wc.lxc.duoshanutils.utils.LogL;

/**
 * Stand-in: the steps that the task takes inside the target app are not part of this project.
 * This service only connects to the floating window, keeps whether the task runs, and goes back.
 */
public class MyAccessibilityService extends AccessibilityService implements FloatCallback {
    public boolean running = false;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        FloatMessagerMainWindow.floatCallback = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void doStart() {
        LogL.d("doStart mode " + WX.ModeType + " from " + WX.StartIndex);
        running = true;
    }

    @Override
    public void doStop() {
        LogL.d("doStop");
        running = false;
    }

    @Override
    public void doContinu() {
        LogL.d("doContinu");
        running = true;
    }

    @Override
    public void doBack() {
        performGlobalAction(GLOBAL_ACTION_BACK);
    }
}
