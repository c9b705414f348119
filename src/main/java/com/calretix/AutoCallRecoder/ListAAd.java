/*
 * Static helper that runs the ads on the ListA screen, reached through ListA.mThis, which must be
 * set before any call. initAd starts the Mobile Ads SDK and loads the banner, and the pause,
 * resume and destroy methods pass the activity lifecycle on to it. insertAd builds and preloads an
 * interstitial. showInterstitial decides on each tap whether to show it before goMemo opens the
 * memo; when the ad shows, the memo opens once it closes.
 */
package com.calretix.AutoCallRecoder;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class ListAAd {
	public static final String LOGTAG = "BannerTypeXML1";	

	static AdView adMobView = null;
	static LinearLayout admobLayout;  
	private static InterstitialAd interstitialAd;
	/**
	 * Counts showInterstitial calls in this process only; the count kept across runs is the adCnt
	 * key in the database.
	 */
	private static int todayAdCnt = 0;

	public static void initAd() {
		MobileAds.initialize(ListA.mThis, "ca-app-pub-0000000000000000~0000000000");			

		admobLayout = ListA.mThis.findViewById(R.id.admobLayout);
		         
		Locale systemLocale = ListA.mThis.getResources().getConfiguration().locale;
		String strCountry = systemLocale.getDisplayCountry();
		String strISOCountry = systemLocale.getCountry();

		initAdmob();				
	}

	//광고끝남
	public static void AdDestroy() {
		if (adMobView != null) { 
			adMobView.destroy();
		}
	}

	//광고중지
	public static void AdmobPause() {
		if (adMobView != null) { 
			adMobView.pause();
		}
	}

	//광고시작
	public static void AdmobResume() {
		if (adMobView != null) { 
			adMobView.resume();
		}
	}


	//admob 배너 표시
	public static void initAdmob() {
		admobLayout.setVisibility(View.VISIBLE);	
		adMobView = ListA.mThis.findViewById(R.id.adMobView);
		AdRequest adRequest = new AdRequest.Builder()
		        .build();
		adMobView.loadAd(adRequest);
	}

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String LOG_TAG = "Interstitial==>>";

	/**
	 * fullAd 생성
	 */
	public static void insertAd() {
		interstitialAd = new InterstitialAd(ListA.mThis);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
			}
			public void onAdFailedToLoad(int errorCode) {
				Log.d(LOG_TAG, "fail");
			}    
			// Preloads the next ad so a later tap can show it at once, then goes on to the memo
			// the ad interrupted.
			public void onAdClosed() {
				AdRequest adRequest = new AdRequest.Builder().build();	
				interstitialAd.loadAd(adRequest);	
				ListA.mThis.goMemo();
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();	

		interstitialAd.loadAd(adRequest);		
	}
	 
	//광고 보기
	public static void showInterstitial() {		
		todayAdCnt++;
		SQLiteDatabase mdb = ListA.mDBHelper.getWritableDatabase();  
		String adCnt = ListA.mDBHelper.getKeyData(mdb, "adCnt");	
		// A missing or empty stored count is treated as zero, so the very first call stores 1.
		if (null == adCnt || adCnt.equals("")) {	
			adCnt="0";		
		} 
		int adCnt2 = Integer.parseInt(adCnt);		
		adCnt2++;
		ListA.mDBHelper.putKeyData(mdb, "adCnt", adCnt2 + ""); 
		mdb.close();	
		
		// On a first run, calls 1, 2 and 3 store 1, 2 and 3 with process counts 1, 2 and 3, so
		// only the third call shows an ad.
		if (adCnt2 >= 2 && todayAdCnt % 2 != 0) {			
			if (interstitialAd == null) {
				ListA.mThis.goMemo();
			} else if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				ListA.mThis.goMemo();
			}
		} else {		
			ListA.mThis.goMemo();
		}
	}
	
}
