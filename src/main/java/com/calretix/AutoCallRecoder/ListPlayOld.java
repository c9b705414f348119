/*
 * Shows call recordings stored in the MediaStore as a paged list, split between the relative
 * folders Notifications/AutoCallRecorder/A and .../B, and lets the user play, search, move, delete
 * and select them. getMp3Media shows a loading dialog and, one second later, posts to
 * handlerGetMp3Media on the main looper. That handler queries 50 media rows per page, attaches
 * memos from the AutoCallRecoderList table, appends each row to the static list in MP3Multi and
 * rebuilds the adapter. Checked rows live in alCheck and feed the delete, move (setImport) and
 * select-all actions. Playback buttons delegate to MP3Multi, and a one-second timer started in
 * onStart copies the player position into seekBar1.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the scroll listener to show or hide the "more" button at the end of the list; the
 * item click callback is left empty.
 */
public class ListPlayOld extends Activity implements AdapterView.OnItemClickListener , AbsListView.OnScrollListener {
	
    ListView listView1;
    ListPlayOldAdapter adapter;
    /**
     * Created in onCreate; each user opens its own database from it and closes it when done.
     */
    static MyDBHelper mDBHelper;
    /**
     * Maps a list position to the same position, both as decimal strings, for every checked row;
     * getMp3Media always replaces it with an empty map, so checks never survive a reload.
     */
    static HashMap<String, String> alCheck;
    static TextView textViewArt,textViewTitle,textViewTime1,textViewTime2;
    
	CheckBox checkBoxAll;
	View ViewTemp;
	ImageView imageViewClose, imageViewOpen,imageViewDel,imageViewLoud;
	ImageButton ImageButtonTelNum,ImageButtonSearch,ImageButtonClose,ImageButtonCloseBefore0,ImageButtonCloseLoud;
	TimerTask taskA;
    Timer mTimerA;
    EditText EditTextCallSearch;
    LinearLayout LinearLayoutSearch,LinearLayoutBefore0,LinearLayoutLoud;
  	ImageView imageViewP,imageViewM,imageViewMM,imageViewTobe,imageViewAsis,imageViewPlay,ImageViewSearch;
  	
  	/**
  	 * Set in onCreate and used as the Context by the handler, the delayed first-run task and
  	 * goNextPage.
  	 */
  	static ListPlayOld mThis = null;  // 현재 클래스.
	SeekBar seekBar1,seekBarLoud;
	
	Button buttonMore1;
	/**
	 * Folder selector: 2 lists and filters folder B, and any other value lists folder A;
	 * act_imageViewM sets 1 and act_imageViewP sets 2.
	 */
	int page = 1;
	/**
	 * Row count of the most recently loaded MediaStore page; onScroll offers the "more" button
	 * only while it is positive.
	 */
	int cursorSize = 0;
	/**
	 * goNextPage calls toString on gUri, so it must be non-null before that method runs.
	 */
	Uri gUri ;
	String gFileName,gMemoPath ;
	
    private AdView adView;
	private String banner_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Makes afterLoadBanner load at most one banner per activity instance.
     */
    private boolean bannerLoaded = false;  //중복호출 방지 배너
	private boolean mBound = false;
	
	static final int DATE_DIALOG_ID_APPS = 99;
	/**
	 * List position restored after a reload: 0 for a fresh load, otherwise the last visible
	 * position at the time of the request.
	 */
	int sc = 0;
	/**
	 * Zero-based page index used for the query offset (pageCnt * 50); the handler clears the
	 * MP3Multi list only when it is 0, so a positive value makes the next load append rows.
	 */
	int pageCnt = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is in the foreground, so playback and the seek
        // bar remain visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	 mThis = this;

        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The flag is read before it is overwritten with "Y", so firstView stays "N" only on the
        // first launch. That value is what triggers the first-run block at the end of onCreate.
        String firstView =  mDBHelper.getKeyData(db,"firstView");
        if(firstView == null || firstView.equals("")) firstView = "N";
        mDBHelper.putKeyData(db,"firstView","Y");
        db.close();
        
