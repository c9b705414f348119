/*
 * Shows an AdMob banner inside the Memo screen, keeping the layout and ad view in static fields.
 * initAd needs Memo.mThis to have its views, and the pause, resume and destroy helpers forward to
 * the ad view and do nothing once AdDestroy has cleared it.
 */
package com.calretix.AutoCallRecoder;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class MemoAd {

	public static final String LOGTAG = "BannerTypeXML1";
	static LinearLayout admobLayout;
	static com.google.android.gms.ads.AdView adMobView = null;

	public static void initAd() {

		admobLayout = Memo.mThis.findViewById(R.id.admobLayout);

		Locale systemLocale = Memo.mThis.getResources().getConfiguration().locale;
		String strDisplayCountry = systemLocale.getDisplayCountry();
		String nationCode = systemLocale.getCountry();


			initAdmob();
	}
	public static void AdDestroy() {

		if (adMobView != null)
			adMobView.destroy();
		adMobView = null;
		admobLayout = null;
	}

	public static void AdmobPause() {

		if (adMobView != null)
			adMobView.pause();
	}

	public static void AdmobResume() {
		if (adMobView != null)
			adMobView.resume();
	}

	public static void initAdmob() {

		// Depends on admobLayout having been set by initAd; loads a default request.
		admobLayout.setVisibility(View.VISIBLE);


		adMobView = Memo.mThis
				.findViewById(R.id.adMobView);
		com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().build();

		adMobView.loadAd(adRequest);
	}
}
