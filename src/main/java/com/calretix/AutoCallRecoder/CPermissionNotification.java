/*
 * Requests the POST_NOTIFICATIONS runtime permission and builds the dialog shown after a refusal,
 * whose positive button either repeats the request or opens the app's settings page. The casts
 * require the passed Context to be an Activity.
 */
package com.calretix.AutoCallRecoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class CPermissionNotification {

    final static int PERMISSION = 1;



    /**
     * Makes no API check itself; POST_NOTIFICATIONS exists only from Android 13, which the retry
     * button checks before calling here.
     */
    public static void checkMPermissionNotification(Context mThis) {
        ((Activity) mThis).requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                PERMISSION
        );
    }


    protected static Dialog createDialog(int id, Context mThis) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
        switch (id) {
            case PERMISSION: {
                builder.setMessage(mThis.getResources().getString(R.string.sNoAgree));
                // True means the user may still be prompted, so the button retries. False, as
                // after a permanent denial, sends the user to settings, because a new request
                // would show no prompt.
                if ( ((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    builder.setPositiveButton(
                            mThis.getResources().getString(R.string.rty001),
                            (dialog, which) -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    checkMPermissionNotification(mThis);
                                }
                            }
                    );
                } else {
                    builder.setPositiveButton(mThis.getResources().getString(R.string.sSttngs001),
                            (dialog, which) -> goPermissionSetting(mThis)
                    );
                }

                builder.setNeutralButton(
                        mThis.getResources().getString(R.string.sExt001),
                        (dialog, which) -> {
                        }
                );
                break;
            }
        }
        return builder.create();
    }


    /**
     * Same app-details intent as in CPermission, with flags that keep the settings screen out of
     * history and recents.
     */
    public static void goPermissionSetting(Context mThis) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mThis.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mThis.startActivity(intent);
    }

}