		// The folder rename runs only on Android 10 and below; any failure is logged and ignored
		// so that the screen still opens.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			
			try {
				Common.FolderNameChange();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Exception :", "Common.FolderNameChange() , Common.moveFileNewDir Error");
			}
		}
        
        
        setContentView(R.layout.listplay);
        AdAdmob.AdPrivacy(ListPlayOld.this);
		
       	buttonMore1 = findViewById(R.id.buttonMore1);
       	buttonMore1.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_buttonMore1();
       	    }//onClick
       	});

		listView1 = findViewById(R.id.launcherList);
		listView1.setOnScrollListener(this);
		
		textViewArt = findViewById(R.id.textViewArt);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTime1 = findViewById(R.id.textViewTime1);
		textViewTime2 = findViewById(R.id.textViewTime2);

       	LinearLayoutBefore0 = findViewById(R.id.LinearLayoutBefore0);
       	LinearLayoutBefore0.setVisibility(View.GONE);

       	LinearLayoutSearch = findViewById(R.id.LinearLayoutSearch);

       	ImageButtonClose = findViewById(R.id.ImageButtonClose);
       	ImageButtonClose.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_ImageButtonClose();
       	    }//onClick
       	});
       	
       	EditTextCallSearch = findViewById(R.id.EditTextCallSearch);
       	// Searching from the keyboard reloads only when the box has text, but the search action is
       	// consumed (true) even when it is empty.
       	EditTextCallSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
       	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
       	        if(actionId==EditorInfo.IME_ACTION_SEARCH) {
       	        	if (EditTextCallSearch.getText().length()>0) {
       	        		getMp3Media(0);
       	        	}
       	            return true;
       	        }
       	        return false;
       	    }
       	});


       	ImageButtonTelNum = findViewById(R.id.ImageButtonTelNum);
    	ImageButtonTelNum.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    	    	act_ImageButtonTelNum();
    	    }//onClick
    	});

       	ImageButtonSearch = findViewById(R.id.ImageButtonSearch);
       	ImageButtonSearch.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_ImageButtonSearch();
       	    }//onClick
       	});

       	ImageViewSearch = findViewById(R.id.ImageViewSearch);
       	ImageViewSearch.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_ImageViewSearch();
       	    }//onClick
       	});


       	ImageButtonCloseBefore0 = findViewById(R.id.ImageButtonCloseBefore0);
       	ImageButtonCloseBefore0.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_ImageButtonCloseBefore0();
       	    }//onClick
       	});
       	
       	//초기값
       	LinearLayoutSearch.setVisibility(View.GONE);
       	
       	LinearLayoutLoud = findViewById(R.id.LinearLayoutLoud);
       	ImageButtonCloseLoud = findViewById(R.id.ImageButtonCloseLoud);
       	ImageButtonCloseLoud.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_ImageButtonCloseLoud();
       	    }//onClick
       	});

       	
	  	imageViewP = findViewById(R.id.imageViewP);
	  	imageViewP.setOnClickListener(new View.OnClickListener() {
	  	    @Override
	  	    public void onClick(View v) {
	  	    	act_imageViewP();
	  	    }//onClick
	  	});
	  	imageViewM = findViewById(R.id.imageViewM);
	  	imageViewM.setOnClickListener(new View.OnClickListener() {
	  	    @Override
	  	    public void onClick(View v) {
	  	    	act_imageViewM();
	  	    }//onClick
	  	});
	  	imageViewMM = findViewById(R.id.imageViewMM);
	  	imageViewMM.setOnClickListener(new View.OnClickListener() {
	  	    @Override
	  	    public void onClick(View v) {
	  	    	act_imageViewMM();
	  	    }//onClick
	  	});
	  	imageViewPlay = findViewById(R.id.imageViewPlay);
	  	imageViewPlay.setOnClickListener(new View.OnClickListener() {
	  	    @Override
	  	    public void onClick(View v) {
	  	    	act_imageViewPlay();
	  	    }//onClick
	  	});
	  	imageViewTobe = findViewById(R.id.imageViewTobe);
	  	imageViewTobe.setOnClickListener(new View.OnClickListener() {
	  	    @Override
	  	    public void onClick(View v) {
	  	    	act_imageViewTobe();
	  	    }//onClick
	  	});
	  	
        imageViewAsis = findViewById(R.id.imageViewAsis);
        imageViewAsis.setOnClickListener(new View.OnClickListener() {
      	    @Override
      	    public void onClick(View v) {
      	    	act_imageViewAsis();
      	    }//onClick
      	});
        
		checkBoxAll = findViewById(R.id.checkBoxAll);
	   	checkBoxAll.setOnClickListener(new View.OnClickListener() {
	   	    @Override
	   	    public void onClick(View v) {
	   	    	act_checkBoxAll();
	   	    }//onClick
	   	    
	   	});
        
	   	imageViewOpen = findViewById(R.id.imageViewImportOut);
	   	imageViewOpen.setOnClickListener(new View.OnClickListener() {
	   	    @Override
	   	    public void onClick(View v) {
	   	    	act_imageViewImportOut();
	   	    }//onClick
	   	});
        imageViewOpen.setVisibility(View.GONE);

	   	imageViewClose = findViewById(R.id.imageViewImportIn);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	act_imageViewImportIn();
		    }//onClick
		});

		imageViewDel = findViewById(R.id.imageViewDel);
		imageViewDel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	act_imageViewDel();
		    }//onClick
		});

		ViewTemp = findViewById(R.id.ViewTemp);

        // A positive "isBefore" extra shows the close bar and hides the move and delete buttons;
        // the default of -1 when the extra is absent leaves them visible. act_imageViewM and
        // act_imageViewP repeat this check because they re-show the move buttons.
        int isBefore = getIntent().getIntExtra("isBefore", -1);
        if(isBefore > 0) { // 녹음 화면 열기
        	LinearLayoutBefore0.setVisibility(View.VISIBLE);
        	imageViewClose.setVisibility(View.GONE);
        	imageViewOpen.setVisibility(View.GONE);
        	imageViewDel.setVisibility(View.GONE);
        }
        
		seekBar1 = findViewById(R.id.seekBar1);
		// The progress is treated as milliseconds: it is passed to MP3Multi.seekTo and shown as
		// progress/1000 seconds, so the maximum of 100000 labels as 01:40.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		        // The player can throw IllegalStateException when it is not prepared; the seek is
		        // then dropped without a message.
		        try {
		            MP3Multi.seekTo(seekBar.getProgress());
		        } catch (IllegalStateException ie) {

		        }
		    }
	
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }
	
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		        // Example: progress 83500 gives 83 seconds, that is 1 minute and 23 seconds, and
		        // both parts are zero-padded to "01:23".
		        int currentPosition = 0;
		        currentPosition = progress/1000;
		        int minutes = currentPosition / 60;
		         int seconds = currentPosition % 60;
		         String convertM = minutes+"";
		         String convertS = seconds+"";
	            if (minutes < 10) {
	            	convertM = "0" + minutes;
		          }
		          if (seconds < 10) {
		        	  convertS = "0" + seconds;
		         }
		          textViewTime1.setText(convertM+":"+convertS );
			}
		});

		
		LinearLayoutLoud.setVisibility(View.GONE);
       	imageViewLoud = findViewById(R.id.imageViewLoud);
       	imageViewLoud.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
       	    	act_imageViewLoud();
       	    }//onClick
       	});
       	imageViewLoud.setVisibility(View.GONE);
		seekBarLoud = findViewById(R.id.seekBarLoud);
		// Loudness ranges from 0 to 3000; the level is pushed to MP3Multi on every change while
		// dragging and again when the thumb is released.
		seekBarLoud.setMax(3000);
		seekBarLoud.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		        try {
		        	MP3Multi.loudLevel = seekBar.getProgress();
		        	MP3Multi.setLoudLevel();
		        } catch (IllegalStateException ie) {

		        }
		    }
	
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }
	
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    		MP3Multi.loudLevel = seekBar.getProgress();
		    		MP3Multi.setLoudLevel();
			}
		});


		// Initial fresh load of page 0 from folder A.
		getMp3Media(0);

        // Runs only on the first launch. For a short list of device manufacturers it closes any
        // open CallSettings and opens a fresh one after 2 seconds; on Android 13 and later it also
        // starts the notification permission check.
        if(!firstView.equals("Y")) {
        	try {
				String manufacturer = Build.MANUFACTURER;
				if ("xiaomi".equalsIgnoreCase(manufacturer) ||  "oppo".equalsIgnoreCase(manufacturer)
						|| "vivo".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(manufacturer)) {
	            	
            	if(CallSettings.mThis != null) {
            		CallSettings.mThis.finish();
            	}
	            	// Runs on the Timer's background thread, which is why the start uses the
	            	// activity reference and FLAG_ACTIVITY_NEW_TASK.
	            	TimerTask task = new TimerTask() {
						@Override
						public void run() {
			            	try {
				    	    	Intent intent = new Intent(ListPlayOld.mThis, CallSettings.class);
				    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    	      startActivity(intent);
			            	} catch(Exception e) {
			    				e.printStackTrace();
			    			}

						}
	            	};
	            	
	            	Timer timerT = new Timer();
	            	timerT.schedule(task, 2000);
				}
	        } catch(Exception e) {
				e.printStackTrace();
			}
	   	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		    	CPermissionNotification.checkMPermissionNotification(ListPlayOld.this);
          }
	   	  
        }

    }
    
    /**
     * Opens the loudness panel, resets its bar to 0 and turns the effect on in MP3Multi;
     * act_ImageButtonCloseLoud undoes these three steps.
     */
    private void act_imageViewLoud() {
		
		LinearLayoutLoud.setVisibility(View.VISIBLE);
    	seekBarLoud.setProgress(0);
    	
		MP3Multi.setLoudEnabled(true);
		
	}

	/**
	 * Delete needs at least one checked row; otherwise it shows the s1 message. Dialog id 1
	 * performs the deletion.
	 */
	private void act_imageViewDel() {
    	if(alCheck.size() == 0) {
    		Toast.makeText(mThis,getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
    		
    	} else {
    		createDialog(1).show();
    	}
    }//act

    /**
     * Moves the checked rows to folder B (stype 1) and then reloads from the first page, which
     * also clears the checks.
     */
    private void act_imageViewImportIn() {
    	if(alCheck.size() == 0) {
    		Toast.makeText(mThis,getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
    		
    	} else {
    		setImport(1);
    		
    		getMp3Media(0);
    	}
    	
    	
    }

    /**
     * Moves the checked rows back to folder A (stype 0), then reloads.
     */
    private void act_imageViewImportOut() {
    	if(alCheck.size() == 0) {
    		Toast.makeText(mThis,getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
    		
    	} else {
    		setImport(0);
    		
    		getMp3Media(0);
    	}
    	
    }
    
    /**
     * The adapter's checked array and alCheck are kept in step: checking fills both for positions
     * 0 to count-1, and unchecking clears both. Example: with 3 rows, alCheck becomes
     * {"0","1","2"}.
     */
    private void act_checkBoxAll() {
    	
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
    	
    	if(checkBoxAll.isChecked() == false) {
    		
    	    for(int i=0; i<adapter.getCount(); i++) {
    	    	adapter.checked[i] = false;
    	    	alCheck.remove(i+"");
    	    }
    	    
    	} else if(checkBoxAll.isChecked() == true) {
    		
    	    for(int i=0; i<adapter.getCount(); i++) {
    	    	adapter.checked[i] = true;
    	    	alCheck.put(i+"", i+"");
    	    }
    	}
    	adapter.setNotifyOnChange(true);
    	adapter.notifyDataSetChanged();
    	listView1.requestFocus();
    }

    /**
     * Sends command 2 to MP3Multi after the press animation, unless the list is empty.
     */
    private void act_imageViewAsis() {
		Common.setClickImg(this, R.id.imageViewAsis, R.drawable.asis, R.drawable.asis2) ;
			
		if(listView1.getCount() == 0) {
			Toast.makeText(mThis,getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}
		MP3Multi.onStartCommand(2);
		
    }//act_imageViewAsis

    /**
     * Sends command 3 to MP3Multi after the press animation, unless the list is empty.
     */
    private void act_imageViewTobe() {
		Common.setClickImg(this, R.id.imageViewTobe, R.drawable.tobe, R.drawable.tobe2) ;
			
		if(listView1.getCount() == 0) {
			Toast.makeText(mThis,getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}
		MP3Multi.onStartCommand(3);
		
    }//act_imageViewTobe

    /**
     * Works as a toggle: a playing track is paused and the icon reset to play; otherwise an empty
     * list shows s2, and a non-empty list sends command 1.
     */
    private void act_imageViewPlay() {
		
    	if(MP3Multi.nowMP3 != null && MP3Multi.nowMP3.isPlaying()) {
			
			imageViewPlay.setImageDrawable(ContextCompat.getDrawable(
    				ListPlayOld.this, 
    		    		R.drawable.play));
		 	MP3Multi.pause();
			return ;
		}

		
		if(listView1.getCount() == 0) {

			if(MP3Multi.nowMP3 != null && MP3Multi.nowMP3.isPlaying()) {
				return ;
			}
			Toast.makeText(mThis,getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			if(MP3Multi.nowMP3 != null && MP3Multi.nowMP3.isPlaying()) {
				imageViewPlay.setImageDrawable(ContextCompat.getDrawable(
	    				ListPlayOld.this, 
	    		    		R.drawable.play));
			 	MP3Multi.pause();
				return ;
			}
	 		MP3Multi.onStartCommand(1);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		 		
    }//act_imageViewPlay

    private void act_imageViewMM() {
		
		Common.setClickImg(this, R.id.imageViewMM, R.drawable.baseline_settings_24 , R.drawable.mm2) ;
    	if(CallSettings.mThis != null) {
    		CallSettings.mThis.finish();
    	}
    		
    	Intent intent = new Intent(ListPlayOld.this, CallSettings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);		
      
    }//act

    /**
     * Switches to folder A and restarts paging from the first page. In A only the "import in"
     * button (move to B) is offered.
     */
    private void act_imageViewM() {
    	pageCnt=0;
    	page = 1;
		getMp3Media(0);

		imageViewClose.setVisibility(View.VISIBLE);
    	imageViewOpen.setVisibility(View.GONE);
    	
        int isBefore = getIntent().getIntExtra("isBefore", -1);
        if(isBefore > 0) { // 녹음 화면 열기
        	LinearLayoutBefore0.setVisibility(View.VISIBLE);
        	imageViewClose.setVisibility(View.GONE);
        	imageViewOpen.setVisibility(View.GONE);
        	imageViewDel.setVisibility(View.GONE);
        }

    }//act

    /**
     * Switches to folder B and restarts paging. In B only the "import out" button (move back to A)
     * is offered.
     */
    private void act_imageViewP() {
		
    	pageCnt=0;
    	page = 2;
		getMp3Media(0);
		
		imageViewClose.setVisibility(View.GONE);
		imageViewOpen.setVisibility(View.VISIBLE);

        int isBefore = getIntent().getIntExtra("isBefore", -1);
        if(isBefore > 0) { // 녹음 화면 열기
        	LinearLayoutBefore0.setVisibility(View.VISIBLE);
        	imageViewClose.setVisibility(View.GONE);
        	imageViewOpen.setVisibility(View.GONE);
        	imageViewDel.setVisibility(View.GONE);
        }

    }

    private void act_ImageButtonCloseLoud() {
		
		LinearLayoutLoud.setVisibility(View.GONE);
    	seekBarLoud.setProgress(0);
    	
		MP3Multi.setLoudEnabled(false);
		
    }

    private void act_ImageButtonCloseBefore0() {

    	
    	finish();
    	
    }

    private void act_ImageViewSearch() {
    	LinearLayoutSearch.setVisibility(View.VISIBLE);

    }

    private void act_ImageButtonSearch() {
		if (EditTextCallSearch.getText().length()>0) {
			getMp3Media(0);
		}//if
	  	
    }

    /**
     * Opens the contact phone picker; the result comes back in onActivityResult under request code
     * 10.
     */
    private void act_ImageButtonTelNum() {
     	Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, 10);

    }

    /**
     * Clears the search text before reloading, so the next query has no number filter.
     */
    private void act_ImageButtonClose() {
	  	
    	EditTextCallSearch.setText("");
    	LinearLayoutSearch.setVisibility(View.GONE);
		getMp3Media(0);
			
    }

    /**
     * gb 1 keeps pageCnt, so the handler fetches the next 50 rows and appends them instead of
     * starting over.
     */
    private void act_buttonMore1() {
        getMp3Media(1);
    }//act
	

	
    /**
     * When ads cannot yet be requested, the flag stays false, so a later call can still load the
     * banner.
     */
    public void afterLoadBanner() {
    	if (!bannerLoaded) {
    		if (AdAdmob.canRequestAds()) {
				AdAdmob.initAdmob(ListPlayOld.this);
        		adView = AdAdmob.loadBanner(ListPlayOld.this, banner_id);
    			bannerLoaded = true;
        	}
    	}
	}

    @Override
    protected void onStart() {
    	super.onStart();
        NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted whenever the list becomes visible.
        notifManager.cancelAll();
        
    	// Resets Common.nbar to 0 when it is positive, or on a first start while alCheck is still
    	// null.
    	if(alCheck == null || Common.nbar > 0) {
    		Common.nbar = 0;
    		
    	}
    	
    	// Reloads only while CLoding.m_loadingDialog is null; getMp3Media shows that loading
    	// dialog and the handler hides it.
    	if(CLoding.m_loadingDialog == null) {

          MP3Multi.initArray();

    		getMp3Media(0);
    		
    	}//if
		
    	// Cancels the previous poller first so that only one timer updates the seek bar; onStop
    	// cancels it as well.
    	if(mTimerA != null) mTimerA.cancel();
    	if(taskA != null) taskA.cancel();
    	
        // Fires immediately and then every 1000 ms, copying MP3Multi's current position into
        // seekBar1; any exception is printed and the next tick tries again.
        taskA = new TimerTask() {
			   public void run() {
					try {
						int pos = MP3Multi.getPos();
						seekBar1.setProgress(pos);
	
					} catch (Exception e) {
						e.printStackTrace();
					}//try
			   }//run
		};
		mTimerA = new Timer();
		mTimerA.schedule(taskA, 0,1000);
		
    }//onStart

    
	@Override
	protected void onStop() {
		if(mTimerA != null) mTimerA.cancel();
		if(taskA != null) taskA.cancel();
		
        super.onStop();
	}//onStop
	
    /**
     * gb 0 is a fresh load: it resets pageCnt and the scroll target to 0. Any other value requests
     * the next page and returns to the row that was last visible.
     */
    public void getMp3Media(int gb) {

        sc = listView1.getLastVisiblePosition(); 

    	CLoding.showLoading(this);
		if(gb == 0) {
    		pageCnt = 0;
    		sc = 0;
        	alCheck = new HashMap<String, String>();
    	}
      alCheck = new HashMap<String, String>();
    	
			// This one-shot timer waits 1 second and then posts an empty message, so the query and
			// all UI work run on the main thread after the loading dialog is up. The task cancels
			// its own timer after posting.
			Timer timerT = new Timer();
    	TimerTask task = new TimerTask() {
			   public void run() {
					try {
			            Message handlerMsg = handlerGetMp3Media.obtainMessage();
			            handlerGetMp3Media.sendMessage(handlerMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}//try
					timerT.cancel();
			   }//run
			};
			timerT.schedule(task, 1000);    	 
    	
    }//getMp3Media
    
    
    final Handler handlerGetMp3Media = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
        	
        	// The first page clears MP3Multi's list; later pages are appended to it.
        	if(pageCnt == 0) {
        		MP3Multi.initArray();
        	}

        	// Swaps the two folder icons so that the active folder is shown.
        	if(page == 2) {
        		imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis,R.drawable.del));
        		imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis,R.drawable.add1));
        	} else {
        		imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis,R.drawable.del1));
        		imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis,R.drawable.add));
        	}//if
          	SQLiteDatabase db = mDBHelper.getWritableDatabase();
          	String CALL_SEARCH = EditTextCallSearch.getText().toString();
          	// Memo rows with a non-empty memo, newest CallDate first; they are scanned once for
          	// each media row below.
          	String sql = "SELECT * FROM AutoCallRecoderList  where memo <> '' order by CallDate desc"  ;
          	Cursor cursorTbl = db.rawQuery(sql, null);
          	
        	// Media DB에 등록되어 있는 MP3 music 가져오기
            String strPath = MediaStore.Audio.Media.DATA;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            	strPath = MediaStore.Audio.Media.RELATIVE_PATH;
            }
            
            ContentResolver mContentResolver = getContentResolver();
            String[] projection = new String[] {
            		MediaStore.Audio.Media._ID, 
            		strPath, 
            		MediaStore.Audio.Media.TITLE,
            		MediaStore.Audio.Media.DISPLAY_NAME, 
            		MediaStore.Audio.Media.DATE_ADDED,};

            String selection = strPath;
            if(page == 2) {
            	selection =  strPath + " like  '%Notifications/AutoCallRecorder/B%'";
            } else {
            	selection = strPath + " like  '%Notifications/AutoCallRecorder/A%'";
            }
            // The search text has its quotes doubled and its hyphens removed. It is then matched,
            // together with each string returned by Common.searchByQueryLike, against a suffix of
            // _display_name found from the position of its first underscore. All of these matches
            // are joined with OR inside one bracket.
            if (CALL_SEARCH.length()!=0) {

                String CALL_SEARCH1 = CALL_SEARCH.replaceAll("'", "''");
                CALL_SEARCH1 = CALL_SEARCH1.replaceAll("-", "");
            	List<String> alCallNumber = Common.searchByQueryLike(CALL_SEARCH1);

                selection += " and (";
                selection += " substr( substr( _display_name , instr(_display_name, '_' ) ) , instr(_display_name, '_' ) )  like  " 
                + "'%" + CALL_SEARCH1 + "%' ";
                for (int i = 0; i < alCallNumber.size(); i++) {

                  selection += " or ";
                  selection+= " substr( substr( _display_name , instr(_display_name, '_' ) ) , instr(_display_name, '_' ) )  like  '%" + alCallNumber.get(i).replaceAll("'", "''") + "%' ";
                }//for
                selection += " ) ";

            }//if
            String orderBy = MediaStore.Audio.Media.DISPLAY_NAME + " DESC ";
            
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Appends limit=offset,count to the query URI. For example, pageCnt 2 gives
            // "limit=100,50".
            Uri uriLimit = uri.buildUpon()
            	.encodedQuery("limit="+(pageCnt * 50)+","+50)
            	.build();

            Cursor cursor1 = mContentResolver.query(
            		uriLimit, projection, 
            		selection, null, orderBy);
            // A null result becomes an empty cursor with the same columns, so the loop and close
            // below still work.
            if(cursor1 == null) cursor1 = new MatrixCursor(projection);
             cursorSize = cursor1.getCount();
            // An empty page hides the "more" button straight away.
            if(cursor1 == null || cursorSize == 0)  {
            	buttonMore1.setVisibility(View.GONE);
            }
            
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
            	long _id  = cursor1.getLong(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            	String title = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            	String fileTime = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                String filePath  = cursor1.getString(cursor1.getColumnIndexOrThrow(strPath));
                
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                	filePath = filePath + "/" + title;
                }

                String memo = "";
                
	            // Restarts the memo scan for every media row. The first row whose path contains
	            // the display name supplies the memo and replaces the media date with its
	            // CallDate.
	            cursorTbl.moveToFirst();
	            while (!cursorTbl.isAfterLast()) {
	                String dbFilePath = cursorTbl.getString(cursorTbl.getColumnIndexOrThrow("path"));
	                
	                if(dbFilePath != null && dbFilePath.contains(title) ) {
		                memo = cursorTbl.getString(cursorTbl.getColumnIndexOrThrow("memo"));
		                fileTime = cursorTbl.getString(cursorTbl.getColumnIndexOrThrow("CallDate"));
		                break;
	                }
	            	cursorTbl.moveToNext();
	            } //
	            
                // Type and number are parsed from the file name; a missing number becomes "" so
                // that the contact-name lookup always receives a string.
                String callType = Common.getCallType(title);
                String callNum = Common.getCallNum(title);  //전화번호 
                if(callNum == null) callNum = "";
                String callNm = Common.getCallNm(mThis, callNum);
                String recordDate = Common.convertRecordDate(title, fileTime);
            	Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
        		
            	MP3Multi.addArrayList(_id, trackUri, filePath, title, memo, callType, callNum, recordDate,callNm);

            	cursor1.moveToNext();
            } //
        	
            
            // Advances to the next page, but a short page means the end was reached. Example: 50
            // rows set pageCnt to 1, while a following page of 20 rows resets it to 0, which keeps
            // the "more" button hidden.
            pageCnt++;
            if(cursorSize < 50) {
            	pageCnt = 0;
            }

            cursor1.close();
            cursorTbl.close();
            db.close();

            List<String> launcherList = MP3Multi.getArrListTitle();
            // The adapter is rebuilt from MP3Multi's full title list, so its checked and color
            // arrays start empty. The select-all box is therefore unchecked to match the fresh
            // alCheck.
            listView1 = findViewById(R.id.launcherList);
    		 
            adapter = new ListPlayOldAdapter(mThis, R.layout.listitem, launcherList);
            listView1.setAdapter(adapter);

            CLoding.hideLoading();
 		  	
            checkBoxAll.setChecked(false);
          	
          	MP3Multi.initSetMP3();

            // Scrolls back to sc; after a "more" load this is the row that was last visible before
            // the new rows were appended.
            listView1.setSelection(sc);
            // Hidden after every load; onScroll shows it again once the end of the list is
            // reached.
            buttonMore1.setVisibility(View.GONE);
            
        }//handleMessage
    };//handler
    
    @Override
	  public void onWindowFocusChanged(boolean hasFocus) {
	      super.onWindowFocusChanged(hasFocus);

	  }
    
    
    
    
    /**
     * Moves each checked row between folders A and B: stype 1 targets B, and any other value
     * targets A. On Android 10 and later only the RELATIVE_PATH of the media row is updated. Below
     * that version the file is renamed on disk, the new file is sent to the media scanner, and the
     * old media row is deleted only if the rename succeeded.
     */
    private void setImport(int stype) {

        for ( Map.Entry<String, String> elem : alCheck.entrySet() ) {
        	int pos = Integer.parseInt(elem.getValue());

            Uri uriImport = MP3Multi.getUri(pos);
            long mediaId = MP3Multi.getMediaId(pos);
            
            Context context = getApplicationContext();
			ContentResolver contentResolver = context.getContentResolver();
	    	String  _id = mediaId+"";
	    	String  whereClauseMon  = MediaStore.Audio.Media._ID+ " = ?" ;
	    	String[] whereArgsMon   = new String[] {_id};

	    	ContentValues values = new ContentValues();
	    	
	    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		    	
		    	if(stype == 1) {
		    		values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Notifications/AutoCallRecorder/B");
		    	} else {
		    		values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Notifications/AutoCallRecorder/A");
		    	}
		    	contentResolver.update(uriImport, values, whereClauseMon, whereArgsMon);
	    	} else {
	        	Common.mkPkgDir();
	
		    	// Example: .../Notifications/AutoCallRecorder/A/x.m4a becomes .../B/x.m4a. The
		    	// pattern has no regex metacharacters, so replaceAll acts as a literal replacement
		    	// here.
		    	File file = new File(MP3Multi.getFullPath(pos));
		    	File newFile;
		    	if(stype == 1) {
		    		newFile = new File(file.getAbsolutePath().replaceAll
		        		 ("/Notifications/AutoCallRecorder/A/", "/Notifications/AutoCallRecorder/B/"));
		    	} else {
			    	newFile = new File(file.getAbsolutePath().replaceAll
		        		 ("/Notifications/AutoCallRecorder/B/", "/Notifications/AutoCallRecorder/A/"));
		    	}
	        	boolean success = file.renameTo (newFile);
		    	Uri fileUri = Uri.fromFile(newFile);
		    	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri) );
		    	
		    	if(success) contentResolver.delete(MP3Multi.getUri(pos), null, null);
	    	}
        } //for
        
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the contact picker result: it reads the name and number of the chosen phone row,
        // puts the number (column 1) into the search box and reloads with that filter.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
            	Cursor c = null;
            	if (data!=null) {
            		Uri conUri = data.getData();
	            	c = getContentResolver().query(conUri,
	                        new String[] {
	                          ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	                          ContactsContract.CommonDataKinds.Phone.NUMBER
	                        }, null, null, null);
            	}
            	if (c!=null) {
			    	c.moveToFirst();
				
                    EditTextCallSearch.setText(c.getString(1));
                    getMp3Media(0);
                }//if
                c.close();
        	    String  strData   = data.getDataString();
            }
        }
    }
    
    /**
     * Builds one of three dialogs by id: 1 for delete, 333 for exit and DATE_DIALOG_ID_APPS. Any
     * other id returns a dialog with nothing set on it.
     */
    protected Dialog createDialog(int id) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if(id == 1) {
    		
	        builder.setTitle(getResources().getString(R.string.sNotice));
	
	        String title = getResources().getString(R.string.s11);
	        String msg = getResources().getString(R.string.s11add);
	        builder.setMessage(msg + "\n\n" + title);
	
	        builder.setPositiveButton(getResources().getString(R.string.bDel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

                    // Deletes every checked row through the content resolver. Below Android 10 the
                    // file itself is removed as well, but only when the provider reported at least
                    // one deleted row. The list is reloaded afterwards.
                    SQLiteDatabase db = mDBHelper.getWritableDatabase();
                    for ( Map.Entry<String, String> elem : alCheck.entrySet() ) {
                    	int pos = Integer.parseInt(elem.getValue());
                    	
                        Uri deletUri = MP3Multi.getUri(pos);
        	            Context context = getApplicationContext();
            			ContentResolver contentResolver = context.getContentResolver();
        		    	int nResult = contentResolver.delete(deletUri, null, null);
        		    	
                		if(nResult > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
	        		    	File f = new File(MP3Multi.getFullPath(pos));
	        		    	f.delete();
                		}//
                    }
                    db.close();
					getMp3Media(0);
					
				}//onClick
	        });
	        builder.setNegativeButton(getResources().getString(R.string.sNo), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            }
	        });
    	}//if

    	// Offers a store listing through an ACTION_VIEW intent ("Buy") or closes this screen
    	// ("EXIT").
    	if(id == 333) {  // exit
        builder.setTitle("EXIT");
        builder.setMessage(getResources().getString(R.string.s333));
        
        builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.calretix.AutoCallRecoderPro"));
                startActivity(intent);
                
            }//click
        });
        builder.setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mThis.finish();

            }
        });
    	}//if
    	if(id == DATE_DIALOG_ID_APPS) {
            builder.setTitle(getResources().getString(R.string.sNotice));

            builder.setMessage("Google Play : Developer's Apps");
            
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.cancel();
                }
            });

            // This button has no action of its own; like Cancel, it only dismisses the dialog.
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            
    	}//if
			
        return builder.create();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
    	
    	return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }//

    
    /**
     * Highlights exactly one row by clearing every color flag and then setting the one at pos; pos
     * must be below the adapter count.
     */
    public void setSelectColor(int pos) {
    	
	    for(int j=0; j<adapter.getCount(); j++) {
	    	adapter.color[j] = false;
	    }
	    adapter.color[pos] = true;
	    
	    adapter.setNotifyOnChange(true);
	    adapter.notifyDataSetChanged();
	    
    }
	    
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    		// Two thresholds apply. Example: with 50 rows, 8 visible and the first at 40,
    		// 40+8+2=50 hides the button. With the first at 42, 42+8=50 shows it, provided a full
    		// page was loaded (pageCnt>0) and the last page was not empty.
    		int lastIidx = firstVisibleItem+visibleItemCount+2;
    		if(lastIidx == totalItemCount) {
    	        buttonMore1.setVisibility(View.GONE);
    		}
    		
    		lastIidx = firstVisibleItem+visibleItemCount;
    		if(lastIidx == totalItemCount && pageCnt > 0 && cursorSize > 0) {  // 목록 끝에 닿으면 더보기 버튼 표시
    	        buttonMore1.setVisibility(View.VISIBLE);
    		}
    }//

    
    /**
     * Closes any open Memo screen and opens a new one for the file described by gFileName, gUri
     * and gMemoPath.
     */
    public void goNextPage() {

		if(Memo.mThis != null) {
			Memo.mThis.finish();
		}
		Intent intent = new Intent(mThis, Memo.class);
		intent.putExtra("fileName", gFileName);
		intent.putExtra("uri", gUri.toString());
		intent.putExtra("filePath", gMemoPath);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mThis.startActivity(intent) ;		

    }//goNextPage
	
    
    @Override
    public void onPause() {
    	// Passes pause and resume to AdAdmob along with the banner; adView stays null until
    	// afterLoadBanner has loaded one.
    	AdAdmob.adPause(adView);
        super.onPause();
    }
      @Override
    public void onResume() {
        super.onResume();
    	AdAdmob.adResume(adView);
    }
    
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
    	// Passes the destroy to MP3Multi and AdAdmob before the activity is torn down.
    	MP3Multi.onDestroy();
        AdAdmob.adDestroy(adView);
        super.onDestroy();
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// For request code 1, an empty result shows the general permission dialog. Otherwise the
		// first denied permission shows the notification permission dialog once and stops the
		// check.
		if(requestCode == 1 ) {
        	if(grantResults.length <= 0) {
            	    	
    	    	CPermission.createDialog(CPermission.PERMISSION, mThis).show();
        	} else {
        		for(int i = 0; i < grantResults.length; i++) {
                	if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {//0 : 허용,    -1  거부
                		CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
                  		return;
                	}//if
        		}//for
        	}//if
		}//
		
	}

}//enclass
