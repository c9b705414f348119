package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Ads of the list and memo screens: consent first, then a banner in R.id.ad_view_container (a
 * house banner from AdPromo when none loads), and the interstitial that a row tap passes before
 * the memo screen opens.
 */
public class AdAdmob {
	public static ConsentInformation consentInformation;
	private static InterstitialAd interstitialAd;
	private static int todayAdCnt = 0;

	private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
	private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String MEMO_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * Asks for the consent state; once ads may be requested, the screen sets up its banner in
	 * afterLoadBanner.
	 */
	public static void AdPrivacy(Activity activity) {
		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
					if (!canRequestAds()) return;
					if (activity instanceof ListPlaySam) ((ListPlaySam) activity).afterLoadBanner();
					else if (activity instanceof ListPlayOld) ((ListPlayOld) activity).afterLoadBanner();
					else if (activity instanceof ListPlay) ((ListPlay) activity).afterLoadBanner();
					else if (activity instanceof ListPlaySam_back) ((ListPlaySam_back) activity).afterLoadBanner();
				}),
				requestError -> Log.d("AdPrivacy", requestError.getMessage()));
	}

	public static boolean canRequestAds() {
		return consentInformation != null && consentInformation.canRequestAds();
	}

	public static void initAdmob(Activity activity) {
		MobileAds.initialize(activity, APP_ID);
	}

	public static AdView loadBanner(Activity activity, String adUnitId) {
		FrameLayout adContainer = activity.findViewById(R.id.ad_view_container);
		AdView adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				AdPromo.hidePromoViews(activity);
			}
			public void onAdFailedToLoad(int errorCode) {
				AdPromo.showPromoBanner(activity);
			}
		});
		adContainer.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	/**
	 * Loads the interstitial; closing it loads the next one and opens the memo screen.
	 */
	public static void insertAd(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(INTERSTITIAL_ID);
		interstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				interstitialAd.loadAd(new AdRequest.Builder().build());
				ListPlaySam.mThis.goNextPage();
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Counts the taps in the stored "adCnt"; from the second on, a loaded interstitial shows on
	 * the odd taps of this process. Every path opens the memo screen, at once or when the ad
	 * closes.
	 */
	public static void showInterstitial(ListPlaySam mThis, MyDBHelper mDBHelper) {
		todayAdCnt++;
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		String adCnt = mDBHelper.getKeyData(mdb, "adCnt");
		if (adCnt == null || adCnt.equals("")) adCnt = "0";
		int adCnt2 = Integer.parseInt(adCnt) + 1;
		mDBHelper.putKeyData(mdb, "adCnt", adCnt2 + "");
		mdb.close();

		if (adCnt2 >= 2 && todayAdCnt % 2 != 0 && interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			mThis.goNextPage();
		}
	}

	public static void initNative(MemoSam mThis) {
		loadBanner(mThis, MEMO_ID);
	}

	public static void presentForm(Activity activity) {
		UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
			if (formError != null) Log.d("presentForm", formError.getMessage());
		});
	}

	public static void adPause(AdView adView) {
		if (adView != null) adView.pause();
	}

	public static void adResume(AdView adView) {
		if (adView != null) adView.resume();
	}

	public static void adDestroy(AdView adView) {
		if (adView != null) adView.destroy();
	}
}
