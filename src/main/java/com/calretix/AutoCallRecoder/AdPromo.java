/*
 * Picks one cross-promotion banner at random and adds it to the current Activity's
 * ad_view_container, favouring apps that are not yet on the device. showPromoBanner builds a pool
 * of layout ids: the general apps banner always, plus one banner for each promoted package that
 * isAppInstalled reports missing. It picks one entry uniformly and may then replace it with the
 * Japanese compass banner during a seasonal window. The banner is tagged "PROMO" so hidePromoViews
 * can later hide just these views and leave other children of the same container alone. A click on
 * the banner's promo_more_layout opens the store page that matches the chosen layout.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdPromo {
	/**
	 * Precondition: context must be an Activity whose current content holds ad_view_container;
	 * otherwise the method logs and returns without adding anything. Each call appends a new
	 * banner, so two calls leave two tagged children in the container.
	 */
	public static void showPromoBanner(Context context) {
		if (!(context instanceof Activity)) {
			Log.e("PromoBanner", "Context는 Activity가 아닙니다!");
			return;
		}
		Activity activity = (Activity) context;

		FrameLayout adContainer =
				activity.findViewById(R.id.ad_view_container); // 레이아웃에서 ad_view_container 가져오기
		if (adContainer == null) {
			Log.e("PromoBanner", "ad_view_container 를 현재 Activity에서 찾을 수 없음!");
			return;
		}

		// The general apps banner goes in first and unconditionally, so the list is never empty
		// and the random index below is always valid.
		List<Integer> layouts = new ArrayList<>();
		layouts.add(R.layout.zpromo_banner_apps); // 기본

		// Each check is one PackageManager lookup; a missing package makes its flag false, and
		// that app's banner then joins the pool.
		boolean isFolderMusicInstalled = isAppInstalled(context, "com.calretix.FolderMusic");
		boolean isOrderListInstalled = isAppInstalled(context, "com.calretix.OrderListV2");
		boolean isCompassInstalled = isAppInstalled(context, "com.calretix.Compass");
		boolean isAutoCallInstalled = isAppInstalled(context, "com.calretix.AutoCallRecoder");
		boolean isLoanCalcInstalled = isAppInstalled(context, "com.calretix.LoanCalc");
		boolean isPicFrameInstalled = isAppInstalled(context, "com.calretix.PicFrame");
		boolean isMemoInstalled = isAppInstalled(context, "com.calretix.Memo");
		boolean isConverterInstalled = isAppInstalled(context, "com.calretix.Converter");
		boolean isMicSpeakerInstalled = isAppInstalled(context, "com.calretix.micspeaker");


		if (!isFolderMusicInstalled) {
			layouts.add(R.layout.zpromo_banner_folder_music);
		}
		if (!isOrderListInstalled) {
			layouts.add(R.layout.zpromo_banner_orderlist);
		}
		if (!isCompassInstalled) {
			layouts.add(R.layout.zpromo_banner_compass);
		}
		// This banner has an extra condition: Common.isCallOption must also return true.
		if (!isAutoCallInstalled && Common.isCallOption(context)) {
			layouts.add(R.layout.zpromo_banner_autocall);
		}
		if (!isLoanCalcInstalled) {
			layouts.add(R.layout.zpromo_banner_loan);
		}
		if (!isPicFrameInstalled) {
			layouts.add(R.layout.zpromo_banner_pic);
		}
		if (!isMemoInstalled) {
			layouts.add(R.layout.zpromo_banner_memo);
		}
		if (!isConverterInstalled) {
			layouts.add(R.layout.zpromo_banner_converter);
		}
		if (!isMicSpeakerInstalled) {
			layouts.add(R.layout.zpromo_banner_mic);
		}

		// 랜덤 선택
		int selectedLayout = layouts.get((int) (Math.random() * layouts.size()));
		// This override runs after the random pick. If any locale is Japanese and the date is
		// January 1 through February 5, the Japanese compass banner replaces whatever was chosen,
		// but only when the compass app is absent.
		if (hasJapaneseLanguage() && isBetweenJan1AndFeb5() && !isCompassInstalled) {
			selectedLayout = R.layout.zpromo_banner_compass_j;
		}

		// 현재 Activity에서 LayoutInflater를 사용하여 View 생성
		View promoBanner =
				activity.getLayoutInflater().inflate(
						selectedLayout, adContainer, false); // activity context로 inflater 사용
		promoBanner.setTag("PROMO"); // 구분하기 쉽게 태그 달아줌

		// The click lambda needs an effectively final value, and selectedLayout cannot be captured
		// because it may be reassigned above.
		final int chosenLayout = selectedLayout;

		// 클릭 리스너
		promoBanner.findViewById(R.id.promo_more_layout).setOnClickListener(v -> {
			// Both compass layouts map to the same store page. The general apps banner, and any
			// layout not matched here, falls through to the developer listing page.
			String url;
			if (chosenLayout == R.layout.zpromo_banner_folder_music) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.FolderMusic";
			} else if (chosenLayout == R.layout.zpromo_banner_compass_j ||
					chosenLayout == R.layout.zpromo_banner_compass) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.Compass";
			} else if (chosenLayout == R.layout.zpromo_banner_orderlist) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.OrderListV2";
			} else if (chosenLayout == R.layout.zpromo_banner_autocall) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.AutoCallRecoder";
			} else if (chosenLayout == R.layout.zpromo_banner_loan) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.LoanCalc";
			} else if (chosenLayout == R.layout.zpromo_banner_pic) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.PicFrame";
			} else if (chosenLayout == R.layout.zpromo_banner_memo) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.Memo";
			} else if (chosenLayout == R.layout.zpromo_banner_converter) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.Converter";
			} else if (chosenLayout == R.layout.zpromo_banner_mic) {
				url = "https://play.google.com/store/apps/details?id=com.calretix.micspeaker";
			} else {
				// 기본 개발자 스토어
				url = "https://play.google.com/store/apps/dev?id=7067880906704627252";
			}
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // activity로 startActivity

		});

		// Because inflate was given adContainer as root with attachToRoot false, the view already
		// carries FrameLayout params from its XML, and addView keeps them.
		adContainer.addView(promoBanner);
	}

	/**
	 * Tagged banners are hidden, not removed: they stay in the container as GONE, and a later
	 * showPromoBanner adds another child beside them. A non-Activity context or a missing
	 * container makes this a no-op.
	 */
	public static void hidePromoViews(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			FrameLayout adContainer = activity.findViewById(R.id.ad_view_container);

			if (adContainer != null) {
				for (int i = 0; i < adContainer.getChildCount(); i++) {
					View child = adContainer.getChildAt(i);
					// 태그가 PROMO인 뷰만 숨김
					if ("PROMO".equals(child.getTag())) {
						child.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Uses the default time zone. Calendar.MONTH is zero-based, which is why the code compares
	 * against constants. Every day of January counts, and so do February 1 to 5; February 5 gives
	 * true and February 6 gives false.
	 */
	public static boolean isBetweenJan1AndFeb5() {
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH); // 0~11
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return (month == Calendar.JANUARY) || (month == Calendar.FEBRUARY && day <= 5);
	}

	/**
	 * Scans every locale in the preferred list, not only the first. Language "ja" or country "JP"
	 * alone is enough, so an English locale with country JP also returns true.
	 */
	public static boolean hasJapaneseLanguage() {
		LocaleList localeList = LocaleList.getDefault();
		for (int i = 0; i < localeList.size(); i++) {
			Locale locale = localeList.get(i);
			if ("ja".equalsIgnoreCase(locale.getLanguage()) ||
					"JP".equalsIgnoreCase(locale.getCountry())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the app is present is judged only by whether getPackageInfo throws
	 * NameNotFoundException. The returned info, including the activities requested by the flag, is
	 * discarded.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
