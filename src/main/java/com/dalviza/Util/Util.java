/*
 * General helpers: dates, text to number, views, screen sizes, pictures, permissions and
 * screenshots for sharing.
 */
package com.dalviza.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Util {

    /**
     * Days from begin to end, both yyyyMMdd; e.g. 20170301 to 20170303 gives 2.
     */
    public static long diffOfDate(String begin, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // UTC has no daylight saving, so every day is exactly 24 hours long.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long diff = format.parse(end).getTime() - format.parse(begin).getTime();
        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Language code of the system setting when the app ships pictures for it ("en", "ko", "ja"),
     * else "en".
     */
    public static String getSystemLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.equals("ko") || language.equals("ja") ? language : "en";
    }

    public static String checkStringValue(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * The number in text, or 0 when it is not a whole number.
     */
    public static int checkIntToStringValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static View inflateView(int layoutId, Context context) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static int PixelFromDP(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Width (isWidth true) or height of the screen in pixels.
     */
    public static int getWindowSize(Activity activity, boolean isWidth) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return isWidth ? metrics.widthPixels : metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Shows the image file at path in imageView, decoded at a size close to the view's size.
     */
    public static void setPic(String path, ImageView imageView, Context context) {
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();
        // A view not laid out yet (e.g. a new list row) still has its layout size from XML.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if ((targetW <= 0 || targetH <= 0) && params != null) {
            targetW = params.width;
            targetH = params.height;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);

        int scaleFactor = 1;
        if (targetW > 0 && targetH > 0) {
            scaleFactor = Math.max(1, Math.min(options.outWidth / targetW, options.outHeight / targetH));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;

        imageView.setImageBitmap(decode(path, options));
    }

    /**
     * Like BitmapFactory.decodeFile (null when the file cannot be read), through a plain stream:
     * decodeFile's own close goes through libcore, which the Robolectric host cannot run on Java 17.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Asks for the camera permission when it is not granted yet; the answer goes to the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static void checkCameraPermistion(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    /**
     * Saves a PNG of view for sharing (record summary) and returns its path.
     */
    public static String screenshot(View view, Context context) throws IOException {
        return saveScreenshot(view, context, "screenshot_record.png");
    }

    public static String screenshot_cardio_calendar_daily(View view, Context context) throws IOException {
        return saveScreenshot(view, context, "screenshot_cardio_calendar_daily.png");
    }

    public static String screenshot_cardio_calendar_daily_detail(View view, Context context) throws IOException {
        return saveScreenshot(view, context, "screenshot_cardio_calendar_daily_detail.png");
    }

    private static String saveScreenshot(View view, Context context, String fileName) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
