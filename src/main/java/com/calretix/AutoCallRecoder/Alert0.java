/*
 * Consent screen that stores the user's agreement in the key/value database. Launched without
 * ParamID, OK saves "agreePermissions" = "Y", opens Alert1Model and closes. Launched with ParamID
 * "C", the reject button and alert text are hidden and OK is relabelled; OK then only saves the
 * flag and closes.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Alert0 extends Activity {
	Button ButtonOK, ButtonReject;
	String ParamID;
	TextView alertText;
	MyDBHelper mDBHelper;
	static Alert0 mThis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert0);
		mThis = this;

		ParamID = getIntent().getStringExtra("ParamID");

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		ButtonOK = findViewById(R.id.ButtonOK);
		ButtonOK.setOnClickListener(v -> act_ButtonOK());

		ButtonReject = findViewById(R.id.ButtonReject);
		ButtonReject.setOnClickListener(v -> act_ButtonReject());

		alertText = findViewById(R.id.alertText);

		// The null check must come first because equals is called on ParamID. Any value other than
		// "C" keeps the full layout.
		if(ParamID != null) {
			if (ParamID.equals("C")) {
				ButtonReject.setVisibility(View.GONE);
				alertText.setVisibility(View.GONE);
				ButtonOK.setText(getResources().getString(R.string.bOk));
			}
		}
	}

	private void act_ButtonReject() {
		finish();
	}

	private void act_ButtonOK() {
		// The flag is written and the database closed before navigating, so the value is persisted
		// even though this Activity finishes right after.
		SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(mDB, "agreePermissions", "Y");
		mDB.close();
		// ParamID 가 없을 때만 다음 화면으로 이동
		if(ParamID == null){
			 goContent();
		}
		finish();
	}

	public void goContent() {
		Intent goActivity = new Intent(this, Alert1Model.class);
		goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(goActivity);
	}
}
