/*
 * Static Android helpers with no state of their own. They start activities from any Context, show
 * long toasts, check connectivity, share a referral message, shorten large counts into K/M/B
 * strings and resolve a content URI to a file path through the content resolver. Each call works
 * only on the Context and the arguments it is given.
 */
package com.calveren.paisakamao.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.calveren.paisakamao.R;

public class Function {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
     * an activity.
     */
    public static void fireIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void fireIntentWithData(Context context, Intent intent) {
        // setFlags replaces, rather than adds to, any flags the caller already put on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when the system returns a ConnectivityManager and it reports an active
     * network that is connected; a missing service or no active network gives false.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        return false;
    }

    /**
     * Opens the system chooser so the user can pick any app that accepts plain text. The message
     * embeds the referral code and the app name read from resources, and a null code is
     * concatenated as the text "null".
     */
    public static void shareApp(Context context, String code) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBodyText = "Win Prize by playing our games.\n\nPlay Games & Earn Money\n\nInput my code and get bonus rewards\n\nCode: " + code + "\n\nInstall "+context.getString(R.string.app_name)+" Android App - https://games.example/";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Builds the same text as the other overload plus a subject line, and sends it straight to the
     * one app named by packageName. If no such app is installed, startActivity throws, and the
     * catch turns that into a toast instead of a crash.
     */
    public static void shareApp(Context context, String code, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Subject
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name) + " - Play Games & Earn Money");

        // Share text
        String shareBody =
                "Win Prize by playing our games.\n\n" +
                        "Play Games & Earn Money\n\n" +
                        "Input my code and get bonus rewards\n\n" +
                        "Code: " + code + "\n\n" +
                        "Install " + context.getString(R.string.app_name) + " Android App - https://games.example/";

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // Target specific app
        shareIntent.setPackage(packageName);

        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            showToast(context, "App not found: " + packageName);
        }
    }

    /**
     * Always keeps one decimal at 1000 and above: 1500 gives "1.5K", 2000 gives "2.0K" and 2500000
     * gives "2.5M". Values below 1000, negatives included, come back as plain digits.
     * String.format uses the default locale, so the decimal mark can differ by device.
     */
    public static String formatNumberDecimal(long number) {
        if (number >= 1_000_000_000L){
            return String.format("%.1fB", number/1_000_000_000D);
        } else if (number >= 1_000_000L) {
            return String.format("%.1fM", number/1_000_000D);
        } else if (number >= 1_000L) {
            return String.format("%.1fK", number/1_000D);
        }else {
            return String.valueOf(number);
        }

    }

    /**
     * Drops the decimal when the scaled value is whole, by comparing the double with its truncated
     * long: 2000 gives "2K", 2400 gives "2.4K" and 3000000 gives "3M". Below 1000 the number comes
     * back as plain digits.
     */
    public static String formatNumber(long number) {
        if (number >= 1_000_000_000) {
            double value = 1D * number / 1_000_000_000;
            if (value == (long)value) {
                return String.format("%dB", (long)value);
            }
            else {
                return String.format("%.1fB", value);
            }

        } else if (number >= 1_000_000) {
            double value = 1D * number / 1_000_000;
            if (value == (long)value) {
                return String.format("%dM", (long)value);
            }
            else {
                return String.format("%.1fM", value);
            }
        }
        else if (number >= 1_000) {
            double value = 1D * number / 1_000;
            if (value == (long)value) {
                return String.format("%dK", (long)value);
            }
            else {
                return String.format("%.1fK", value);
            }
        }
        else {
            return String.valueOf(number);
        }
    }

    /**
     * Returns null when the query yields no cursor, no row or no DATA column. Otherwise it reads
     * only the first row's DATA column. The cursor is closed on every path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Only the DATA column is requested, so the cursor carries just the one field that is
        // read.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }
    }

}
