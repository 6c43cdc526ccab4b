package com.wc.lxc.duoshanutils.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.wc.lxc.duoshanutils.service.MyAccessibilityService;

public class AccessibilityUtil {

    /**
     * Joined with the package name to form the "package/class" entry that the system lists in
     * ENABLED_ACCESSIBILITY_SERVICES.
     */
    private final static String ACCESSIBILITY_SERVICE_PATH = MyAccessibilityService.class.getCanonicalName();

    /**
     * 检查辅助功能是否开启
     * @param context
     * @return
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        boolean isOpen = false;
        if (context != null) {
            int accessibilityEnabled = 0;
            try {

                // If the setting is missing, accessibilityEnabled stays 0 and the method returns
                // false.
                accessibilityEnabled = Settings.Secure.getInt(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ACCESSIBILITY_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            String packageName = context.getPackageName();
            // Example: "pkg/com.wc.lxc.duoshanutils.service.MyAccessibilityService", with pkg
            // taken from the context.
            String serviceStr = packageName + "/" + ACCESSIBILITY_SERVICE_PATH;
            LogL.d("serviceStr: " + serviceStr);
            if (accessibilityEnabled == 1) {
                // The setting lists enabled services separated by ':'. The whole list is scanned,
                // and the match ignores case.
                TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessabilityService = mStringColonSplitter.next();

                        if (accessabilityService.equalsIgnoreCase(serviceStr)) {
                            isOpen = true;
                        }
                    }
                }
            }
        }
        return isOpen;
    }

    /**
     * 打开辅助功能页面
     * @param context
     * @return
     */
    public static Intent getAccessibilitySettingPageIntent(Context context){
        // Only builds the intent. The caller must start it.
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    public static void pasteText(AccessibilityNodeInfo nodeInfo, String content) {
        // With no service, this always takes the ACTION_SET_TEXT branch.
        pasteText(null,nodeInfo,content);
    }

    /**
     *  粘贴文字
     * @param nodeInfo
     * @param content
     */
    public static void pasteText(AccessibilityService service, AccessibilityNodeInfo nodeInfo, String content) {
        // At API 21 or lower with a service, text goes through the clipboard and is then pasted.
        // This overwrites the user's clipboard, and at API 18 or lower nothing happens. All other
        // cases use ACTION_SET_TEXT, which replaces the field's whole content.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && service != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 将文案放入剪贴板
                ClipboardManager cm =
                        (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", content);
                cm.setPrimaryClip(clip);

                // Focus comes before the paste so the paste lands in this node.
                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_FOCUS);// 获取焦点

                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_PASTE);// 粘贴
            }
        } else {
            Bundle arguments = new Bundle();
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, content);
            nodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
        }
    }


}
