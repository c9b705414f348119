/*
 * Holds folder constants for call recordings and checks that decide whether the device or its
 * locale counts as supported. isModelCountry matches the locale country and the SIM country
 * against a code list. isModel tests the manufacturer string. goModelSettings opens a settings or
 * dialer screen chosen by manufacturer, and does nothing for other manufacturers.
 */
package com.calretix.AutoCallRecoder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;

public class DeviceList {

    public static String CallPathLG = "AudioRecorder/my_sounds/call_rec";
    public static String CallPathSamsung = "Call";

    /**
     * Lowercase two-letter codes compared by exact equality. The first entry is empty, so an empty
     * country string from either source also matches.
     */
    public static String[] arrConutryModel = {"" ,"kr" , "us" , "ca" , "cn" , "jp" , "hk" , "tw" , "in" , "ng" , "pe" , "mx" ,"ar" ,"ur" , "co" , "ch" , "ve" , "gt" , "sv" , "ni" , "pa" , "ec" , "cr" , "pl" , "fr" , "dk" , "ru" , "gb" , "uk" , "th" , "sg" , "es"};

     /**
      * Returns true when either the locale's country or the SIM's country, lowercased, is in the
      * list. For example, a "US" locale gives "us" and matches even when the SIM is from an
      * unlisted country.
      */
     public static boolean isModelCountry(Context con){


         Locale  loc = con.getResources().getConfiguration().getLocales().get(0);
         TelephonyManager mTelephonyManager = null;
         mTelephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
         String mModelCountry		 = loc.getCountry().toLowerCase();
         String mCountryCode		 = mTelephonyManager.getSimCountryIso().toLowerCase();

         boolean bModel = false;


         if (Arrays.asList(arrConutryModel).contains(mModelCountry) || Arrays.asList(arrConutryModel).contains(mCountryCode)){
             bModel = true;
         }


         return bModel;
    }



     /**
      * Only the manufacturer is tested, case-insensitively and by substring, so any manufacturer
      * string that contains either checked text returns true.
      */
     public static boolean isModel(){
        String brand = Build.MANUFACTURER;
        String product = Build.PRODUCT;
        String device = Build.DEVICE;
        String model = Build.MODEL;


        if (brand.toLowerCase().contains("samsung")){
            return true;
        }else if (brand.toLowerCase().contains("lg")){
            return true;
        }

        return false;
    }


    public static void goModelSettings(Context con){


         String brand = Build.MANUFACTURER;

         if (brand.toUpperCase().contains("LG")){
             try {

                 Intent intent = new Intent();

                 intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NetworkDashboardActivity"));

                 // The explicit settings component is started only when it resolves. Otherwise, or
                 // on any exception, control falls through to the general settings screen.
                 if(con.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY).size()>0){
                     con.startActivity(intent);
                     return;
                 }


             } catch (Exception e)
             {

             }

             con.startActivity(new Intent(Settings.ACTION_SETTINGS));
             return;
         }else if (brand.toUpperCase().contains("SAMSUNG")){

             // Each attempt limits the dial intent to one package. If that package cannot handle
             // it, the start throws, the exception is ignored and the next option is tried.
             try {

                 Intent intent = new Intent(Intent.ACTION_DIAL);
                 intent.setPackage("com.samsung.android.dialer");
                 con.startActivity(intent);
                 return;

             } catch (Exception e)
             {

             }

             try {

                 Intent intent = new Intent(Intent.ACTION_DIAL);
                 intent.setPackage("com.samsung.android.contacts");
                 con.startActivity(intent);
                 return;

             } catch (Exception e)
             {

             }


             // Last resort: an unrestricted dial intent with no catch around it.
             con.startActivity(new Intent(Intent.ACTION_DIAL));
             return;

         }
    }



}
