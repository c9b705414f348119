/*
 * Shows and edits the memo for one recorded call, which the starting intent identifies by file
 * path, file name and media URI. onCreate reads the matching AutoCallRecoderList row by a
 * substring match on the file name. It fills a missing number, call type or date from the
 * underscore-separated parts of that name, and looks the number up in contacts for a name. Save
 * writes the memo back; when a number was typed for the recording, changeFileName runs first so
 * the stored path carries the new digits. fileName stays the lookup key throughout, while
 * afterFileName holds the name to store.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Memo extends Activity {

	/**
	 * Static reference to the latest instance, set in onCreate and used as the Context for the
	 * database helper and drawables.
	 */
	public static Memo mThis ;
	EditText editTextMemo;
	
	Drawable inImg , outImg;
	InputMethodManager imm;
	ImageButton ImageButtonTelNum,imageButtonCall,imageButtonSave,imageButtonCancel;
	ImageButton imageButtonDel ,imageButtonShare ;
	ImageView imageViewPlay;
	
	TextView textViewArt,textViewTitle,textViewTime1,textViewTime2;
	
	TextView textViewNocallnum;
	Button buttonNocallnum;
	TextView  TextViewFNm ,TextViewCallDate, TextViewCallNm,TextViewCallType, TextViewOriginFNm ;
	
	EditText  EditTextTelNum;
	LinearLayout LinearLayoutTelNum , LinearLayoutOriginFNm;
	ImageView inout;
	
	Uri artUri;

	/**
	 * CallNum, CallNm, CallDate and CallType start as column values and are rewritten into display
	 * text in onCreate; CallDate holds epoch milliseconds as a string until formatted. fileName
	 * never changes after onCreate and is the key for every row lookup, while afterFileName starts
	 * equal to it and is replaced only by changeFileName.
	 */
	String fullPath  = "", CallNum = "", 	CallNm = "", CallDate = "", CallType = "",  Memo  = "", oringinPath = "", fileName = "" ,  afterFileName = "" ;
	/**
	 * Stored in column f1; becomes "Y" when the row already held "Y" or once changeFileName runs,
	 * and defaults to "N" when f1 is null or empty.
	 */
	String isNoCallNum = "N";
	
	/**
	 * Recreated on every onCreate, so it always belongs to the newest instance.
	 */
	static MyDBHelper mDBHelper ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.memo);
        
        mThis = this;
        
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	
        mDBHelper = new MyDBHelper( mThis,  MyDBHelper.dbNm, null,  MyDBHelper.dbVer ); 
        
        
        inImg = ContextCompat.getDrawable( mThis, R.drawable.in );
        outImg = ContextCompat.getDrawable( mThis, R.drawable.out );
        
        editTextMemo = findViewById(R.id.editTextMemo);
        TextViewFNm =findViewById(R.id.TextViewFNm);
        TextViewOriginFNm =findViewById(R.id.TextViewOriginFNm);
		TextViewCallDate = findViewById(R.id.TextViewCallDate);
		TextViewCallNm = findViewById(R.id.TextViewCallNm);
		TextViewCallType = findViewById(R.id.TextViewCallType);
		
		EditTextTelNum = findViewById(R.id.EditTextTelNum);
		LinearLayoutTelNum=findViewById(R.id.LinearLayoutTelNum);
		LinearLayoutOriginFNm=findViewById(R.id.LinearLayoutOriginFNm);
 
		ImageButtonTelNum=findViewById(R.id.ImageButtonTelNum);
	
		ImageButtonTelNum.setOnClickListener(view -> act_ImageButtonTelNum() );
		
        inout =findViewById(R.id.inout);
        
		imageButtonCancel=findViewById(R.id.imageButtonCancel);
		imageButtonCancel.setOnClickListener(view -> act_imageButtonCancel() );

		imageButtonSave=findViewById(R.id.imageButtonSave);
		imageButtonSave.setOnClickListener(view -> act_imageButtonSave() );
		
		imageButtonCall=findViewById(R.id.imageButtonCall);
		imageButtonCall.setOnClickListener(view -> act_imageButtonCall() );

		imageButtonDel=findViewById(R.id.imageButtonDel);
		imageButtonDel.setOnClickListener(view -> act_imageButtonDel() );
		
		imageButtonShare=findViewById(R.id.imageButtonShare);
		imageButtonShare.setOnClickListener(view -> act_imageButtonShare() );
		
        buttonNocallnum=findViewById(R.id.buttonNocallnum);
		buttonNocallnum.setOnClickListener(view -> act_buttonNocallnum() );
		textViewNocallnum=findViewById(R.id.textViewNocallnum);
        
		imageViewPlay=findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(view -> act_imageViewPlay() );
		
		
		
		textViewArt= findViewById(R.id.textViewArt);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTime1=findViewById(R.id.textViewTime1);
		textViewTime2=findViewById(R.id.textViewTime2);
        
        LinearLayoutOriginFNm.setVisibility(View.GONE);
        
        
        Intent intent = getIntent();
       
        fullPath  = intent.getStringExtra("filePath" );
        
		fileName = intent.getStringExtra("fileName" );	
		afterFileName = intent.getStringExtra("fileName" );	
		// The intent must carry the filePath, fileName and uri extras, since fullPath.replaceAll,
		// fileName.replaceAll and Uri.parse are applied to them without null checks.
		artUri  =  Uri.parse( intent.getStringExtra("uri" ) );
		
		
		// Strips the external storage root so only the relative part is shown, e.g.
		// "<root>/Call/a.m4a" becomes "/Call/a.m4a"; replaceAll reads the root as a regular
		// expression.
		String shownPath = fullPath.replaceAll( Environment.getExternalStorageDirectory().getAbsolutePath(), "");
		
				
		TextViewFNm.setText( shownPath  );
		
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Doubling single quotes keeps the name inside the SQL literal; the % on both sides
		// matches any path containing the name, and only the first matching row is read.
		Cursor cursor =  db.rawQuery("SELECT * FROM AutoCallRecoderList WHERE path like '%" + fileName.replaceAll("'", "''") + "%' " ,  null);
			
		
		if( cursor.moveToNext() ){

				Memo = cursor.getString(  cursor.getColumnIndexOrThrow("memo")) ;
				CallNum = cursor.getString(  cursor.getColumnIndexOrThrow("CallNum")) ;
				CallNm = cursor.getString(  cursor.getColumnIndexOrThrow("CallNm")) ;
				CallDate = cursor.getString(  cursor.getColumnIndexOrThrow("CallDate")) ;
				CallType = cursor.getString(  cursor.getColumnIndexOrThrow("CallType")) ;
				
    			// f1 holds the flag saved by act_imageButtonSave; f2, when non-empty, is a file
    			// name joined to a maker-specific folder below.
    			isNoCallNum = cursor.getString(  cursor.getColumnIndexOrThrow("f1")) ;
    			
			
    			String tempFNm  = cursor.getString(  cursor.getColumnIndexOrThrow("f2")) ;
    			
    			
    			if( tempFNm== null )  tempFNm = "";
    			
    			
    			
    			
    			if( tempFNm.length() > 0 ){
    				
    				LinearLayoutOriginFNm.setVisibility(View.VISIBLE);
    				// Only Samsung and LG makers get a path; on other devices oringinPath stays ""
    				// and the row shows empty text.
    				if (Build.MANUFACTURER.toLowerCase().contains("samsung") ) {
    					oringinPath =  DeviceList.CallPathSamsung+"/"+tempFNm;
    				}
        			if (Build.MANUFACTURER.toLowerCase().contains("lg") ) { 
        				oringinPath =      DeviceList.CallPathLG+"/"+tempFNm ;
        			}

    				    				
    				TextViewOriginFNm.setText( oringinPath  );
    			}
    			
    			
    			
    			if( isNoCallNum==null || isNoCallNum.equals("")) isNoCallNum = "N";
    			
    			if( CallNum != null && ! CallNum.equals("")){
    				 // Only values Common.isNum accepts are formatted, using the default locale's
    				 // country.
    				 if( Common.isNum( CallNum )   ){
    					 CallNum = PhoneNumberUtils.formatNumber( CallNum, Locale.getDefault().getCountry() );							 
    				 }
    			}
    			
    		
		}
			
		
		
	    String fName = fileName;
	
	    // file name parts: date _ time _ number _ call type
	    String[] sf = fName.split("_");
	 
	    // When the row gave no number, the third part of the file name is used, but only if the
	    // name splits into at least four parts.
	    if( CallNum==null || CallNum.length()==0 ){
		    if( sf.length >= 4 ){

		    	CallNum  =   sf[2];
		    	
				if( Common.isNum( CallNum )){
					CallNum = PhoneNumberUtils.formatNumber( CallNum, Locale.getDefault().getCountry() );							 
				}
				
				if( CallNm == null || CallNm.length() == 0 ){
				    if(CallNum != null && ! CallNum.equals("")){
				    	
						  // Dashes are removed on both sides, so the number matches a contact
						  // whose stored number or display name equals it digit for digit. Every
						  // returned row overwrites CallNm and CallNum, so the last row wins and
						  // the number takes the contact's stored form.
						  String selection = "( replace( data1 , '-', '') = ?";
						  selection += " or ";
						  selection += " replace( display_name , '-', '') = ?";
						  selection += ")";
						  String[] selectionArgs = { CallNum.replaceAll("-", ""), CallNum.replaceAll("-", "") };
				    			
				    	
				    	String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER    };
				    	
		    			Cursor c =   getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
				    	
		    			while (c.moveToNext()) {

		    				CallNm = c.getString(1);
		    				CallNum = c.getString(2); 
		    				
		    				
		    			}

		    			c.close();

				    }
				}
				
			}
	    }


		
		if( CallType== null || CallType.length() ==0 ){
			 if( sf.length >= 4 ){
				 CallType  = sf[3]  ;    			
			 }
		}
		
		
		
		// The unbraced outer if guards the whole chain: "1" and "2" pick a label and image, any
		// other non-empty code blanks the label and clears the image, and an empty code leaves
		// both untouched.
		if(  CallType != null && CallType.length() != 0 )
		if(  CallType.equals("1") ) {
			CallType  = getResources().getString(R.string.i001);
			inout.setImageDrawable(inImg);
		}else if(  CallType.equals("2") ){
			CallType  = getResources().getString(R.string.o001);
			inout.setImageDrawable(outImg);
		
		}else{
			CallType  = "";
			inout.setImageDrawable(null);
		}
		
		
		
		
		if( CallDate== null || CallDate.length() ==0 ){
			 if( sf.length >= 4 ){    
   
		    
			// Date and time parts are joined into yyyyMMddHHmmss and parsed in the default time
			// zone to epoch milliseconds; on a parse failure CallDate stays empty and is later
			// shown as "".
			fName   =   sf[0] + sf[1] ;
		
			SimpleDateFormat dformat = new SimpleDateFormat ("yyyyMMddHHmmss");
			
			
			try {
				CallDate   = dformat.parse(fName).getTime()+"";
			
			} catch (ParseException e) {
				 e.printStackTrace();
			}
			 }
		}
		
		if(  CallDate != null && CallDate.length() != 0 ){
			 DateFormat fmtDate =   DateFormat.getDateInstance(DateFormat.MEDIUM);	
			 DateFormat fmtTime =   DateFormat.getTimeInstance(DateFormat.SHORT); 
			 // Shown as a medium date and a short time separated by two spaces; Long.parseLong
			 // throws if a stored CallDate is not a plain number.
			 CallDate = fmtDate.format( Long.parseLong(CallDate)   ) +"  "+  fmtTime.format( Long.parseLong(CallDate)  ) ;
		}

		cursor.close();
        db.close();
        
    	
        
    	
        
    	// Fields may still be null from the database, and the equals calls and texts below need
    	// non-null values.
    	if( CallDate == null ) CallDate = "";
    	if( CallNum == null ) CallNum= "";
    	if( CallNm == null  ) CallNm = "";
    	if( Memo == null )  Memo = "" ;
    	

        TextViewCallDate.setText( ""+ CallDate );
        
        // When both are equal they are shown once; otherwise the display is "name ( number )",
        // which gives " ( number ) " if no name was found.
        if( CallNm.equals(CallNum)  ){
           	TextViewCallNm.setText( ""+CallNm );
        }else{
           	TextViewCallNm.setText( ""+CallNm + " ( "+CallNum+" ) "  );
        }
        

		TextViewCallType.setText( ""+ CallType );
		editTextMemo.setText( ""+ Memo );
		LinearLayoutTelNum.setVisibility(View.GONE);
		// "NoCallNum" is the number placeholder: it reveals the info button and the number input.
		// A "Y" flag also reveals the input, prefilled with the current number.
		if( !CallNum.equals("")  )
		if(   CallNum.equals("NoCallNum")   ) {
			buttonNocallnum.setVisibility(View.VISIBLE);
			LinearLayoutTelNum.setVisibility(View.VISIBLE);
		}			
		
			
		if(   isNoCallNum.equals("Y")   ) {			
			LinearLayoutTelNum.setVisibility(View.VISIBLE);
			EditTextTelNum.setText(CallNum);
		}		
	}
    

	



	private void act_buttonNocallnum() {
		
		
		// Dialog 2 only informs and has a single dismiss button.
		createDialog(2).show();
		
		
	}






	private void act_imageButtonShare() {
        
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("audio/*");
		sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Shares the media URI rather than the file path, so the receiving app reads the recording
		// through the content resolver.
		sharingIntent.putExtra(Intent.EXTRA_STREAM, artUri);
		startActivity(Intent.createChooser(sharingIntent, null));    
		
	}






	private void act_imageButtonDel() {
		
		// Dialog 1 asks for confirmation before anything is deleted.
		createDialog(1).show();
	}






	private void act_imageButtonCall() {

		// Does nothing for an empty number; otherwise all non-digits are dropped, e.g.
		// "010-1234-5678" dials "01012345678". ACTION_DIAL only opens the dialer and places no
		// call.
		if(  CallNum == null || CallNum.replaceAll("-", "").length() < 1  ) 	{
			
		}else{
			

			String c = CallNum.replaceAll("-", "");
			c = c.replaceAll(   "[^0-9]","");

			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+  c ));
			startActivity(intent);
		}
	}






	private void act_imageButtonSave() {
		
		
		imm.hideSoftInputFromWindow(      editTextMemo.getWindowToken()  , 0);
		// Renaming is considered only when the number input holds text.
		if( EditTextTelNum.getText().length() > 0 ){
			
			// A placeholder recording has its "_NoCallNum_" part replaced by the typed digits.
			if( CallNum.equals("NoCallNum") )
			changeFileName("NoCallNum");

			// Otherwise isNoCallNum "Y" marks a number that was set by hand earlier. The file is
			// only renamed again when the digits typed differ from the current number's digits, so
			// "010-1234" and "0101234" count as equal; the name holds the digits alone.
			else if(   isNoCallNum.equals("Y")   ) {			 
				
				if(    

		
						!CallNum.replaceAll(   "[^0-9]","").equals(   EditTextTelNum.getText().toString().replaceAll(   "[^0-9]","")  )		)

				changeFileName(CallNum.replaceAll(   "[^0-9]",""));
			}
			
		}

		
		
		// The row is still found by the original fileName because the table holds the old path. An
		// update sets memo, flag and the new path, while an insert stores only path, memo and f1.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		Cursor cursor =  db.rawQuery("SELECT * FROM AutoCallRecoderList WHERE path like '%" + fileName.replaceAll("'", "''") + "%'"     ,  null);
			
		
		if(  cursor.moveToNext()   ){

			db.execSQL("update  AutoCallRecoderList  set  memo = '"+editTextMemo.getText().toString().replaceAll("'", "''") +"' , f1 = '"+isNoCallNum+"', path = '"+afterFileName.replaceAll("'", "''") +"' WHERE path like '%" + fileName.replaceAll("'", "''") + "%'"      );
		}else{
			
			db.execSQL("insert into  AutoCallRecoderList  (path ,  memo , f1 )  values  (  '"+afterFileName.replaceAll("'", "''") +"', '"+  editTextMemo.getText().toString().replaceAll("'", "''") +"','"+isNoCallNum+"')  ;"       );

		}
		
		
	
		cursor.close();	
		db.close();
		
        
        // The activity closes 300 ms later from the Timer's thread, and the task cancels its own
        // Timer so that thread ends.
        Timer finishTimer = new Timer();
        TimerTask tr = new TimerTask()   { 
    		@Override
    		public void run() {  
    			try{ finish();   }catch(Exception e){ e.printStackTrace();}  
    			finishTimer.cancel();
    		}
    	};
    	
    	finishTimer.schedule(     tr  , 300);
		
	}






	private void act_imageButtonCancel() {
		
		
		// Leaves without writing anything, so edits made on screen are discarded.
		imm.hideSoftInputFromWindow(      editTextMemo.getWindowToken()  , 0);
		
        Timer finishTimer = new Timer();
        TimerTask tr = new TimerTask()   { 
    		@Override
    		public void run() {  
    			try{ finish();   }catch(Exception e){ e.printStackTrace();}  
    			finishTimer.cancel();
    		}
    	};
    	
    	finishTimer.schedule(     tr  , 300);
		
	}






	private void act_imageViewPlay() {

		
		
	}






	private void act_ImageButtonTelNum() {
		
		
		
        // Lets the user pick a phone contact; request code 10 is handled in onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI );
       
        startActivityForResult(i, 10);

		
		
	}
    

    @Override
    protected void onStart() {
    	super.onStart();
    	

    	// Clears every notification this app posted each time the screen becomes visible.
    	NotificationManager notificationManager = ( NotificationManager )  getSystemService(  NOTIFICATION_SERVICE );
		notificationManager.cancelAll();
    	
    }
    
    

    @Override
    protected void onStop() {
    	super.onStop();
      
    	
    	
    }

    
    
        
    /**
     * Wrapping both numbers in underscores limits the replacement to a whole name part. For
     * example, with "abc_def_NoCallNum_2" and "010-1234" typed, afterFileName becomes
     * "abc_def_0101234_2". The flag is set to "Y" first, so it stays "Y" even if the rename fails.
     */
    public void  changeFileName(String oldCN ){
  			
		isNoCallNum = "Y";  			
  			
		String CN =  "_"  +   oldCN +   "_" ;
		String CNR =  "_"  +   EditTextTelNum.getText().toString().replaceAll(   "[^0-9]","" ) +   "_" ;

		afterFileName    = fileName.replace(CN   ,  CNR );

		
		ContentResolver contentResolver = getApplicationContext().getContentResolver();	
		
		 // On Q and later only the MediaStore display name and title change, while fullPath and
		 // CallNum keep their old values.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			 
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.DISPLAY_NAME,  afterFileName);
				values.put(MediaStore.Audio.Media.TITLE, afterFileName);
				
				contentResolver.update(artUri, values, null, null);

		 }else{
		 
		 File from = new File(   fullPath);
		 // replaceAll reads CN as a regular expression, which leaves digits and underscores
		 // matching literally.
		 fullPath  = fullPath.replaceAll(  CN   ,  CNR );
		 File to = new File(  fullPath);

			
		  // On success, the new file is scanned and the old media entry removed. On failure,
		  // fullPath and afterFileName are restored so the save stores the unchanged path.
		  if( from.renameTo(to)){
			 
			  CallNum = EditTextTelNum.getText().toString().replaceAll(   "[^0-9]","");

			  Uri scanFileUri = Uri.fromFile(to);
			  sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanFileUri));

				contentResolver.delete(artUri, null, null);
			  
		  }else{
			  fullPath = from.getPath();
			  afterFileName = fileName;
			  Toast.makeText(getApplicationContext(),"err:"+"file name change error",Toast.LENGTH_SHORT).show();
		  }
		 }
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fills the number input from column index 1 of the first row of the picked contact.
        if (requestCode == 10)
            if (resultCode == RESULT_OK) {


                Cursor c = null;

                if( data != null )
                c    = getContentResolver().query( data.getData(), new String[]{  ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER  }, null  , null, null      );

                if( c!= null ){
                	c.moveToFirst();               	
                	EditTextTelNum.setText( c.getString(1));
                	c.close();
                }
                
                if( data != null )
                data.getDataString();


            }
    }

    
	/**
	 * Builds the dialog for an id: 1 confirms deletion, 2 explains the missing number, and any
	 * other id gets a dialog with no title, message or buttons.
	 */
	protected Dialog createDialog(int _id)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		
		if(_id == 1){
			builder.setTitle(getResources().getString(R.string.sNotice));//문자 삽입
			builder.setMessage(getResources().getString(R.string.s11));//문자 삽입
			builder.setPositiveButton(  getResources().getString(R.string.bDel),
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){	
						// Removes the media entry, and before Q also deletes the file by path. It
						// then asks an open ListPlayOld to reload through getMp3Media(0) before
						// closing this screen.
						getApplicationContext().getContentResolver().delete(artUri, null, null);						
					   
					   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						   
						   File file = new File( fullPath   );
						   file.delete();
					      
					   }

						
				        if( ListPlayOld.mThis != null )
				        	ListPlayOld.mThis.getMp3Media( 0);
						finish();
					}
				}
			  );
			
			
			builder.setNegativeButton(  getResources().getString(R.string.sNo),
				      new DialogInterface.OnClickListener(){
				          public void onClick(DialogInterface dialog, int which){
				        	  dialog.cancel();
				      }
				  }
			);
		
		}
		
		

		if(_id == 2){
			builder.setTitle( getResources().getString(R.string.nocallnum1) );//문자 삽입
			builder.setMessage( getResources().getString(R.string.nocallnum2));//문자 삽입
			
			
			
			builder.setNegativeButton(  getResources().getString(R.string.bDone),
				      new DialogInterface.OnClickListener(){
				          public void onClick(DialogInterface dialog, int which){
				        	 dialog.cancel();
				      }
				  }
			);
		
		}
		
		
		
		
		
		return builder.create();
	}
    
    
    
    
}
