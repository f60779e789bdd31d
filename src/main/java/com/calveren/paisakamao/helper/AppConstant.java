/*
 * Holds app-wide constants and mutable shared state. It has fixed strings for endpoints,
 * notification topics and intent extras, and nested groups of public static fields for locale
 * settings, wallet balances, referral bonuses, payment limits, support contacts and user
 * statistics. The fields inside Config, Wallet, Refer, Payment, Support and UserStats are not
 * final, so any code can overwrite them at run time. These values live only in static memory and
 * start from the defaults shown each time the class loads. Preferences.setLogout sets the four
 * Wallet coin counts back to zero.
 */
package com.calveren.paisakamao.helper;

public class AppConstant {
    public static final String PURCHASE_KEY = "1234567890";
    // Our website URL
    public static final String BASE_URL = "https://games.example/";



    // FCM
    public static final String FCM_URL =
                    "https://fcm.googleapis.com/v1/projects/YOUR_FIREBASE_PROJECT_ID/messages:send";
    public static final String TOPIC_GLOBAL = "Global"; // global notification
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String FIREBASE_PROJECT_USERNAME = "YOUR_FIREBASE_PROJECT_ID";




    public interface IntentExtras {
        String ACTION_CAMERA = "action-camera";
        String ACTION_GALLERY = "action-gallery";
    }
    /**
     * These values equal the PIC_MODES labels that PicModeSelectDialogFragment passes to its
     * listener, so a listener can compare the chosen mode with CAMERA or GALLERY.
     */
    public interface PicModes {
        String CAMERA = "Camera";
        String GALLERY = "Gallery";
    }




    public static final class Config {
        public static String COUNTRY_CODE = "+91"; // 91 for India
        public static String CURRENCY_CODE = "INR"; // INR for Rupee
        public static String CURRENCY_SIGN = "₹"; // ₹ for Rupee
        public static int MAINTENANCE_MODE = 0;
    }




    /**
     * All counts start at zero, and setLogout resets depositCoin, bonusCoin, wonCoin and totCoin
     * to zero; WALLET_MODE is not touched there.
     */
    public static final class Wallet {
        public static int depositCoin = 0;
        public static int bonusCoin = 0;
        public static int wonCoin = 0;
        public static int totCoin = 0;
        public static int WALLET_MODE = 0;
    }
    public static final class Refer {
        public static int sharedBonus = 250;
        public static int usedBonus = 250;
    }
    /**
     * Deposit and withdrawal bounds come in MIN/MAX pairs. Nothing here keeps a MIN below its MAX
     * if these fields are reassigned.
     */
    public static final class Payment {
        public static String PAYTM_M_ID = "XXXXXXXXXXXXXXXXXXX";
        public static String RAZORPAY_API_KEY = "YOUR_RAZORPAY_API_KEY"; // Razorpay API Key
        public static int MODE_OF_PAYMENT = 1;
        public static int MIN_DEPOSIT = 50;
        public static int MAX_DEPOSIT = 5000;
        public static int MIN_WITHDRAW = 100;
        public static int MAX_WITHDRAW = 5000;
    }




    public static final class Support {
        public static String EMAIL         = "xxxxx@gmail.com";
        public static String MOBILE        = "8888888888";
        public static String HOW_TO_PLAY_URL= "https://google.com";
    }
    /**
     * winRate is the only double and joinDate the only String; every other statistic is a
     * whole-number count starting at zero.
     */
    public static final class UserStats {
        public static int totalFollowers = 0;
        public static int totalFollowing = 0;
        public static int skillScore = 0;
        public static int totPlayed = 0;
        public static double winRate = 0;
        public static int totPrizeWon = 0;
        public static String joinDate = "";
    }


}
