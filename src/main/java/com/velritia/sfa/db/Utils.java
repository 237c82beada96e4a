/*
 * Gathers static helpers used across the app: shared number and date formats, rounding,
 * epoch-second date conversion, calendar arithmetic, text escaping, small string and array tools,
 * preferences, dialogs and platform queries. The formats are single shared instances built with US
 * symbols, so amounts always use '.' and parse back with Double.parseDouble. Date parsing goes
 * through parse, which locks each format while it is in use. Most helpers pass null straight
 * through or treat it as false or empty.
 */
package com.velritia.sfa.db;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.util.Log;
import android.view.View;

import com.velritia.sfa.SFA;
import com.velritia.sfa.printer.PrinterFactory;
import com.velritia.sfa.webapiclient.ProtoSerializer;

import org.acra.ACRA;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats and small static helpers shared by the whole app.
 * Amounts use '.' as decimal separator whatever the device locale (the app runs with "en" and
 * parses these texts back with Double.parseDouble).
 */
public class Utils {

    /**
     * US symbols fix '.' as the decimal separator and keep the formats independent of the device
     * locale.
     */
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    /** Amounts, 2 decimals, no grouping (also written into edit fields). */
    public static final DecimalFormat TWODFORMAT = new DecimalFormat("0.00", SYMBOLS);
    /** Amounts on screens and prints, 2 decimals; no grouping, as the fiscal printers' JSON lines take it as a number. */
    public static final DecimalFormat TWODDISPLAYFORMAT = new DecimalFormat("0.00", SYMBOLS);
    /** Amounts on the DPP-450 prints: at most 2 decimals. */
    public static final DecimalFormat TWODFORMATTWO = new DecimalFormat("0.##", SYMBOLS);
    /**
     * DecimalFormat rounds HALF_EVEN by default, so 2.5 prints as 2 and 3.5 as 4; the two-decimal
     * formats likewise print 0.125 as 0.12.
     */
    public static final DecimalFormat NODECIMALFORMAT = new DecimalFormat("0", SYMBOLS);
    public static final DecimalFormat ONEDFORMAT = new DecimalFormat("0.0", SYMBOLS);
    public static final DecimalFormat THREEDFORMAT = new DecimalFormat("0.000", SYMBOLS);

    /** Display date. */
    public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /** Date label of the daily routes. */
    public static final SimpleDateFormat DATESIMPPLEFORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /** Print date; the month must stay between slashes (PrinterFactory.formatMonth). */
    public static final SimpleDateFormat DATEFORMATPRINT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    public static final SimpleDateFormat SHORTDATEFORMATPRINT = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /** Text date in the database. */
    public static final SimpleDateFormat DBDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** Text date-time in the database and the sync XML. */
    public static final SimpleDateFormat DBDATEFORMATEX = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** Date sent to the back office. */
    public static final SimpleDateFormat BODBDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATEISO8601FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Indexed from Sunday because Calendar.SUNDAY is 1 and SATURDAY is 7.
     */
    private static final String[] DAY_NAMES = {"Duminica", "Luni", "Marti", "Miercuri", "Joi", "Vineri", "Sambata"};

    /** Null-safe value equality (boxed numbers of the same type, dates, strings). */
    public static boolean equals(Object a, Object b) {
        // Boxed values of different types are never equal here: Integer 1 and Long 1 give false.
        return (a == b) || (a != null && a.equals(b));
    }

    /** Rounds to at most two decimals; for example 3.14159 becomes 3.14. */
    public static double roundTwoDecimals(double d) {
        // A new format is built on each call, so this can run on any thread. The "#.##" pattern
        // rounds HALF_EVEN and drops trailing zeros; for example 0.125 gives 0.12 and 2.50 gives
        // 2.5.
        DecimalFormat twoDForm = new DecimalFormat("#.##", SYMBOLS);
        return Double.valueOf(twoDForm.format(d));
    }

    /** Rounds a price to SalesPriceRoundDecimals decimals. */
    public static double roundPrice(double value) {
        // Going through Double.toString keeps the decimal text: 1.005 becomes exactly 1.005 and
        // rounds HALF_UP to 1.01 at two decimals, whereas new BigDecimal(1.005) would hold
        // 1.00499... and give 1.00.
        return roundPrice(new BigDecimal(Double.toString(value)));
    }

    public static double roundPrice(BigDecimal value) {
        // The number of decimals is read from FastParams on every call.
        return value.setScale(FastParams.getPRICE_ROUND_DECIMALS(), RoundingMode.HALF_UP).doubleValue();
    }

    /** Reports the error through ACRA without stopping the app. */
    public static void handleSilentException(Throwable e) {
        Log.e("SFA", "silent exception", e);
        // The error is logged and reported, but the caller continues; nothing is rethrown.
        ACRA.getErrorReporter().handleSilentException(e);
    }

