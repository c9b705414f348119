/*
 * Startup screen that decides where the app goes first. onCreate runs a chain of gates: the
 * manufacturer check, a launch counter kept in the key/value store behind MyDBHelper, the
 * phone-state permission, a one-time model alert, an optional stored password, and then media and
 * contact permissions. Each gate either opens another activity and finishes, or stops on this
 * screen. When the user stays here, the start arrow or the OK button leads through CPermission to
 * onRequestPermissionsResult and then clickStart, which calls goMain.
 */
package com.calretix.AutoCallRecoder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	TextView textViewStart;
	/**
	 * Static handle to the latest created instance, set in onCreate and passed to the CPermission
	 * helpers.
	 */
	public static MainActivity mThis;
	static MyDBHelper mDBHelper;
	EditText editText1;
	LinearLayout linearLayoutPW;
	ImageButton imageButtonStart;
	Button buttonPwOK;
	String password;
	
	/**
	 * Dialog id understood by createDialog; other ids give a dialog with no content.
	 */
	static final int IS_NOT_MODEL = 99;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mThis	=	this;
		linearLayoutPW	=	findViewById(R.id.linearLayoutPW);
		editText1	=	findViewById(R.id.editText1);
		imageButtonStart	=	findViewById(R.id.imageButtonStart);
		buttonPwOK	=	findViewById(R.id.buttonPwOK);
		textViewStart = findViewById(R.id.textViewStart);
		
		// Set before the manufacturer gate, so on other devices the arrow still answers, with the
		// not-supported dialog.
		imageButtonStart.setOnClickListener(view -> act_imageButtonStart());
	
		// On non-matching devices the rest of onCreate is skipped, so mDBHelper is never created
		// here; onStart shows the notice instead.
		if(Build.MANUFACTURER.toLowerCase().contains("samsung") == false){
			linearLayoutPW.setVisibility(View.GONE);
			return;
		}
		
		// popup model alert 처리
		String popupModelYN;
			// mCnt 1증가
		mDBHelper = new MyDBHelper(MainActivity.mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		popupModelYN = mDBHelper.getKeyData(db, "popupModelYN");
	
		String mcnt = mDBHelper.getKeyData(db, "mainCnt");
		if (popupModelYN == null || popupModelYN.length() == 0)
			popupModelYN = "N";
		if (mcnt == null || mcnt.equals(""))
				mcnt = "0";
		// Stored counter is text, e.g. "4" becomes 5 and is written back as "5"; a missing value
		// starts from "0", so the first launch stores "1".
		int nMCnt	=	Integer.parseInt(mcnt) + 1;
		mcnt = "" + nMCnt;
		mDBHelper.putKeyData(db, "mainCnt", mcnt);
		
		// Closed before any branch below starts another activity and finishes.
		db.close();
				
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(this, Alert0.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		
		// 전화 권한이 허용이면...
		if(DeviceList.isModel() == true && popupModelYN.equals("N")){// MODEL 삼성폰
			Intent intent = new Intent(this, Alert1Model.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		
		// All entry controls start hidden, and each remaining branch shows only the ones it needs.
		linearLayoutPW.setVisibility(View.GONE);// 암호입력
		imageButtonStart.setVisibility(View.GONE);//화살표 이미지 클릭
		buttonPwOK.setOnClickListener(view -> act_buttonPwOK());// OK
		textViewStart.setVisibility(View.GONE);// "Touch Arrow"
		
		db = mDBHelper.getWritableDatabase();
		password = mDBHelper.getKeyData(db, "password");
		db.close();
		
		// A stored password stops the flow here; OK leads through the permission check to
		// clickStart, which compares the typed text.
		if(password != null && password.equals("") == false){// 암호설정했었슴...
			linearLayoutPW.setVisibility(View.VISIBLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
			return;
		}
		
		// From Android 13 the media-audio permission replaces external storage; below that, both
		// branches check the same pair.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ // Android 13 (Tiramisu) and higher
			if ((checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED)
					&& (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
				goMain();
				return;
			}
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){ // Android 10 and higher
			if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					&& (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
				goMain();
				return;
			}
		}else{ // Android Legacy
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				goMain();
				return;
			}
		}
		
		// Reached only when some required permission is missing, so the arrow is offered to
		// request it.
		imageButtonStart.setVisibility(View.VISIBLE);
		textViewStart.setVisibility(View.VISIBLE);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
		// Runs on every start, including a return from the background, so the notice reappears
		// each time.
		if(Build.MANUFACTURER.toLowerCase().contains("samsung") == false)
			createDialog(IS_NOT_MODEL).show();
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	public void goMain(){
		Intent intent = new Intent(this, ListPlaySam.class);
		// Clearing the task top and finishing keeps this screen out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void clickStart(){
		// With no password set, any typed text is ignored.
		if(password == null || password.equals("")){
			goMain();
			return;
		}
		String s = editText1.getText().toString();
		if(password.equals(s)){
			goMain();
			return;
		} else {
		    Toast.makeText(MainActivity.this, getResources().getString(R.string.notPw), Toast.LENGTH_LONG).show();
		}
	}
	
	private void act_buttonPwOK(){
		CPermission.checkMPermission(mThis);
	}
	private void act_imageButtonStart(){
		// popup model alert 처리(Samsung phone만 녹음 지원)
		if (Build.MANUFACTURER.toLowerCase().contains("samsung") == false) {
				createDialog(IS_NOT_MODEL).show();
				return;
		}
		
		CPermission.checkMPermission(mThis);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case CPermission.PERMISSION: {	
			// An empty result array, as when the request is cancelled, is treated like a denial.
			if (grantResults.length > 0) {
				for (int i = 0; i < grantResults.length; i++) {
			        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {// == deny
						CPermission.createDialog(CPermission.PERMISSION, mThis).show();
						return;
					}
				}
				// Reached only when every entry equals PERMISSION_GRANTED; a single denial shows
				// the CPermission dialog instead.
				clickStart();// 모든 권한이 허용됨
				return;
			} else{
				CPermission.createDialog(CPermission.PERMISSION, mThis).show();
				return;
			}
		}
		}
	}
	
	protected Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == IS_NOT_MODEL) {
			builder.setTitle(getResources().getString(R.string.sNotice));
			builder.setMessage(getResources().getString(R.string.notSupportModel));
			// The empty handler only closes the dialog.
			builder.setNegativeButton("OK", (dialog,  which) -> {} );
		}
		return builder.create();
	}
	
}
