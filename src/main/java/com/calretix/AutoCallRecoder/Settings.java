/*
 * Edits the recording preferences kept as key/value rows through MyDBHelper: auto-record, two
 * notice flags, auto-delete and a file count. onCreate loads the stored values into check boxes
 * and the count field. Save writes all of them back as "Y"/"N" plus the typed text, runs autoDel,
 * asks an open ListA to reload its media, and closes. The panel holding the count field is shown
 * only while auto-delete is checked, and two more buttons open the password and about screens.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class Settings extends Activity implements View.OnClickListener{
	/**
	 * Static reference set in onCreate so other classes can reach the open screen.
	 */
	public static Settings mThis;
	static MyDBHelper mDBHelper;
	CheckBox checkBoxNoticeV,checkBoxNoticeS,checkBoxAutoDel,checkBoxAutoRecode;
	ImageButton imageButtonCancel,imageButtonSave;
	EditText editTextFileNum;
	Button buttonPW;
	Button buttonAbout;

	String password;
	String AutoDel;
	String AutoRecode;
	String NoticeV;
	String NoticeS;
	String DelFileNum;
	LinearLayout LinearLayoutSub;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mThis = this;
		mDBHelper = new MyDBHelper(mThis,MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		checkBoxAutoRecode = findViewById(R.id.checkBoxAutoRecode);
		checkBoxAutoRecode.setOnClickListener(this);
		checkBoxNoticeV = findViewById(R.id.checkBoxNoticeV);
		checkBoxNoticeV.setOnClickListener(this);
		checkBoxNoticeS = findViewById(R.id.checkBoxNoticeS);
		checkBoxNoticeS.setOnClickListener(this);
		checkBoxAutoDel = findViewById(R.id.checkBoxAutoDel);
		checkBoxAutoDel.setOnClickListener(this);
		imageButtonCancel = findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(this);
		imageButtonSave = findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(this);
		buttonPW = findViewById(R.id.buttonPW);
		buttonPW.setOnClickListener(this);
		buttonAbout = findViewById(R.id.buttonAbout);
		buttonAbout.setOnClickListener(this);
		editTextFileNum = findViewById(R.id.editTextFileNum);
		
		LinearLayoutSub=findViewById(R.id.LinearLayoutSub);
		LinearLayoutSub.setVisibility(View.GONE);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		AutoDel = mDBHelper.getKeyData(db, "AutoDel");
		NoticeV = mDBHelper.getKeyData(db, "NoticeV");
		NoticeS = mDBHelper.getKeyData(db, "NoticeS");
		AutoRecode = mDBHelper.getKeyData(db, "AutoRecode");
		DelFileNum = mDBHelper.getKeyData(db, "DelFileNum");
		db.close();
		// A missing AutoRecode key counts as enabled, while the other flags stay unchecked unless
		// stored as "Y".
		if(AutoRecode==null||AutoRecode.equals("Y")){
			checkBoxAutoRecode.setChecked(true);
		}
		if(NoticeV!=null&&NoticeV.equals("Y")){
			checkBoxNoticeV.setChecked(true);
		}
		if(NoticeS!=null&&NoticeS.equals("Y")){
			checkBoxNoticeS.setChecked(true);
		}
		if(AutoDel!=null&&AutoDel.equals("Y")){
			checkBoxAutoDel.setChecked(true);
			LinearLayoutSub.setVisibility(View.VISIBLE);
		}
		// An empty or missing count leaves the field at its layout default.
		if(DelFileNum!=null&&!DelFileNum.equals("")){
			editTextFileNum.setText(DelFileNum);
		}
	}
	public static void goUrl1(){
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonCancel:
			finish();
			break;
		case R.id.imageButtonSave:
			// Every save writes all five keys, so keys missing before are set afterwards.
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if(checkBoxAutoDel.isChecked())mDBHelper.putKeyData(db, "AutoDel","Y");
			else mDBHelper.putKeyData(db, "AutoDel","N");
			if(checkBoxNoticeV.isChecked())mDBHelper.putKeyData(db, "NoticeV","Y");
			else mDBHelper.putKeyData(db, "NoticeV","N");
			if(checkBoxNoticeS.isChecked())mDBHelper.putKeyData(db, "NoticeS","Y");
			else mDBHelper.putKeyData(db, "NoticeS","N");
			if(checkBoxAutoRecode.isChecked())mDBHelper.putKeyData(db, "AutoRecode","Y");
			else mDBHelper.putKeyData(db, "AutoRecode","N");
			// Stored exactly as typed; no numeric check happens here.
			mDBHelper.putKeyData(db, "DelFileNum",editTextFileNum.getText().toString());
			// Runs on the same open database after the new values are written.
			mDBHelper.autoDel(db);
			db.close();

			if(ListA.mThis!=null)ListA.mThis.getMp3Media(0);
			finish();
			break;
		case R.id.checkBoxAutoDel:
			// Toggling only changes visibility; nothing is stored until Save.
			if(checkBoxAutoDel.isChecked()){
				LinearLayoutSub.setVisibility(View.VISIBLE);
			}else LinearLayoutSub.setVisibility(View.GONE);
			break;
		case R.id.buttonPW:
			Intent intent = new Intent(this,Password.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// This screen closes when the password screen opens, whereas the about screen leaves
			// it open so going back returns here.
			finish();
			break;
		case R.id.buttonAbout:
			Intent aboutIntent = new Intent(this,Alert0.class);
			aboutIntent.putExtra("ParamID", "C");
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(aboutIntent);
		}
	}
}
