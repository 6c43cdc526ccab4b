/*
 * Shows one floating panel over other apps whose buttons forward start, stop, continue and back to
 * the FloatCallback held in floatCallback, which the accessibility service sets when it connects.
 * showWindow inflates the layout, gives its sub-views one shared click listener, and adds the
 * panel at the right edge, vertically centred. Calls after the first return at once because
 * mWindow stays set. Adding the panel needs the overlay permission.
 */
package com.wc.lxc.duoshanutils.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.wc.lxc.duoshanutils.R;
import com.wc.lxc.duoshanutils.utils.FloatCallback;
import com.wc.lxc.duoshanutils.utils.MyViewUtils;

public class FloatMessagerMainWindow {
    /**
     * The connected accessibility service; null until it connects.
     */
    public static FloatCallback floatCallback;

    /**
     * The panel once added. It is never cleared here, so it is also the guard against adding a
     * second panel.
     */
    private static View mWindow;

    public static void showWindow(Context context) {
        if (mWindow != null) {
            return;
        }
        // The application context keeps the panel independent of the activity that asked for it.
        Context appContext = context.getApplicationContext();
        mWindow = LayoutInflater.from(appContext).inflate(R.layout.float_window, null);
        MyViewUtils.addListenerToSubView(mWindow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before the service connects do nothing.
                if (floatCallback == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.float_start:
                        floatCallback.doStart();
                        break;
                    case R.id.float_stop:
                        floatCallback.doStop();
                        break;
                    case R.id.float_continue:
                        floatCallback.doContinu();
                        break;
                    case R.id.float_back:
                        floatCallback.doBack();
                        break;
                    default:
                        break;
                }
            }
        });
        // From Android O apps must use TYPE_APPLICATION_OVERLAY; older versions take TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath the panel.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).addView(mWindow, params);
    }
}
