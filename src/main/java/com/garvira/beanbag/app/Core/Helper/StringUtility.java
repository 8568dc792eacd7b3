/*
 * Static helpers used across the app cover several areas: input checks for email, password, phone
 * and QR payloads; hashing and random keys; app and device info; and connectivity checks. They
 * also handle time-zone shifts between the device and the gateway, date and duration text from
 * string resources, e-mailing logs, and geofence radius labels. Most methods are independent and
 * read only their arguments, Android system services or resources. The shared state is the Gson
 * kept in a static field, plus values held by BBApplication such as the gateway time zone and the
 * cached internet flags. emailLogs runs the one multi-step flow: it gathers log files, zips them
 * (with a password when a hash is available), then hands the archive to sendEmail, which reports
 * to the callback and opens a mail chooser.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Version;
import com.garvira.beanbag.androidsdk.common.ZipUtility;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.RadiusUnit;
import com.garvira.beanbag.app.Core.Controller.FetchGCMRegistrationIdTask;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;
import com.garvira.beanbag.app.User.Controller.LoginController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * All members are static, so the class keeps no per-instance state.
 */
public class StringUtility {
    private static final String LOG_TAG = StringUtility.class.getSimpleName();

    // Validation criteria for password
    // minimum length = 6 , maximum length=12
    // should contain at least one digit and at least one letter

    // validation of email address
    static Pattern emailPattern = Patterns.EMAIL_ADDRESS;

    /**
     * Shared Gson, left null until getGson builds it.
     */
    static Gson gson = null;


    public static boolean isEmailValid(String email) {
        // Trimming first means surrounding spaces don't count toward the 7 to 254 character
        // window; a null argument throws from trim.
        email = email.trim();
        return (email.length() >= 7 && email.length() <= 254) && emailPattern.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        // checks for password

        password = password.trim();

        // Length is taken after trimming, so "  ab12cd  " counts as 6 characters and can pass,
        // while "abc12" (5 characters) fails whatever the letter and digit checks give.
        boolean valid = (password.length() >= 6 && (password.length() <=12) );

        // require at least one digit and at least one letter
        valid &= password.matches(".*\\d+.*");
        valid &= password.matches(".*[a-zA-Z]+.*");

        return valid;
    }

    public static boolean isPhoneNumberValid(String mobileNumber) {
        // Only blankness after trimming is checked; any non-blank text passes, digits or not.
        return !TextUtils.isEmpty(mobileNumber.trim());
    }

    public static HashMap<String, String> parseQRCode(String stringWithQRCode) {
        HashMap<String, String> result = new HashMap<String, String>();

        // S.NO.111111111;MAC ID:aa:bb:cc:dd:ee:ff;zws2dsk:ffffffffffffffffffffffffffffffff

        String[] tempArray = stringWithQRCode.split(Pattern.quote(";"));
        int i;
        // Each ';'-separated item is tested against the three markers in order and stored under
        // the first one it contains, with replaceAll stripping the marker pattern from the value.
        // A later item with the same marker overwrites an earlier one, and items with no marker
        // are dropped, so input without markers yields an empty map.
        for (i = 0; i < tempArray.length; i++) {
            String item = tempArray[i];
            if (item.contains("S.NO.")) {
                result.put("S.NO.", item.replaceAll("S.NO.", ""));

            } else if (item.contains("MAC ID:")) {
                result.put("MAC ID:", item.replaceAll("MAC ID:", ""));

            } else if (item.contains("zws2dsk:")) {
                result.put("zws2dsk:", item.replaceAll("zws2dsk:", ""));
            }
        }

        return result;
    }

    public static long calculateEpoch() {

        // The current instant is formatted with an explicit UTC zone and then reparsed. Because
        // the text carries its zone name, the parse lands on the same instant, and dividing by
        // 1000 drops the milliseconds, e.g. 12,345 ms yields 12.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz"); // the format of your date
        simpleDateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String gpsTime = simpleDateformat.format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");
        long epoch = 0;
        try {
            Date d = sdf.parse(gpsTime);
            epoch = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return epoch / 1000;
    }

    public static String getDateTimeString(long dateTime, String format) {
        // This turns a UTC instant into the gateway's wall-clock time as printed in the device
        // zone. Subtracting the device offset and adding the gateway offset makes the default-zone
        // formatter show gateway local time. Example: a device at UTC+2 and a gateway at UTC-5
        // without DST shift the instant by -2 h and then -5 h, so formatting in UTC+2 prints the
        // UTC-5 clock.
        long offSet = getCurrentTimeZoneOffset();
        dateTime -= offSet;
        dateTime = adjustTimeForGatewayTimeZone(dateTime, true);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        Date date = new Date(dateTime);

        return simpleDateFormat.format(date);
    }

    public static String getDateTimeStringInUTC(long dateTime, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(dateTime));
    }

