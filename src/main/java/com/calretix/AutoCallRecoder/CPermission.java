/*
 * Requests read access to audio or storage together with contacts, and builds the dialog shown
 * after a refusal, whose positive button either asks again or opens the app's system settings
 * page. checkMPermission picks the storage permission by API level. createDialog sends its
 * positive button back to checkMPermission or to goPermissionSetting. checkAgree gates an activity
 * on a stored agreement flag. The casts require the passed Context to be an Activity wherever one
 * is needed.
 */
package com.calretix.AutoCallRecoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class CPermission {

    /**
     * Request code passed to requestPermissions, and the only id for which createDialog adds
     * content.
     */
    final static int PERMISSION = 1;

    /**
     * Asks for two permissions in one request: READ_MEDIA_AUDIO and READ_CONTACTS from Android 13
     * (TIRAMISU) on, and READ_EXTERNAL_STORAGE and READ_CONTACTS below it. The Q branch and the
     * final branch request the same pair. The answer arrives asynchronously in the activity's
     * onRequestPermissionsResult with code PERMISSION.
     */
    public static void checkMPermission(Context mThis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ((Activity) mThis).requestPermissions(
                    new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS},
                    PERMISSION
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((Activity) mThis).requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS},
                    PERMISSION
            );
        } else {
            ((Activity) mThis).requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS},
                    PERMISSION
            );
        }
    }


    /**
     * Builds the dialog but does not show it; for any id other than PERMISSION the builder gets no
     * message or buttons, so the dialog is empty.
     */
    protected static Dialog createDialog(int id, Context mThis) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mThis);
        switch (id) {
            case PERMISSION: {
                builder.setMessage(mThis.getResources().getString(R.string.sNoAgree));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // When neither permission allows a rationale, as after the user chose not to
                    // be asked again, a new request would be refused silently, so the button opens
                    // settings. If either still allows one, the button retries the request.
                    if (!((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) &&
                            !((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)) {
                        builder.setPositiveButton(mThis.getResources().getString(R.string.sSttng001),
                                (dialog, which) -> goPermissionSetting(mThis)
                        );

                    } else {
                        builder.setPositiveButton(
                                mThis.getResources().getString(R.string.rty001),
                                (dialog, which) -> checkMPermission(mThis)
                        );
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Same choice, checking READ_EXTERNAL_STORAGE instead of READ_MEDIA_AUDIO to
                    // match what checkMPermission requests on these versions.
                    if (!((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) &&
                            !((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        builder.setPositiveButton(mThis.getResources().getString(R.string.sSttng001),
                                (dialog, which) -> goPermissionSetting(mThis)
                        );

                    } else {
                        builder.setPositiveButton(
                                mThis.getResources().getString(R.string.rty001),
                                (dialog, which) -> checkMPermission(mThis)
                        );
                    }
                } else {
                    if (!((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) &&
                            !((Activity) mThis).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        builder.setPositiveButton(mThis.getResources().getString(R.string.sSttng001),
                                (dialog, which) -> goPermissionSetting(mThis)
                        );

                    } else {
                        builder.setPositiveButton(
                                mThis.getResources().getString(R.string.rty001),
                                (dialog, which) -> checkMPermission(mThis)
                        );
                    }
                }
                // AlertDialog dismisses itself on any button press, so this empty listener just
                // closes the dialog.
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
     * Opens the app-details screen for this package, where permissions are granted by hand.
     * NEW_TASK allows a non-Activity Context, and NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
     * screen out of the back stack and recents.
     */
    public static void goPermissionSetting(Context mThis) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mThis.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mThis.startActivity(intent);
    }


    /**
     * Only the exact string "Y" counts as agreement; null or any other value starts Alert0 and
     * finishes the caller, which must therefore be an Activity.
     */
    public static void checkAgree(Context mThis, MyDBHelper mDBHelper) {
        boolean bCk = false;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String dbData = mDBHelper.getKeyData(db, "agreePermissions");
        db.close();
        if ( dbData != null && dbData.equals("Y") ) {
            bCk = true;
        } else {
            bCk = false;
        }

        if ( !bCk ) {
            Intent intent = new Intent(mThis, Alert0.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mThis.startActivity(intent);
            ((Activity) mThis).finish();
        }

    }

}
