/*
 * Lets the user set, change or clear the app password kept under the "password" settings key.
 * onCreate loads the stored value and, when it is non-empty, turns the switch on and fills both
 * fields. The switch clears the fields and refills them from that loaded value when turned on.
 * Saving stores the field text only when both fields match, then closes the screen.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

public class Password extends Activity implements CompoundButton.OnCheckedChangeListener {

    public static Password mThis;
    static MyDBHelper mDBHelper;

    Switch switch1;

    Button buttonPwOK;
    Button button0;
    ImageButton imageButtonCancel;
    ImageButton imageButtonDone;



    EditText editText1;
    EditText editText2;
    String password;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw);

        mThis = this;

        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);// 파라미터: 저장할화면, DB명, 다른 DB사용시 수정하라는거, 수정한뒤 재설치했을 때 버젼 변화 감시

        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        buttonPwOK= findViewById(R.id.buttonPwOK) ;
        buttonPwOK.setOnClickListener(view -> act_buttonPwOK());

        switch1 = findViewById(R.id.switch1);
        switch1.setOnCheckedChangeListener(this);

        button0= findViewById(R.id.button0) ;
        button0.setOnClickListener(view -> act_button0());

        imageButtonCancel = findViewById(R.id.imageButtonCancel) ;
        imageButtonCancel.setOnClickListener(view -> act_imageButtonCancel());
        imageButtonDone = findViewById(R.id.imageButtonDone) ;
        imageButtonDone.setOnClickListener(view -> act_imageButtonDone());

        editText1.setEnabled(false);
        editText2.setEnabled(false);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // An empty stored value counts as no password, the same as a missing key.
        password = mDBHelper.getKeyData(db,"password");
        db.close();

        if( password != null && password.length() > 0 ){

            editText1.setEnabled(true);
            editText2.setEnabled(true);
            switch1.setChecked(true);
            editText1.setText(password);
            editText2.setText(password);
        }



    }

    /**
     * The done button runs the same save as the OK button.
     */
    private void act_imageButtonDone() {
        act_buttonPwOK();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();


    }

    private void act_imageButtonCancel() {

        finish();
    }

    private void act_button0() {

        finish();
    }

    /**
     * Both fields must match exactly. Two empty fields also match, so saving with the switch off
     * stores an empty password, which onCreate then treats as none.
     */
    private void act_buttonPwOK() {

        String pwNum = editText1.getText().toString();
        String pwNum2 = editText2.getText().toString();
        if( pwNum2.equals( pwNum ) ) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            mDBHelper.putKeyData(db,"password", pwNum);
            db.close();
            Toast.makeText(Password.this, getResources().getString(R.string.savePw), Toast.LENGTH_LONG).show();
            finish();
        }else{
            Toast.makeText(Password.this, getResources().getString(R.string.notPw1), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle first clears and disables both fields; turning it on re-enables them with
        // the password read in onCreate, not with text typed since. The setChecked(true) call in
        // onCreate also runs this, after the password is loaded.
        switch(buttonView.getId()){
            case R.id.switch1:

                editText1.setText("");
                editText2.setText("");
                editText1.setEnabled(false);
                editText2.setEnabled(false);

                if(switch1.isChecked()){

                    editText1.setEnabled(true);
                    editText2.setEnabled(true);

                    editText1.setText(password);
                    editText2.setText((password));

                }
                break;
        }
    }

}