    public static String getTimeWithTimeZone(Context context, String timeZone, String format) {
        TimeZone timezone = TimeZone.getTimeZone(timeZone);
        Calendar c = Calendar.getInstance();
        // The time comes from BBApplication's system time rather than the device clock; an
        // unrecognised zone id makes TimeZone.getTimeZone fall back to GMT.
        c.setTimeInMillis(BBApplication.get().getSystemTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(timezone);
        return simpleDateFormat.format(c.getTime());
    }

    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int version = info.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            BBLogger.error(LOG_TAG, "Could not get package name", e);
            // 0 signals that the package lookup failed.
            return 0;
        }
    }

    public static boolean isNewInterfaceSupported(String minimumVersion) {
        try {
            // Only the first gateway returned is checked. Its firmware string is split on '-' and
            // the segment between the first and second dash is compared, e.g. "abc-2.5.0" compares
            // "2.5.0"; a compareTo result of 0 or more means supported.
            List<Devices> devices = Devices.getDevicesByUID(new int[]{DeviceType.Gateway.getValue()});
            Devices gateway = devices.get(0);
            String[] separated = gateway.firmwareVersion.split("-");
            Version versionUnderTest = new Version(separated[1]);
            Version minimumRequired = new Version(minimumVersion);
            int versionUnderTestVsMinimumRequired = versionUnderTest.compareTo(minimumRequired);
            // if version under test is greater then minimum version
            // also if versionUnderTestVsMinimumRequired ==0 then versionUnderTest is equal to minimumversion
            if (versionUnderTestVsMinimumRequired < 0) {
                // version under test is less than minimum version supported
                return false;
            }
            return true;
        } catch (Exception ee) {
            return false;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String version;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            BBLogger.error(LOG_TAG, "Could not get package name", e);
            // An empty name signals that the package lookup failed.
            return "";
        }
    }

    public static String getAndroidOSVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context context) {
        String deviceModel = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        // if model does not start with manufacturer name then add it to the model
        if (!deviceModel.startsWith(manufacturer)) {
            deviceModel = manufacturer + " " + deviceModel;
        }
        return deviceModel;
    }

    public static long hexToLong(String mac) {
        // Null or empty input returns 0. Otherwise colons are removed and the rest is parsed as
        // base 16, so "aa:bb:cc:dd:ee:ff" becomes 0xaabbccddeeff. Other separators, non-hex
        // characters or values beyond Long.MAX_VALUE throw NumberFormatException.
        if (TextUtils.isEmpty(mac)) return 0;
        mac = mac.replaceAll(":", "");
        return Long.parseLong(mac, 16);
    }

    public static String getMD5(String data) throws Exception {
        String result = "";
        try {
            // The UTF-8 bytes are digested into 32 lowercase hex characters; if the algorithm or
            // encoding is unavailable, the catch leaves "" as the result.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(data.getBytes("UTF-8"));
            result = byteArrayToHex(digest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSHA256(String data) throws Exception {
        String result = "";
        try {
            // Same steps as getMD5, but it gives 64 hex characters; emailLogs takes its zip
            // password from this.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = messageDigest.digest(data.getBytes("UTF-8"));
            result = byteArrayToHex(digest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getHmacSha1(String data, String key) throws Exception {
        String result = "";
        try {
            Mac sha1_HMAC = Mac.getInstance("HmacSHA1");
            // Key and data both use the platform default charset via getBytes(), unlike the UTF-8
            // digests above. Base64.DEFAULT ends the encoded text with a line break, and any
            // failure returns "".
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            sha1_HMAC.init(secret_key);
            result = Base64.encodeToString(sha1_HMAC.doFinal(data.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getRandomKey() {
        int key = 0;
        try {
            // Falls back to the default SecureRandom provider when SHA1PRNG is not available.
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            key = secureRandom.nextInt();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SecureRandom rand = new SecureRandom();
            key = rand.nextInt();
        }
        key = Math.abs(key);
        return key;
    }

    public static String byteArrayToHex(byte[] byteArray) {
        // Each byte gives two hex digits; masking with 0xff makes a byte of -1 print as "ff"
        // rather than a sign-extended value.
        StringBuilder stringBuilder = new StringBuilder(2 * byteArray.length);
        for (byte b : byteArray) {
            stringBuilder.append(String.format("%02x", b & 0xff));
        }
        return stringBuilder.toString();
    }

    public static Gson getGson() {
        // Built on the first call and reused from the static field afterwards.
        if (gson == null) {
            // skip reflection types when (de)serializing
            ExclusionStrategy strat = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    // Values of type Field or Method are skipped in both directions; no single
                    // field is excluded by this strategy.
                    return (aClass == Field.class || aClass == Method.class);
                }
            };

            // Only fields marked @Expose are serialized or deserialized, and dates use a pattern
            // with no zone designator.
            GsonBuilder builder = new GsonBuilder()
                    .addSerializationExclusionStrategy(strat)
                    .addDeserializationExclusionStrategy(strat)
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .excludeFieldsWithoutExposeAnnotation();
            gson = builder.create();
        }
        return gson;
    }

    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.isConnected()) {
                    // When the active network is up, the answer comes from
                    // BBApplication.internetConnected. A new InternetStatusCheck starts only when
                    // internetCheckedOn is at least 300,000 ms (five minutes) in the past. The
                    // flag is read right after execute(), so the call returns whatever value it
                    // holds at that moment.
                    long diff = System.currentTimeMillis() - BBApplication.internetCheckedOn;
                    if (diff >= TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES)) {
                        InternetStatusCheck internetStatusCheck = new InternetStatusCheck();
                        internetStatusCheck.execute();
                    }
                    return BBApplication.internetConnected;
                }
            }
        }

        // Without a connected active network, this reports whether the remote WebSocket link to
        // the gateway is up.
        return BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote);
    }

    public static boolean isConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is checked before Wi-Fi, and any other network type counts as not connected.
        android.net.NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getState() == android.net.NetworkInfo.State.CONNECTED) { // Check for mobile data
            connected = true;
        } else {
            android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED) {  // Check for wifi
                connected = true;
            } else { // Not connected
                connected = false;
            }
        }

        return connected;
    }

    public static long getCurrentGatewayTimeZoneOffset(long dateTime) {
        long currentGatewayDstOffset = 0;
        // Returns the raw offset, plus the DST saving only when dateTime falls in daylight time in
        // the gateway zone, in milliseconds. Unlike adjustTimeForGatewayTimeZone, it does not
        // check useDaylightTime first.
        TimeZone timeZone = BBApplication.currentGatewayTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(dateTime);
        if (timeZone.inDaylightTime(calendar.getTime())) {
            currentGatewayDstOffset = timeZone.getDSTSavings();
        }

        long currentGatewayOffset = timeZone.getRawOffset() + currentGatewayDstOffset;
        return currentGatewayOffset;
    }

    public static long getCurrentTimeZoneOffset() {
        long now = System.currentTimeMillis();
        // This is the device default zone's offset at the current moment, DST included, not the
        // offset at any given dateTime.
        long currentTimeZoneOffset = TimeZone.getDefault().getOffset(now);
        return currentTimeZoneOffset;
    }

    public static long adjustTimeForGatewayTimeZone(long dateTime, boolean convertToGatewayTime) {
        long newTime = dateTime;
        long currentGatewayDstOffset = 0;

        TimeZone timeZone = BBApplication.currentGatewayTimeZone();
        if (timeZone.useDaylightTime()) {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(dateTime);
            if (timeZone.inDaylightTime(calendar.getTime())) {
                currentGatewayDstOffset = timeZone.getDSTSavings();
            }
        }

        // The offset is raw plus DST savings when dateTime is in daylight time, e.g. raw -5 h with
        // a 1 h saving gives -4 h = -14,400,000 ms. true adds it, shifting a UTC instant to
        // gateway wall-clock milliseconds, and false subtracts it.
        long params = timeZone.getRawOffset() + currentGatewayDstOffset;

        if (convertToGatewayTime) {
            newTime += params;
        } else {
            newTime -= params;
        }
        return newTime;
    }

    public static void emailLogs(final Context context, int accountId, String password, final IActionCallback actionCallback) {
        // Gathers every file in the app's private logs folder; with none, the callback gets
        // onSuccess(null) and nothing is zipped or sent.
        final String file_path = context.getFilesDir() + "/logs/";
        if (TextUtils.isEmpty(file_path)) {
            if (actionCallback != null) {
                actionCallback.onSuccess(null);
            }
            return;
        }

        File filePath = new File(file_path);
        File[] files = filePath.listFiles();
        if (files == null || files.length <= 0) {
            if (actionCallback != null) {
                actionCallback.onSuccess(null);
            }
            return;
        }
        ArrayList<String> logFiles = new ArrayList<>();
        for (File file : files) {
            logFiles.add(file.getAbsolutePath());
        }
        String[] filePaths = logFiles.toArray(new String[logFiles.size()]);

        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/beanbag/";
        if (TextUtils.isEmpty(path)) {
            if (actionCallback != null) {
                actionCallback.onSuccess(null);
            }
            return;
        }

        File appLogPath = new File(path);
        // Files already in the external beanbag folder are deleted before the new archive is
        // written there.
        files = appLogPath.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        // The archive name carries the account id and the current epoch seconds, e.g. account 42
        // gives log_42_<seconds>.zip.
        String zippedFilePath = path + "/log_" + accountId + "_" + System.currentTimeMillis() / 1000 + ".zip";
        String zipPassword = "";
        try {
            String sha256 = StringUtility.getSHA256(password);
            // The zip password is the first 8 hex characters of the SHA-256 of the password
            // argument. If hashing yields "", substring throws and the catch leaves zipPassword
            // empty, which picks the unprotected zip below.
            zipPassword = sha256.substring(0, 8);

        } catch (Exception e) {
            BBLogger.error(LOG_TAG, "Error in getting zip file password", e);
        }

        ZipUtility zip = new ZipUtility();
        boolean zipped;
        if (TextUtils.isEmpty(zipPassword))
            zipped = zip.zip(filePaths, zippedFilePath);
        else
            zipped = zip.zipAndProtect(filePaths, zippedFilePath, zipPassword);
        // No e-mail goes without its archive, or with a part of one.
        if (!zipped) {
            if (actionCallback != null) {
                actionCallback.onFailure(-1, "");
            }
            return;
        }

        // The body resource is filled with OS version, device model, version code and the password
        // argument, in that order.
        sendEmail(context, context.getString(R.string.SEND_APP_LOG_TO_EMAIL), context.getString(R.string.SEND_APP_LOG_EMAIL_SUBJECT),
                context.getString(R.string.SEND_APP_LOG_EMAIL_BODY,
                        getAndroidOSVersion(context), getDeviceModel(context), getAppVersionCode(context), password),
                new String[]{zippedFilePath}, actionCallback);
    }

    private static void sendEmail(Context context, String recipient, String subject, String content, String[] filePaths, final IActionCallback actionCallback) {
        try {
            // Email with the given files attached
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

            emailIntent.setType("message/rfc822");
            ArrayList<Uri> uris = new ArrayList<Uri>();

            // Paths that don't exist are skipped. Existing files are made world-readable and
            // shared through the FileProvider authority, which getUriForFile needs declared for
            // the app.
            for (int i = 0; i < filePaths.length; i++) {
                File file = new File(filePaths[i]);
                if (file.exists()) {
                    file.setReadable(true, false);
                    Uri uri = FileProvider.getUriForFile(context, "com.garvira.beanbag.provider", file);
                    uris.add(uri);
                }

            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // prefer a Gmail activity if one is installed
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Every match whose package contains ".gm." or whose activity name contains "gmail"
            // replaces the previous pick, so the last such match wins.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.contains(".gm.") ||
                        info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            // The callback gets onSuccess before the chooser starts, and again in the catch path,
            // so this method never calls onFailure.
            if (actionCallback != null) {
                actionCallback.onSuccess(null);
            }
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.choose_email_app)));
        } catch (Exception e) {
            if (actionCallback != null) {
                actionCallback.onSuccess(null);
            }
            e.printStackTrace();
        }
    }

    public static String formatDateString(Calendar c, int hours, int mins, int secs) {
        String format = "MMMM";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String monthString = simpleDateFormat.format(c.getTime());
        // The text is built as seconds, month name, hours, e.g. secs 5, a March calendar and hours
        // 10 give "5 March 10".
        String date = String.valueOf(secs) + " " + monthString + " " + String.valueOf(hours);
        return date;
    }

    public static Calendar getCalenderInstance(String dateString, String format) {
        Calendar c = Calendar.getInstance();
        // An empty string gives the current time, and so does a parse failure, because date keeps
        // its new Date() value; parsing uses the default zone.
        if (!dateString.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date date = new Date();
            try {
                date = simpleDateFormat.parse(dateString);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            long time = date.getTime();
            c.setTimeInMillis(time);
        }

        return c;
    }

    public static boolean compareDateWithCurrentDate(String dateString, String format) {
        boolean lessThanCurrDate = false;
        try {
            Calendar cal = getCalenderInstance(dateString, format);

            // Now is formatted and reparsed with the same pattern, which cuts it down to the
            // pattern's precision; with "yyyy-MM-dd" both sides become midnight, so today's date
            // counts. The result is true when the parsed date is at or after that cut-down now.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String curDateTime = dateFormat.format(new Date());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            Date mSceduledDate = simpleDateFormat.parse(curDateTime);
            Date newDate = cal.getTime();

            if (newDate.compareTo(mSceduledDate) >= 0) {
                lessThanCurrDate = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lessThanCurrDate;
    }

    public static boolean checkIfDateIsWithinYearRange(String startDate, String endDate, int endhr, int endMinutes, int hours, int minutes, String format) {
        // The start is shifted by endhr and endMinutes, while the end uses hours and minutes.
        Calendar startCal = getCalenderInstance(startDate, format);
        startCal.add(Calendar.HOUR, endhr);
        startCal.add(Calendar.MINUTE, endMinutes);
        Calendar endCal = getCalenderInstance(endDate, format);
        endCal.add(Calendar.HOUR, hours);
        endCal.add(Calendar.MINUTE, minutes);

        // The limit is one year minus one day after the shifted start, and an end at or before
        // that limit returns true.
        startCal.add(Calendar.YEAR, 1);
        startCal.add(Calendar.DATE, -1);
        if (endCal.compareTo(startCal) <= 0) {
            return true;
        }
        return false;
    }

    public static boolean compareDateStrings(String startDateString, String endDateString, int endHr, int endMins, int startHr, int startMins, boolean isStartDate, String format) {
        Calendar startDate = getCalenderInstance(startDateString, format);
        // startDate is shifted by endHr/endMins and endDate by startHr/startMins, so the offsets
        // cross over by argument name.
        startDate.add(Calendar.HOUR, endHr);
        startDate.add(Calendar.MINUTE, endMins);
        Calendar endDate = getCalenderInstance(endDateString, format);
        endDate.add(Calendar.HOUR, startHr);
        endDate.add(Calendar.MINUTE, startMins);
        // for a start date the dates must differ; otherwise equal dates are accepted
        if (isStartDate) {
            if (startDate.compareTo(endDate) < 0) {
                return true;
            }
        } else if (startDate.compareTo(endDate) <= 0) {
            return true;
        }

        return false;
    }

    @SuppressLint("DefaultLocale")
    public static String formatDurationLeft(Context context, int finisStringId, int onMaxStringId, long durationInMillis) {
        // Zero or negative durations give an empty string.
        if (durationInMillis <= 0) {
            return "";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(durationInMillis);
        durationInMillis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis);
        durationInMillis -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis);

        // Any leftover seconds round minutes up, and 60 minutes carry into an hour. Example:
        // 5,430,000 ms is 1 h 30 m 30 s and becomes 1 h 31 m, while 3,599,500 ms is 0 h 59 m 59 s
        // and becomes 1 h 0 m, printing only the hour part.
        if (seconds > 0) {
            minutes += 1;
        }

        if (minutes >= 60) {
            hours += 1;
            minutes = minutes % 60;
        }

        // 24 hours or more, counted after rounding, return the onMax string alone.
        if (hours >= 24) {
            return context.getString(onMaxStringId);
        }
        String format = "";
        if (hours > 0) {
            format += hours + context.getString(R.string.hr_label);
        }
        if (minutes > 0) {
            format += (TextUtils.isEmpty(format) ? "" : " ") + minutes + context.getString(R.string.min_label);
        }
        // Under one second, e.g. 500 ms, both parts are zero and "" comes back; otherwise the text
        // fills the finisStringId format.
        if (!TextUtils.isEmpty(format)) {
            return context.getString(finisStringId, format);
        } else return "";
    }

    public static String getWeekName(int dayOfWeek, Context context) {
        String[] daysOfWeek = context.getResources().getStringArray(R.array.weekday_names_short);
        // dayOfWeek follows Calendar.DAY_OF_WEEK, where 1 is Sunday, so array index 0 must hold
        // Sunday. Values outside 1 to 7, or an array that is not 7 long, give "".
        if ((dayOfWeek < 1) || (dayOfWeek > 7) || (daysOfWeek.length != 7))
            return "";

        return daysOfWeek[dayOfWeek - 1];
    }

    public static String getWeekFullName(int dayOfWeek, Context context) {
        String[] daysOfWeek = context.getResources().getStringArray(R.array.weekday_names_long);
        // Same 1 to 7 rule as getWeekName, applied to the long-name array.
        if ((dayOfWeek < 1) || (dayOfWeek > 7) || (daysOfWeek.length != 7))
            return "";

        return daysOfWeek[dayOfWeek - 1];
    }

    public static String getMonthName(int month, Context context) {
        String[] monthsOfYear = context.getResources().getStringArray(R.array.month_names_short);
        // month follows the 0-based Calendar.MONTH, where 0 is January; the array must hold 12
        // entries, or "" comes back.
        if ((month < 0) || (month > 11) || (monthsOfYear.length != 12))
            return "";

        return monthsOfYear[month];
    }

    public static String getMonthFullName(int month, Context context) {
        String[] monthsOfYear = context.getResources().getStringArray(R.array.month_names_long);
        // Same 0 to 11 rule as getMonthName, applied to the long-name array.
        if ((month < 0) || (month > 11) || (monthsOfYear.length != 12))
            return "";

        return monthsOfYear[month];
    }

    //#The function is used to return formated date string Ex: Fri, 11 May 2018
    public static String getDateToString(Calendar c, Context context) {
        // A failed name lookup returns "", which leaves the separators around an empty name.
        return getWeekName(c.get(Calendar.DAY_OF_WEEK), context) + ", " + c.get(Calendar.DATE) + " " + getMonthName(c.get(Calendar.MONTH), context) + " " + c.get(Calendar.YEAR);
    }

    //#The function is used to return formated date string without day of week Ex: 11 May, 2018
    public static String getDateToStringWithoutDayName(Calendar c, Context context) {
        return c.get(Calendar.DATE) + " " + getMonthName(c.get(Calendar.MONTH), context) + ", " + c.get(Calendar.YEAR);
    }

    //#The function is used to return formated date string without year Ex: Wednesday, 31 January
    public static String getDateWithoutYearString(Calendar c, Context context) {
        return getWeekFullName(c.get(Calendar.DAY_OF_WEEK), context) + ", " + c.get(Calendar.DATE) + " " + getMonthFullName(c.get(Calendar.MONTH), context);
    }

    //#The function is used to return formated date string without Month and Year Ex: 31 Wed
    public static String getDateWithoutMonthYearString(Calendar c, Context context) {
        return c.get(Calendar.DATE) + " " + getWeekName(c.get(Calendar.DAY_OF_WEEK), context);
    }

    private static String utilTime(int value) {

        String timeString;
        // Pads 0 to 9 with one leading zero, e.g. 7 gives "07"; 10 and above are unchanged.
        if (value < 10)
            timeString = "0" + String.valueOf(value);
        else
            timeString = String.valueOf(value);

        return timeString;
    }

    //To get hour string according to users 24/12 hour preference
    public static String getFormmattedHourString(Context context, int hours) {
        String formmattedString;
        // In 12-hour mode, 0 prints "12 AM", 12 prints "12 PM" and 13 prints "1 PM", with no zero
        // padding. In 24-hour mode the hour goes through getFormattedTimeString, so 9 becomes
        // "09:00".
        if (!DateFormat.is24HourFormat(context)) {
            if (hours > 12) {
                hours = hours - 12;
                formmattedString = hours + " " + context.getString(R.string.PM);
            } else if (hours == 0) {
                formmattedString = 12 + " " + context.getString(R.string.AM);
            } else if (hours == 12) {
                formmattedString = String.valueOf(12) + " " + context.getString(R.string.PM);
            } else {
                formmattedString = String.valueOf(hours) + " " + context.getString(R.string.AM);
            }
        } else {
            formmattedString = getFormattedTimeString(context, hours * 60);
        }
        return formmattedString;
    }

    public static String getFormattedTimeString(Context context, int totalMins) {

        String timeString;
        String timePeriod;

        // Wraps to one day, so 1500 minutes become 60 and print as 01:00.
        totalMins = totalMins % 1440;

        int hours = totalMins / 60;
        int minutes = totalMins % 60;

        if (!DateFormat.is24HourFormat(context)) {
            // In 12-hour mode, 810 minutes is 13:30 and prints "01:30 PM", while 0 prints "12:00
            // AM".
            if (hours > 12) {
                hours = hours - 12;
                timePeriod = context.getString(R.string.PM);
            } else if (hours == 0) {
                hours = 12;
                timePeriod = context.getString(R.string.AM);
            } else if (hours == 12)
                timePeriod = context.getString(R.string.PM);
            else
                timePeriod = context.getString(R.string.AM);

            timeString = utilTime(hours) + ":" + utilTime(minutes) + " " + timePeriod;
        } else
            timeString = utilTime(hours) + ":" + utilTime(minutes);

        return timeString;
    }

    public static String getFormattedTimeString(Context context, int hours, int totalmins) {
        // The parts are combined before wrapping, e.g. hours 25 and 15 minutes give 1515, which
        // wraps to 75 and prints 01:15 in 24-hour mode.
        int totalMins = (hours * 60) + totalmins;
        return getFormattedTimeString(context, totalMins);
    }

    public static String getStringResourceByName(Context context, String aString) {
        try {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
            // this method turns into "".
            int resId = context.getApplicationContext().getResources().getIdentifier(aString, "string", packageName);
            return context.getResources().getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    // Get strength level based on the signal strength levels defined in the enum SignalStrength
    public static SignalStrength getDbmValueFrmRSSI(int mRSSI) {
        // calculateSignalLevel returns values between 0 and numLevels-1 inclusively
        // numLevels = 4
        return SignalStrength.fromInt(WifiManager.calculateSignalLevel(mRSSI, 4) + 1);
    }

    public static void updateGCMToken(final Context mContext){
        // A registration id is fetched only when the stored one is exactly "", so a null stored id
        // skips the fetch. On success LoginController.updateGCMRegistrationId is called with null,
        // and failures are ignored.
        if("".equals(SessionInfo.getGcmRegId())) {

            new FetchGCMRegistrationIdTask().execute(mContext, new ICallback() {
                @Override
                public void onSuccess(long id, Object response) {
                    LoginController loginController = LoginController.getInstance(mContext, null);
                    loginController.updateGCMRegistrationId(null);

                }

                @Override
                public void onFailure(long id, int responseCode, String errorMessage, JSONObject data) {

                }
            });
        }
    }

     public static String getRadius(Context context, int radius){
        String radiusLabel = "";
        // The unit comes from shared preferences, defaulting to RadiusUnit.Miles.ordinal(); values
        // other than 1 and 2 leave the label empty.
        int radiusUnit = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal());
        if(radiusUnit == PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal())){
            BBLogger.debug(LOG_TAG, "radius unit is not equal to saved");
        }

        switch (radiusUnit){
            case 1:
                // Case 1 shows radius as metres rounded to the nearest 10, switching to kilometres
                // at 1000, e.g. 1234 becomes 1230 and prints "1.23 km", while 456 prints "460 m".
                int gpsM = modeRadius(radius);
                if(gpsM >= 1000){
                    radiusLabel = String.format("%.2f km",(double)gpsM/1000);
                }else{
                    radiusLabel = String.format("%d m", gpsM);
                }
                break;

            case 2:
                // Case 2 converts metres to feet at 3.28. From 528 ft up it prints miles at
                // 0.000189 per foot, e.g. 200 gives 656 ft and "0.12 mi"; 100 gives 328 ft, which
                // rounds to "330 ft".
                double gpsFt = (double)radius * 3.28;
                double gpsMi;
                if(gpsFt >= 528){
                    gpsMi = gpsFt * 0.000189;
                    radiusLabel = String.format("%.2f mi",gpsMi);
                }else{
                    gpsFt = modeRadius((int)gpsFt);
                    radiusLabel = String.format("%d ft", (int)gpsFt);
                }
                break;
        }
        return radiusLabel;
     }

     // rounds to the nearest multiple of 10 (a remainder of 5 rounds down)
     private static int modeRadius(int radius){
        // Worked values: 1234 gives 1230, 1235 gives 1230 and 1236 gives 1240.
        int remainder = radius % 10;
        if(remainder > 5){
            radius +=10;
        }
        return radius - remainder;
     }
}
