package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Decides when to show the Google Play in-app review prompt, based on a launch counter.
 */
public class CRate {



    /**
     * Each call increments the counter. The review flow is tried on count 3 and then on every
     * multiple of 20 (20, 40, 60...). Counts 1 and 2 and all other values return without asking.
     * mThis must be an Activity for launchReviewFlow.
     */
    static void checkRate(Context mThis) {
        // 구글 인앱 리뷰
        int cnt = getRateCnt(mThis);
        if ( cnt < 3 ) {
            // 처음 실행으로부터 3번 이상 인 경우 부터 체크
        } else {
            if ( cnt > 3 ) {
                // 이후 20번 마다 체크
                if ( cnt % 20 > 0 ) return;
            }

            ReviewManager manager = ReviewManagerFactory.create(mThis);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow((Activity) mThis, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                    });

                } else {
                    // There was some problem, continue regardless of the result.
                }
            });
        }
    }

    /**
     * Increments and saves the persisted "activityCount", returning the new value, so the first
     * call returns 1. apply() writes asynchronously, but the returned value is already updated.
     */
    public static int getRateCnt(Context mThis) {
        SharedPreferences pref = mThis.getSharedPreferences(mThis.getPackageName(),mThis.MODE_PRIVATE);
        int cnt = pref.getInt("activityCount",0) + 1;
        pref.edit().putInt("activityCount",cnt).apply();
        return(cnt);
    }

}
