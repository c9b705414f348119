/*
 * Guides the user through enabling a device-specific recording setting, then requests
 * READ_PHONE_STATE before opening MainActivity. onCreate hides the instruction blocks and shows
 * only the first one when DeviceList matches the model and country; that block pairs with a
 * picture chosen by manufacturer and language. Turning the switch on reveals the remaining blocks
 * and the picture and enables OK. OK requests the permission, and onRequestPermissionsResult
 * stores "agreePermissions2" and "AutoRecode" as "Y" and moves on only when every result is
 * granted. Any denial shows dialog 2, which offers a retry or the app settings screen. mThis and
 * the static helper are replaced on each onCreate.
 */
package com.calretix.AutoCallRecoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class Alert1Model extends Activity implements CompoundButton.OnCheckedChangeListener {
	Button ButtonOK, buttonGoSetting;
	TextView textViewDefaultDial;
	ImageView imageViewModel;
	ImageButton ImageButtonZoom;
	LinearLayout LinearLayoutModel01, LinearLayoutModel02, LinearLayoutModel03;
	Switch SwitchModelRecording;

	/**
	 * Set in onCreate; dialog callbacks use it to finish this screen.
	 */
	public static Alert1Model mThis;
	static MyDBHelper mDBHelper;

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	final int PERMISSION = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelalert);
		mThis = this;

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();

		// popupModelYN is written as "Y" only on models that DeviceList recognizes; other devices
		// leave it untouched.
		if (DeviceList.isModel()) {
			mDBHelper .putKeyData(mDB, "popupModelYN", "Y");
		}
		mDBHelper.getKeyData(mDB, "RunClassName");
		mDB.close();

		textViewDefaultDial = findViewById(R.id.textViewDefaultDial);
		imageViewModel = findViewById(R.id.imageViewModel);

		LinearLayoutModel01 = findViewById(R.id.LinearLayoutModel01);
		LinearLayoutModel02 = findViewById(R.id.LinearLayoutModel02);
		LinearLayoutModel03 = findViewById(R.id.LinearLayoutModel03);

		buttonGoSetting = findViewById(R.id.buttonGoSetting);
		buttonGoSetting.setOnClickListener(v -> act_buttonGoSetting());

		ImageButtonZoom = findViewById(R.id.ImageButtonZoom);
		ImageButtonZoom.setOnClickListener(v -> act_ImageButtonZoom());

		SwitchModelRecording = findViewById(R.id.SwitchModelRecording);
		SwitchModelRecording.setOnCheckedChangeListener(this);

		// All optional parts start hidden. Only block 01 can be shown from onCreate; the rest
		// waits for the switch.
		imageViewModel.setVisibility(View.GONE);
		LinearLayoutModel01.setVisibility(View.GONE);
		LinearLayoutModel02.setVisibility(View.GONE);
		LinearLayoutModel03.setVisibility(View.GONE);
		textViewDefaultDial.setVisibility(View.GONE);

		if (DeviceList.isModel() && DeviceList.isModelCountry(mThis)) {
			LinearLayoutModel01.setVisibility(View.VISIBLE);
			if (Locale.getDefault().getLanguage().equals("ko")) {
				// The manufacturer is matched as a substring of the upper-cased
				// Build.MANUFACTURER. If neither name matches, the image keeps its layout source,
				// and the picture stays hidden until the switch is turned on.
				if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
					imageViewModel.setImageResource(R.drawable.model_s_ko);
				}
				if (Build.MANUFACTURER.toUpperCase().contains("LG")) {
					imageViewModel.setImageResource(R.drawable.model_l_ko);
				}
			} else {
				if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
					imageViewModel.setImageResource(R.drawable.model_s_en);
				}
				if (Build.MANUFACTURER.toUpperCase().contains("LG")) {
					imageViewModel.setImageResource(R.drawable.model_l_en);
				}
			}
		}

		ButtonOK = findViewById(R.id.ButtonOK);
		ButtonOK.setOnClickListener(v -> act_ButtonOK());
		// OK starts disabled, so the permission request cannot run before the user turns the
		// switch on.
		ButtonOK.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void act_ButtonOK() {
		checkMPermissionModel();
	}

	private void act_ImageButtonZoom() {
		Intent goActivity = new Intent(this, ZoomImg.class);
		goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(goActivity);
	}

	private void act_buttonGoSetting() {
		DeviceList.goModelSettings(mThis);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		// Only the switch is registered with this listener. Turning it on reveals blocks 02 and 03
		// and the picture, and they remain visible if the switch is turned off again.
		switch (buttonView.getId()) {
			case R.id.SwitchModelRecording:
				if (isChecked) {
					ButtonOK.setEnabled(true);
					LinearLayoutModel02.setVisibility(View.VISIBLE);
					LinearLayoutModel03.setVisibility(View.VISIBLE);
					imageViewModel.setVisibility(View.VISIBLE);
				}
		}
		// This runs on every change, so turning the switch off disables OK again while the
		// revealed sections stay shown.
		if (SwitchModelRecording.isChecked() == false) {
			ButtonOK.setEnabled(false);
		}
		mDB.close();
	}

	//--------------------------------------------
	// Permission
	//--------------------------------------------
	public void checkMPermissionModel() {
		// Permission 체크
		this.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					// A single non-granted entry is enough to show dialog 2 and stop; the flags
					// are written only when all entries are granted.
					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							createDialog(2).show();
							return;
						}
					}
					// Both flags are written and the database closed before MainActivity starts
					// and this screen finishes.
					SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
					mDBHelper.putKeyData(mDB, "agreePermissions2", "Y");
					mDBHelper.putKeyData(mDB, "AutoRecode", "Y");
					mDB.close();
					goContent();
					finish();
				} else {
					createDialog(2).show();
				}

			}
		}
	}

	public void goContent() {
		Intent goActivity = new Intent(this, MainActivity.class);
		goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(goActivity);
	}

	/**
	 * Builds the dialog without showing it; callers call show(). An id other than 2 or 5 yields a
	 * dialog with no message and no buttons.
	 */
	protected Dialog createDialog(int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//-------------------------------
		if (id == 2) {
			builder.setMessage(getResources().getString(R.string.sNoAgree));
			// After a plain denial, shouldShowRequestPermissionRationale is true, so the retry
			// button can ask again. After "don't ask again" it is false, and only the settings
			// screen can grant the permission.
			if(shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)){ // 권한거부
				builder.setPositiveButton(getResources().getString(R.string.rty001), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkMPermissionModel();
					}
				});
			}else { // 권한거부 + 다시 묻지 않음
				builder.setPositiveButton(getResources().getString(R.string.sSttng001), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goPermissionSetting();
					}
				});
			}
			// The neutral button closes this screen through mThis and leaves the permission
			// ungranted.
			builder.setNeutralButton(getResources().getString(R.string.sExt001), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mThis.finish();
				}
			});
		}

		//-------------------------------
		if (id == 5) {
			// In dialog 5, OK turns the switch back on, which re-runs onCheckedChanged; "No" just
			// dismisses.
			builder.setMessage(getResources().getString(R.string.sRetrySelect));
			builder.setPositiveButton(getResources().getString(R.string.bOk), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SwitchModelRecording.setChecked(true);
				}
			});
			builder.setNeutralButton(getResources().getString(R.string.sNo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		//-------------------------------
		return builder.create();
	}

	public void goPermissionSetting() {
		// 앱 상세 설정 화면 열기
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}
}