    /** A new instance through the public no-argument constructor (ProtoSerializer.newInstance). */
    public static <T> T newInstance(Class<T> cls) {
        return ProtoSerializer.newInstance(cls);
    }

    /** Dates are stored in the database as epoch seconds (see _201509221109_UpgradePaymentTable). */
    public static Date convertLongToDate(Long seconds) {
        if (seconds == null)
            return null;
        // Seconds to milliseconds; for example 1 becomes 1000 ms after the epoch.
        return new Date(TimeUnit.SECONDS.toMillis(seconds));
    }

    /** A null date gives null, which is stored as NULL. */
    public static Long convertDateToLong(Date date) {
        if (date == null)
            return null;
        // Truncates to whole seconds, so 1999 ms gives 1 and a round trip drops the milliseconds.
        return TimeUnit.MILLISECONDS.toSeconds(date.getTime());
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null, null);
    }

    /** A dialog with an OK button; onOk (may be null) runs when OK is pressed. */
    public static void showMessage(Context context, String message, String title, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (title != null)
            builder.setTitle(title);
        // Cancelable only when there is no callback, so back or a touch outside can never skip
        // onOk.
        builder.setCancelable(onOk == null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before running onOk, so the callback starts with the dialog already
                // closed.
                dialog.dismiss();
                if (onOk != null)
                    onOk.run();
            }
        });
        builder.show();
    }

    /** True when a network is active, available and connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which gives false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    /** The same day at 00:00:00.000. */
    public static Date getDateFromTime(Date date) {
        // Uses the default time zone, so the day boundary is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Whole calendar days from start to end. */
    public static long daysBetween(Date start, Date end) {
        Calendar s = Calendar.getInstance();
        s.setTime(getDateFromTime(start));
        Calendar e = Calendar.getInstance();
        e.setTime(getDateFromTime(end));
        // offsets differ across a DST change, so both are taken into account
        long ms = (e.getTimeInMillis() + e.get(Calendar.DST_OFFSET)) - (s.getTimeInMillis() + s.get(Calendar.DST_OFFSET));
        // Rounding absorbs any remaining hour; an end before the start gives a negative count.
        return Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null)
            return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Compares year and day of year in the default time zone, so the times of day are ignored.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Today, without the time. */
    public static Date getDateNow() {
        return getDateFromTime(new Date());
    }

    /**
     * Adds days to a date. With SFA_IncDeliveryDateSkipWeekend set, only working days are counted
     * and a Saturday or Sunday result moves to the next Monday.
     */
    public static Date offsetDate(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // With the setting at 0, days are added as calendar days, and a negative count moves back.
        if (FastParams.getDELIVERY_DATE_SKIP_WEEKEND() == 0) {
            c.add(Calendar.DAY_OF_MONTH, days);
            return c.getTime();
        }
        int step = days < 0 ? -1 : 1;
        for (int i = 0; i < Math.abs(days); i++) {
            // Each counted step skips Saturday and Sunday in the same direction; for example
            // Friday plus 1 goes Saturday, Sunday, Monday, and Monday minus 1 lands on Friday.
            c.add(Calendar.DAY_OF_MONTH, step);
            while (isWeekend(c))
                c.add(Calendar.DAY_OF_MONTH, step);
        }
        // After the loop only a zero count can leave a weekend day, since every counted step ends
        // on a weekday; a Saturday plus 0 then moves forward to Monday.
        while (isWeekend(c))
            c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    private static boolean isWeekend(Calendar c) {
        int d = c.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SATURDAY || d == Calendar.SUNDAY;
    }

    /** Romanian name of a Calendar.DAY_OF_WEEK value. */
    public static String getDayName(int calendarDayOfWeek) {
        // Expects 1..7; any other value throws ArrayIndexOutOfBoundsException.
        return DAY_NAMES[calendarDayOfWeek - Calendar.SUNDAY];
    }

    /** Parses a database text date; null when it does not parse. */
    public static Date ConvertStringToDate(String value) {
        return parse(DBDATEFORMAT, value);
    }

    /** Parses a database text date-time, or a plain date; null when neither parses. */
    public static Date ConvertStringToDateEx(String value) {
        // DateFormat.parse(String) may stop before the end of the text, so the shorter date
        // pattern would also accept a date-time and lose its time; trying the date-time pattern
        // first keeps the time.
        Date d = parse(DBDATEFORMATEX, value);
        return d != null ? d : parse(DBDATEFORMAT, value);
    }

    private static Date parse(SimpleDateFormat format, String value) {
        if (value == null)
            return null;
        try {
            // The formats are shared and SimpleDateFormat keeps parsing state, so each parse holds
            // that format's lock.
            synchronized (format) {
                return format.parse(value);
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /** Cursor text to Double; null or empty gives null. */
    public static Double formatStringdouble(String value) {
        if (value == null || value.length() == 0)
            return null;
        // Text that is not a number throws NumberFormatException; only null and empty are turned
        // into null.
        return Double.valueOf(value);
    }

    /** Escapes the XML special characters of a text put into the sync XML. */
    public static String escapeXmlElement(String value) {
        if (value == null)
            return null;
        // '&' is replaced first so that the '&' of the entities added afterwards is not escaped
        // again: "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Turns the characters outside printable ASCII (diacritics, control characters) into numeric
     * character references. The markup characters are escaped by the caller before.
     */
    public static String escapeHtml(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Tab, newline and other control characters are below ' ' and are encoded too, as is
            // everything above '~'; for example 'ă' (U+0103) becomes "&#259;".
            if (c > 0x7E || c < ' ') {
                int cp = value.codePointAt(i);
                if (Character.isSupplementaryCodePoint(cp))
                    i++;
                sb.append("&#").append(cp).append(';');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String replaceNull(String value) {
        return value == null ? "" : value;
    }

    /** A copy of the array without the element at index. */
    public static String[] removeArrayElement(String[] array, int index) {
        String[] result = new String[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        // The index must be 0..length-1 and the array non-empty, otherwise arraycopy or the new
        // array throws. For {a, b, c} and index 1 the result is {a, c}.
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /** How many times sub occurs in text (non-overlapping). */
    public static int countMatches(String text, String sub) {
        // An empty sub returns 0 at once, which also keeps the loop from never advancing.
        if (text == null || sub == null || sub.length() == 0)
            return 0;
        int count = 0;
        int idx = 0;
        while ((idx = text.indexOf(sub, idx)) != -1) {
            count++;
            // Jumping past the match makes the count non-overlapping: "aaaa" with "aa" gives 2,
            // not 3.
            idx += sub.length();
        }
        return count;
    }

    public static String getAsciiString(byte[] bytes) {
        // Bytes above 0x7F are not ASCII and decode as the replacement character.
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    /** Two lowercase hex digits per byte (PrinterFactory.toHexString). */
    public static String toHexString(byte[] bytes) {
        return PrinterFactory.toHexString(bytes);
    }

    public static boolean isString(Class<?> cls) {
        return cls == String.class;
    }

    /** Compares the media type of a Content-Type header, ignoring its parameters (";charset=..."). */
    public static boolean matchesContentType(String headerValue, String mimeType) {
        if (headerValue == null || mimeType == null)
            return false;
        int idx = headerValue.indexOf(';');
        String type = idx >= 0 ? headerValue.substring(0, idx) : headerValue;
        // For example "application/json; charset=utf-8" matches "application/json", with case and
        // surrounding spaces ignored.
        return type.trim().equalsIgnoreCase(mimeType.trim());
    }

    /** Relative path of a web API action, e.g. "SyncService/UploadPhoto". */
    public static String getApiActionUri(String controller, String action) {
        return combinePath(controller, action);
    }

    /** Joins two URL parts with exactly one '/'. */
    public static String combinePath(String base, String relative) {
        if (base == null || base.length() == 0)
            return relative;
        if (relative == null || relative.length() == 0)
            return base;
        boolean baseSlash = base.endsWith("/");
        boolean relSlash = relative.startsWith("/");
        // When two slashes meet, one is dropped, so "a/" and "/b" give "a/b"; only one leading
        // slash of relative is removed.
        if (baseSlash && relSlash)
            return base + relative.substring(1);
        if (baseSlash || relSlash)
            return base + relative;
        // When neither part has the slash, one is inserted: "a" and "b" give "a/b".
        return base + "/" + relative;
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // Reads the app-wide preferences from SFA; a missing key gives false here and null in the
        // string getter.
        return SFA.get().getPreferences().getBoolean(key, false);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        // Apply writes to disk in the background and reports no failure.
        SFA.get().getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        return SFA.get().getPreferences().getString(key, null);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        SFA.get().getPreferences().edit().putString(key, value).apply();
    }

    /** PackageManager.COMPONENT_ENABLED_STATE_* of a component of this app. */
    public static int getComponentEnabledSetting(Context context, Class<?> cls) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, cls));
    }

    public static void setComponentEnabledSetting(Context context, Class<?> cls, int state) {
        // DONT_KILL_APP keeps the running app alive when the component state changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), state,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) SFA.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among all running services that the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Context context, int drawableRes) {
        Drawable d = context.getResources().getDrawable(drawableRes);
        // SetBackground exists from API 16; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(d);
        else
            view.setBackgroundDrawable(d);
    }

    /** Reads a date written by parcelWriteDate. */
    public static Date parcelReadDate(Parcel in) {
        long value = in.readLong();
        // -1 stands for null, so a date exactly 1 ms before the epoch also reads back as null.
        return value == -1 ? null : new Date(value);
    }

    /** Writes a date as its time in ms, or -1 for null. */
    public static void parcelWriteDate(Parcel out, Date date) {
        out.writeLong(date == null ? -1 : date.getTime());
    }
}
