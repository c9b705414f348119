/*
 * Settings screen: onCreate inflates the layout and hides every optional row, then reveals each
 * one only when its condition holds. The conditions are a listed device model in its country, a
 * positive beforeCnt extra, both app folders present on external storage, or an available consent
 * form. Row clicks open other activities or system screens. A separate path requests RECORD_AUDIO,
 * handles the answer in onRequestPermissionsResult and, on refusal, shows createDialog, which
 * leads back to the request or to the settings page. The instance and its database helper sit in
 * static fields.
 */
package com.calretix.AutoCallRecoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class CallSettings extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set to the newest instance in onCreate and not cleared in onDestroy; act_buttonGoSetting
     * hands it to DeviceList.
     */
    public static CallSettings mThis = null;
    /**
     * Static and recreated on every onCreate, so all instances share the latest helper.
     */
    static MyDBHelper mDBHelper;

    TextView textViewDefaultDial;
    Button buttonGoSetting;
    ImageButton ImageButtonZoom;
    Switch SwitchModelRecording;
    ImageButton imageButtonCancel;
    ImageButton imageButtonBack;
    ImageView imageViewModel;
    LinearLayout LinearLayoutAbout;
    LinearLayout LinearLayoutOld;
    LinearLayout LinearLayoutBefore2;
    LinearLayout LinearLayoutModel00;
    LinearLayout LinearLayoutModel01;
    LinearLayout LinearLayoutModel02;
    LinearLayout LinearLayoutModel03;
    LinearLayout LinearLayoutPrivacy;
    /**
     * Request code for the RECORD_AUDIO request, matched in onRequestPermissionsResult and
     * createDialog.
     */
    final int PERMISSION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        mThis = this;
        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        textViewDefaultDial = findViewById(R.id.textViewDefaultDial); // 녹음가능(Samsung, LG 폰)

        imageViewModel = findViewById(R.id.imageViewModel); // 녹음가능(Samsung, LG 폰) 이미지
        LinearLayoutModel00 = findViewById(R.id.LinearLayoutModel00); // 녹음가능(Samsung, LG 폰)
        LinearLayoutModel01 = findViewById(R.id.LinearLayoutModel01); // 녹음가능(Samsung, LG 폰)
        LinearLayoutModel02 = findViewById(R.id.LinearLayoutModel02); // 녹음가능(Samsung, LG 폰)
        LinearLayoutModel03 = findViewById(R.id.LinearLayoutModel03); // 녹음가능(Samsung, LG 폰)

        buttonGoSetting = findViewById(R.id.buttonGoSetting); // 녹음가능(Samsung, LG 폰) 전화설정버튼
        buttonGoSetting.setOnClickListener(v -> act_buttonGoSetting());

        SwitchModelRecording = findViewById(R.id.SwitchModelRecording); // 녹음가능(Samsung, LG 폰) 스위치
        SwitchModelRecording.setOnCheckedChangeListener(this);
        // The disabled switch cannot be toggled by the user, so its state changes only through
        // setChecked; the listener is attached before this, so each of those changes reaches
        // onCheckedChanged.
        SwitchModelRecording.setEnabled(false);
        ImageButtonZoom = findViewById(R.id.ImageButtonZoom); // 녹음가능(Samsung, LG 폰) 화면확대
        ImageButtonZoom.setOnClickListener(v -> act_ImageButtonZoom());
        // Every model-specific view starts hidden and is shown below only for a matching device.
        imageViewModel.setVisibility(View.GONE);
        LinearLayoutModel00.setVisibility(View.GONE);
        LinearLayoutModel01.setVisibility(View.GONE);
        LinearLayoutModel02.setVisibility(View.GONE);
        LinearLayoutModel03.setVisibility(View.GONE);

        textViewDefaultDial.setVisibility(View.GONE);

        // 버튼
        imageButtonCancel = findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(v -> act_imageButtonCancel());

        // Both DeviceList checks must pass before the guide rows and image appear.
        if ( DeviceList.isModel() ) {
            if ( DeviceList.isModelCountry(mThis) ) { // 국내
                // 모델리스트에 있는 전화는 화면 보이기
                LinearLayoutModel00.setVisibility(View.VISIBLE);
                LinearLayoutModel01.setVisibility(View.VISIBLE);
                LinearLayoutModel02.setVisibility(View.VISIBLE);
                LinearLayoutModel03.setVisibility(View.VISIBLE);

                imageViewModel.setVisibility(View.VISIBLE);
                // 언어에 맞는 안내 이미지
                if ( Locale.getDefault().getLanguage().equals("ko") ) {
                    if ( Build.MANUFACTURER.toUpperCase().contains("SAMSUNG") ) imageViewModel.setImageResource(R.drawable.model_s_ko);
                    if ( Build.MANUFACTURER.toUpperCase().contains("LG") ) imageViewModel.setImageResource(R.drawable.model_l_ko);
                } else {
                    if ( Build.MANUFACTURER.toUpperCase().contains("SAMSUNG") ) imageViewModel.setImageResource(R.drawable.model_s_en);
                    if ( Build.MANUFACTURER.toUpperCase().contains("LG") ) imageViewModel.setImageResource(R.drawable.model_l_en);
                }
            }
        }

        imageButtonBack = findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(v -> act_imageButtonBack());

        // 버튼
        LinearLayoutAbout = findViewById(R.id.LinearLayoutAbout);
        LinearLayoutAbout.setOnClickListener(v -> act_LinearLayoutAbout());

        LinearLayoutOld = findViewById(R.id.LinearLayoutOld);
        LinearLayoutOld.setVisibility(View.GONE);

        LinearLayoutPrivacy = findViewById(R.id.LinearLayoutPrivacy);
        LinearLayoutPrivacy.setOnClickListener(v -> act_LinearLayoutPrivacy());
        LinearLayoutPrivacy.setVisibility(View.GONE);

        LinearLayoutBefore2 = findViewById(R.id.LinearLayoutBefore2);
        LinearLayoutBefore2.setOnClickListener(v -> act_LinearLayoutBefore2());
        LinearLayoutBefore2.setVisibility(View.GONE);

        // 구버전 파일 카운트
        int dataCnt = getIntent().getIntExtra("beforeCnt",-1);
        // The extra defaults to -1 when absent, so only a positive count shows the old-version
        // list row; 0 or a missing extra keeps it hidden.
        if ( dataCnt > 0 ) {
            // 쌓인 데이터 있읠때만
            LinearLayoutBefore2.setVisibility(View.VISIBLE);
        }

        // When storage is not mounted, the literal "unmounted" becomes the parent path, so the
        // folder checks below look under that name instead of the storage root.
        String sdPath = "unmounted";
        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        String newPath = "/"+Common.newAppFolderName+"/";
        String beforePath = "/"+Common.beforeAppFolderName+"/";
        File saveFolder = new File(sdPath, newPath);
        File saveFolder2 = new File(sdPath, beforePath);
        // The row appears only when both the new and the previous app folders exist; for example,
        // new present but old missing keeps it hidden.
        if ( saveFolder.exists() ) {
            if ( saveFolder2.exists() ) {
                // 둘다 존재 하면 넣기
                LinearLayoutOld.setVisibility(View.VISIBLE);
            }
        }


        // Triggers onCheckedChanged if this changes the switch state.
        SwitchModelRecording.setChecked(true);
        // The privacy row is shown only when AdAdmob holds consent information that reports an
        // available form; act_LinearLayoutPrivacy then presents it.
        if (AdAdmob.consentInformation != null && AdAdmob.consentInformation.isConsentFormAvailable() ) {
            LinearLayoutPrivacy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void act_LinearLayoutPrivacy() {
        AdAdmob.presentForm(this);
    }

    /**
     * Picks a vendor auto-start screen by case-insensitive manufacturer name; for other
     * manufacturers the intent has no component. The intent is started only when
     * queryIntentActivities finds a match, so a screen absent on the device is skipped. Any
     * exception is printed and swallowed.
     */
    private void act_LinearLayoutAutoStart() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ( "xiaomi".equalsIgnoreCase(manufacturer) ) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ( "oppo".equalsIgnoreCase(manufacturer) ) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ( "vivo".equalsIgnoreCase(manufacturer) ) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ( "huawei".equalsIgnoreCase(manufacturer) ) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if ( list.size() > 0 ) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Alert0 with ParamID "C". SINGLE_TOP with CLEAR_TOP reuses an Alert0 already in the
     * task and removes the activities above it, instead of stacking a new copy; the other
     * launchers here use the same flags.
     */
    private void act_LinearLayoutAbout() {
        Intent intent = new Intent(this, Alert0.class);
        intent.putExtra("ParamID", "C");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void act_LinearLayoutPW() {
        Intent intent = new Intent(this, Password.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void act_imageButtonBack() {
        finish();
    }

    private void act_imageButtonCancel() {
        finish();
    }

    /**
     * This row is visible only when onCreate received a positive beforeCnt.
     */
    private void act_LinearLayoutBefore2() {
        Intent calin = new Intent(this, ListPlayOld.class);
        calin.putExtra("isBefore",1);// 구버전 목록

        calin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        calin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        calin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(calin);
    }

    private void act_ImageButtonZoom() {
        Intent calin = new Intent(this, ZoomImg.class);

        calin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        calin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        calin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(calin);
    }

    private void act_buttonGoSetting() {
        DeviceList.goModelSettings(mThis);
    }

    /**
     * Runs on every state change of SwitchModelRecording, including the setChecked calls in
     * onCreate and after RECORD_AUDIO is granted. It opens the writable database and closes it
     * again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.close();
    }


    // 퍼미션
    public void checkMPermissionEON() {
        // The result comes back in onRequestPermissionsResult under code PERMISSION.
        requestPermissions(
                new String[]{Manifest.permission.RECORD_AUDIO},
                PERMISSION
        );
    }

    /**
     * Every result must be granted: the first denied entry shows the refusal dialog and returns,
     * e.g. {GRANTED, DENIED} stops at index 1. An empty array, as when the request is interrupted,
     * also shows the dialog. Only a fully granted result unchecks the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length ; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            createDialog(PERMISSION).show();
                            return;
                        }
                    }
                    // 모두 허용 되었음
                    SwitchModelRecording.setChecked(false);
                } else {
                    createDialog(PERMISSION).show();
                }
                break;
            }
        }
    }

    /**
     * Builds the refusal dialog for PERMISSION; any other id yields a dialog with no message or
     * buttons.
     */
    protected Dialog createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case PERMISSION: {
                builder.setMessage(getResources().getString(R.string.sNoAgree));
                // While a rationale is allowed, the button retries the request; otherwise, as
                // after a permanent denial, it opens settings, since another request would show no
                // prompt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    builder.setPositiveButton(
                            getResources().getString(R.string.rty001),
                            (dialog, which) -> checkMPermissionEON()
                    );
                } else {
                    builder.setPositiveButton(getResources().getString(R.string.sSttng001),
                            (dialog, which) -> goPermissionSetting()
                    );
                }
                // The empty listener means pressing cancel only dismisses the dialog.
                builder.setNeutralButton(
                        getResources().getString(R.string.bcncl),
                        (dialog, which) -> {
                        }
                );
                break;
            }
        }
        return builder.create();
    }


    /**
     * Same app-details intent as in CPermission, launched from this activity.
     */
    public void goPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

}
