/*
 * Static helpers that format the current date and time, read the installed package's version,
 * start share intents, collect locale and OS details as JSON, hide the soft keyboard, resolve
 * weather drawables by name, and convert between date strings, Date objects and epoch
 * milliseconds. The class has no fields, and its date formatters are created per call rather than
 * shared. Parse failures are caught, so the date parsers return null, 0 or the input string
 * instead of throwing. customFormatDate and customFormatTime are built from stringToDate,
 * dateToString and timeToString.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pririlia.wp_frontend.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsHelper {


    /**
     * Pattern k:m:s gives the hour as 1 to 24 and leaves minutes and seconds unpadded, so 9:05:03
     * in the morning comes out as 9:5:3 and the midnight hour as 24.
     */
    public static String currentDateTimeShort() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd k:m:s");
        return df.format(c.getTime());
    }

    /**
     * Uses Date.toString, which gives weekday, month, day, time, zone and year in a fixed English
     * layout rather than the yyyy-MM-dd form the other helpers use.
     */
    public static String currentDateTime() {
        Calendar c = Calendar.getInstance();
        return c.getTime().toString();
    }

    public static String currentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * Joins the 24-hour hour and the minute without padding, so 14:07 gives "14:7" and 9:30 gives
     * "9:30".
     */
    public static String currentTime() {
        Calendar c = Calendar.getInstance();
        int minutes = c.get(Calendar.MINUTE);
        int hours_24 = c.get(Calendar.HOUR_OF_DAY);
        return ""+hours_24+":"+minutes;
    }

    /**
     * Strips every dot from the version name, so "1.2.10" becomes "1210"; the result is still a
     * string.
     */
    public static String appVersionNameToCompare(Context context) {
        String appVersionName = appVersionName(context);
        return appVersionName.replace(".", "");
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String appVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Reads versionCode for this package; 0 means the lookup failed.
     */
    public static int appVersionNumber(Context context) {
        int versionNumber = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }


    /**
     * Opens a chooser for a plain-text share. The new-task flag on both the intent and the chooser
     * lets the call start from a Context that is not an Activity.
     */
    public static void shareIntent(String title, String body, Context currentContext) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.setType("text/plain");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentContext.startActivity(Intent.createChooser(sharingIntent, "Share using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Tries a text share restricted by setPackage to a single app. When that app is absent,
     * startActivity throws, and the catch opens the web sharer URL with the store link through
     * ACTION_VIEW instead.
     */
    public static void shareIntentFb(Context currentContext) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        try {
            String bodyLink = "https://play.google.com/store/apps/details?id=com.example.newsapp";
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyLink);
            sharingIntent.setPackage("com.facebook.katana");
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentContext.startActivity(sharingIntent);


        } catch (Exception e) {
            // Facebook app not available: fall back to the web sharer
            String sAux = "https://play.google.com/store/apps/details?id=com.example.newsapp";
            String bodyLink = "https://www.facebook.com/sharer/sharer.php?u=" + sAux;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bodyLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentContext.startActivity(intent);
        }
    }


    /**
     * Shares an image URI, with the link appended to the text, through a chooser started as a new
     * task.
     */
    public static void shareImageUsingIntent(Context currentContext, String title, String text,  Uri imageUri, String link) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sharingIntent.setType("image/*");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Putting the same keys again replaces the earlier values. The final text is text and link
        // joined with no separator, and the type stays "image/*" so that image apps match.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + link);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        currentContext.startActivity(Intent.createChooser(sharingIntent, "Compartir credencial utilizando").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /**
     * Takes a snapshot of the default locale as seven fields. If a put fails, the exception is
     * printed and the fields added so far are returned.
     */
    public static JSONObject getLocaleInformation() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("default", Locale.getDefault().toString());
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("iso3_language", Locale.getDefault().getISO3Language());
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("iso3_country", Locale.getDefault().getISO3Country());
            jsonObject.put("display_country", Locale.getDefault().getDisplayCountry());
            jsonObject.put("display_name", Locale.getDefault().getDisplayName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads four fields from Build.VERSION; sdk_int is stored as a number and the others as
     * strings.
     */
    public static JSONObject getAndroidVersionInformation() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("codename", Build.VERSION.CODENAME);
            jsonObject.put("incremental", Build.VERSION.INCREMENTAL);
            jsonObject.put("release", Build.VERSION.RELEASE);
            jsonObject.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Asks the input method service to hide the keyboard for the window that holds view,
     * identified by that view's window token.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks up a drawable named weather_code_ plus the code, so "32" resolves weather_code_32.
     * getIdentifier returns 0 when no such resource exists, and weather_code_3200 is then tried;
     * if that is missing too, 0 is returned.
     */
    public static int getWeatherStatusImageFromCode(String weatherCode, Context currentContext){
        int weather_id = currentContext.getResources().getIdentifier("weather_code_"+weatherCode, "drawable", currentContext.getPackageName());
        if (weather_id == 0) {
            int default_code = 3200;
            weather_id = currentContext.getResources().getIdentifier("weather_code_"+default_code, "drawable", currentContext.getPackageName());
        }
        return weather_id;
    }

    /**
     * Parses the leading yyyy-MM-dd of the string in the default time zone, so text after the date
     * is ignored, and returns null when no date can be read. The formatter is lenient, so month 13
     * rolls into January of the next year.
     */
    public static Date stringToDate(String dateString) {
        Date date;
        SimpleDateFormat displaySdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = displaySdf.parse(dateString);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        return date;
    }

    public static String dateToString(Date date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDate.format(date);
    }

    /**
     * Parses and formats with the same pattern that stringToDate uses. Input that does not parse
     * is returned unchanged.
     */
    public static String customFormatDate(String dateString){
        Date date = stringToDate(dateString);
        return date == null ? dateString : dateToString(date);
    }

    /**
     * HH gives zero-padded hours from 00 to 23, so 9:05 becomes "09:05", unlike currentTime.
     */
    public static String timeToString(Date date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm");
        return simpleDate.format(date);
    }

    /**
     * Parses with stringToDate's pattern, then formats hours and minutes as HH:mm. Input that does
     * not parse is returned unchanged.
     */
    public static String customFormatTime(String dateString){
        Date date = stringToDate(dateString);
        return date == null ? dateString : timeToString(date);
    }

    /**
     * Splits on single spaces and capitalizes each word, lowercasing the rest: "hELLO wORLD" gives
     * "Hello World". Runs of spaces are kept. A leading space or empty input yields "".
     */
    public static String toCamelCase(final String init) {
        final String DELIMITERS = " ";

        // split drops trailing empty strings, so trailing spaces vanish, but inner empty strings
        // remain: "a  b" gives [a, "", b].
        String[] word = init.split(DELIMITERS);

        StringBuilder sb = new StringBuilder();
        if (word[0].length() > 0) {
            sb.append(Character.toUpperCase(word[0].charAt(0)) + word[0].subSequence(1, word[0].length()).toString().toLowerCase());
            for (int i = 1; i < word.length; i++) {
                // A space goes in before every later word, even an empty one, which is how "a  b"
                // becomes "A  B".
                sb.append(" ");
                if (word[i].length() > 0)
                    sb.append(Character.toUpperCase(word[i].charAt(0)) + word[i].subSequence(1, word[i].length()).toString().toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * The cast drops any fraction of a millisecond.
     */
    public static CharSequence createDate(double dateTimestamp) {
        return createDate((long)dateTimestamp);
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the default time zone as dd/MM/yyyy
     * HH:mm.
     */
    public static CharSequence createDate(long dateTimestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateTimestamp);

        Date date = c.getTime();
        SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        return sf.format(date);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone into epoch milliseconds. On a parse
     * failure it returns 0, the same value the epoch itself would give.
     */
    public static long getDateInMillis(String stringDate) {
        long millis = 0;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date date=sdf.parse(stringDate);
            millis = date.getTime();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Needs a non-empty string, since charAt(0) is read first; "hELLO" gives "Hello".
     */
    public static String titleize(String string) {
        return Character.toUpperCase(string.charAt(0)) + string.substring(1).toLowerCase();
    }

    /**
     * Both patterns come from string resources, so the accepted input and the output shape depend
     * on those resources. Input that does not parse is returned as given.
     */
    public static String backendDateToCustomDateString(String dateString , Context currentContext) {
        SimpleDateFormat fromFormat = new SimpleDateFormat(currentContext.getString(R.string.date_backend_format));
        SimpleDateFormat toFormat = new SimpleDateFormat(currentContext.getString(R.string.date_output_format));
        try {
            return toFormat.format(fromFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
            return dateString;
        }
    }
}
