/*
 * Static helpers shared across the app: network and location checks that warn the user through a
 * toast or dialog, map camera moves, toasts and dialog fragments, bitmap scaling, recolouring and
 * Base64 conversion, view offset sums, JSON parsing through Gson and org.json into maps, lists,
 * drivers and centers, number and date formatting, text labels for car types and trip statuses, a
 * point-to-point distance and a fare estimate. There are no fields, so no state is kept between
 * calls; the network check reads the application from Env. Many parsing and UI helpers catch
 * exceptions and return an empty or default value instead of throwing.
 */
package com.oblemex.taximailinh.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.extend.CommonAlertDialog;
import com.oblemex.taximailinh.extend.LocationDialogFragment;
import com.oblemex.taximailinh.model.Center;
import com.oblemex.taximailinh.model.Driver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * check empty
     * @param value value
     * @return boolean
     */
    public static boolean isEmpty(String value){
        // Whitespace-only text counts as empty, so "  " gives true just like null or "".
        return value == null || "".equals(value.trim());
    }

    /**
     * check connect to internet
     * @return boolean
     */
    public static boolean isConnectInternet(){
        // Uses the application context from Env, so no activity is needed; getActiveNetworkInfo
        // returns null when there is no active network, which the null check turns into false.
        ConnectivityManager connMgr = (ConnectivityManager) Env.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * check network connection
     * @param context context
     * @return boolean
     */
    public static boolean checkNetworkConnection(Activity context){
        if(isConnectInternet()){
            return true;
        } else{
            // The toast is the only feedback to the user; the caller just sees false.
            CommonUtils.showToast(context, context.getResources().getString(R.string.network_not_enabled));
            return false;
        }

    }

    /**
     * check location service
     * @param activity activity
     * @return boolean
     */
    public static boolean checkLocationService(Activity activity){
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider being on is enough; only when both GPS and network location are off is
        // the settings dialog shown, and the method then falls through to return false.
        if (!gps_enabled && !network_enabled) {
            DialogFragment newFragment = new LocationDialogFragment();
            newFragment.show(activity.getFragmentManager(), "DlgTag");
        } else {
            return true;
        }

        return false;
    }

    /**
     * move camera on map to location
     * @param loc location
     * @param mMap mMap
     */
    public static void moveCameraToLocation(GoogleMap mMap, Location loc) {
        if(mMap != null && loc != null) {
            try {
                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                // Jumps straight to a fixed zoom of 15 without animation, unlike zoomCamera, which
                // animates to fit several points.
                CameraPosition cmPos = new CameraPosition.Builder().target(latLng).zoom(15).build();
                CameraUpdate cmUpdate = CameraUpdateFactory.newCameraPosition(cmPos);
                mMap.moveCamera(cmUpdate);
            } catch (Exception ex) {
                // Any error is printed and swallowed, leaving the camera where it was.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Move camera on map to list location
     * @param mMap mMap
     * @param zoomPadding zoomPadding
     * @param locations locations
     */
    public static void zoomCamera(GoogleMap mMap, int zoomPadding, Location... locations) {
        if(mMap != null && locations != null) {
            try {
                LatLngBounds.Builder b = new LatLngBounds.Builder();

                for (Location loc : locations) {
                    // Skips null points and any with latitude or longitude at or below zero, so
                    // places south of the equator or west of Greenwich are left out of the bounds.
                    if (loc == null || loc.getLatitude() <= 0 || loc.getLongitude() <= 0) continue;
                    b.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
                }

                // If every point was skipped, build throws IllegalStateException, which the catch
                // below swallows, so the camera does not move.
                LatLngBounds bounds = b.build();
                // Padding is in pixels around the bounds; newLatLngBounds needs the map already
                // laid out, otherwise that error also ends in the catch.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, zoomPadding);
                mMap.animateCamera(cu);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * show toast message
     * @param activity activity
     * @param message message
     */
    public static void showToast(Activity activity, String message) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The toast_layout view is inflated with no parent and its tv_toast text takes the
            // message.
            View layout = inflater.inflate(R.layout.toast_layout, null);

            TextView text = (TextView) layout.findViewById(R.id.tv_toast);
            text.setText(message);


            int yOffset = 0;
            // Offsets the toast by the action bar height so it sits just below the bar; with no
            // action bar it starts at the very top.
            if (activity.getActionBar() != null) {
                yOffset = activity.getActionBar().getHeight();
            }

            Toast toast = new Toast(activity);
            // FILL_HORIZONTAL stretches the toast across the screen width at the top instead of
            // the usual bottom-centre spot.
            toast.setGravity(Gravity.FILL_HORIZONTAL
                    | Gravity.TOP, 0, yOffset);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
        catch (Exception ex){

        }
    }

    /**
     * show dialog
     * @param activity activity
     * @param title title
     * @param message message
     */
    public static void showAlertDialog(Activity activity, String title, String message) {
        try {
            CommonAlertDialog newFragment = new CommonAlertDialog();
            newFragment.setmTitle(title);
            newFragment.setmMessage(message);
            // Shares the DlgTag tag with the location and loading dialogs; any exception from show
            // is swallowed.
            newFragment.show(activity.getFragmentManager(), "DlgTag");
        }
        catch (Exception ex){

        }
    }

    /**
     * show loading
     * @param activity activity
     * @param message message
     */
    public static void showLoading(Activity activity, String message) {
        try {
            CommonAlertDialog newFragment = new CommonAlertDialog();
            // Not cancelable, so back or an outside touch will not close it, and no title is set;
            // nothing is returned, so this method gives the caller no handle to dismiss it.
            newFragment.setCancelable(false);
            newFragment.setmMessage(message);
            newFragment.show(activity.getFragmentManager(), "DlgTag");
        }
        catch (Exception ex){

        }
    }

    /**
     * convert value from DP to Px
     * @param dp dp
     * @param resources resources
     * @return int
     */
    public static int dpToPx(float dp, Resources resources) {
        // For example 10dp at a density of 2.0 gives 20px; the cast truncates any fraction toward
        // zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * resizeImage
     * @param resources resources
     * @param bitmap bitmap
     * @param bounding_x bounding_x
     * @param bounding_y bounding_y
     * @return Bitmap
     */
    public static Bitmap resizeImage(Resources resources, Bitmap bitmap, int bounding_x, int bounding_y) {

        // GET BITMAP SIZE
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // A zero or negative bound replaces both bounds with 70% of the screen, so a 1080x1920
        // display gives 756x1344.
        if(bounding_x <= 0 || bounding_y <= 0) {
            bounding_x = (int) (dm.widthPixels * 0.7);
            bounding_y = (int) (dm.heightPixels * 0.7);
        }

        // CALCULATE THE SCALES
        float xScale = ((float) bounding_x) / width;
        float yScale = ((float) bounding_y) / height;

        // CREATE MATRIX FOR SCALING
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        // CREATE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * replace color
     * @param bm Bitmap
     * @param fromColor fromColor
     * @param toColor toColor
     * @return Bitmap
     */
    public static Bitmap replaceColor(Bitmap bm, int fromColor, int toColor) {
        if (bm == null) return null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        int size = width * height;
        // One ARGB int per pixel, read row by row with a stride equal to the width.
        int[] pixels = new int[size];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < pixels.length; x++) {
            // Only pixels exactly equal to fromColor, alpha included, are replaced; near colours
            // are left as they are.
            pixels[x] = (pixels[x] == fromColor) ? toColor : pixels[x];
        }
        // Writes into a new bitmap of the same size and config, leaving the source bitmap
        // unchanged.
        Bitmap bm2=Bitmap.createBitmap(width, height, bm.getConfig());
        bm2.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm2;
    }

    /**
     * convertString2Bitmap
     * @param base64Img base64Img
     * @return Bitmap
     */
    public static Bitmap convertString2Bitmap(String base64Img) {
        if(base64Img == null) return null;
        // Bad Base64 padding makes decode throw IllegalArgumentException, and bytes that are not
        // an image make decodeByteArray return null.
        byte[] decodedString = Base64.decode(base64Img, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * convertBitmap2String
     * @param bitmap bitmap
     * @return String
     */
    public static String convertBitmap2String(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 has no alpha channel, so transparency is lost; DEFAULT encoding also
        // inserts line breaks into the Base64 text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * getRelativeTop
     * @param myView View
     * @return int
     */
    public static int getRelativeTop(View myView) {
        // Adds each ancestor's top offset up to and including the view whose id is
        // android.R.id.content, giving the position relative to that content view's parent. The
        // view must sit inside the content view, since each parent is cast to View on the way up.
        if (myView.getId() == android.R.id.content)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * getRelativeLeft
     * @param myView View
     * @return int
     */
    public static int getRelativeLeft(View myView) {
        // Same upward walk as getRelativeTop, summing left offsets instead.
        if (myView.getId() == android.R.id.content)
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * readInputStream
     * @param is is
     * @return String
     * @throws IOException
     */
    public static String readInputStream(InputStream is) throws IOException {
        BufferedReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            // Bytes are decoded as UTF-8 whatever the source's real encoding.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator. A read
                // error is thrown to the caller. Closing the reader also closes the caller's stream.
                result.append(inputLine);
            }
        } finally {
            if (reader != null) {
                try {
                    // Errors while closing are ignored so they never replace the text already read
                    // or a read error already thrown.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return result.toString();
    }

    /**
     * convertMap2Json
     * @param mapContent mapContent
     * @return String
     */
    public static String convertMap2Json(Map<String, Object> mapContent) {
        // A new Gson per call; with Gson's default settings, map entries whose value is null are
        // left out of the output.
        return new Gson().toJson(mapContent);
    }

    /**
     * convertJson2Map
     * @param jsonContent jsonContent
     * @return Map
     */
    public static Map<String, Object> convertJson2Map(String jsonContent) {
        Map map;
        try {
            // The anonymous TypeToken subclass keeps the generic type at runtime; Gson then builds
            // nested objects as maps, arrays as lists and every JSON number as a Double, which is
            // why the getValue helpers cast to Double.
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            Gson gson = new Gson();
            map = gson.fromJson(jsonContent, type);
            // fromJson gives null for null or empty input, which becomes an empty map.
            if(map == null) {
                map = new HashMap();
            }
        } catch (Exception ex) {
            // Malformed JSON also yields an empty map, so callers cannot tell bad input from {}.
            map = new HashMap();
        }
        return map;
    }

    /**
     * Same approach as convertJson2Map for a top-level JSON array: elements come back in Gson's
     * default types, and null, empty or malformed input gives an empty list.
     */
    public static List convertJson2List(String jsonContent) {
        List list;
        try {
            Type type = new TypeToken<List<Object>>(){}.getType();
            Gson gson = new Gson();
            list = gson.fromJson(jsonContent, type);
            if(list == null) {
                list = new ArrayList();
            }
        } catch (Exception ex) {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * convertJson2MapDriver
     * @param jsonContent jsonContent
     * @return Object[] with the driver list and the time estimate
     */
    public static Object[] convertJson2MapDriver(String jsonContent) {
        // Slot 0 holds the List of Driver and slot 1 the estimate as a boxed Double; callers must
        // cast both.
        Object[] objArr = new Object[2];
        List<Driver> lstDriver = new ArrayList<>();
        double time_estimate = 0;
        try {
            JsonParser parser = new JsonParser();
            // Expects an object with a drivers array and a numeric time_estimate.
            JsonElement el = parser.parse(jsonContent);
            JsonObject jObj = el.getAsJsonObject();
            JsonArray jArray = jObj.getAsJsonArray("drivers");
            Iterator iterator = jArray.iterator();
            Gson gson;
            while (iterator.hasNext()) {
                JsonElement jEl = (JsonElement) iterator.next();
                gson = new Gson();
                Driver driver = gson.fromJson(jEl, Driver.class);
                lstDriver.add(driver);
            }
            // Read after the drivers loop: if time_estimate is missing the exception is swallowed,
            // keeping the parsed drivers with an estimate of 0; if drivers is missing the loop
            // never runs and the estimate stays 0 even when present.
            time_estimate = jObj.get("time_estimate").getAsDouble();
        } catch (Exception ex) {
        }
        objArr[0] = lstDriver;
        objArr[1] = time_estimate;
        return objArr;
    }

    /**
     * getValueString
     * @param map map
     * @param key key
     * @return String
     */
    public static String getValueString(Map<String, Object> map, String key) {
        Object obj = map.get(key);
        // A missing key and the text "null" both give ""; numbers from convertJson2Map come back
        // with a decimal part, so 5 becomes "5.0".
        return (obj == null || "null".equals(obj.toString()) ? "" : obj.toString());
    }

    /**
     * getValueInt
     * @param map map
     * @param key key
     * @return int
     */
    public static int getValueInt(Map<String, Object> map, String key) {
        Object obj = map.get(key);
        // -1 marks a missing key or any non-Double value such as the string "5"; 5.9 becomes 5
        // because intValue truncates.
        int value = -1;
        if (obj != null) {
            try {
                value = ((Double) obj).intValue();
            } catch (Exception e) {

            }
        }
        return value;
    }

    /**
     * getValueDouble
     * @param map map
     * @param key key
     * @return double
     */
    public static double getValueDouble(Map<String, Object> map, String key) {
        Object obj = map.get(key);
        // 0 marks a missing or non-Double value; strings are not parsed.
        double value = 0;
        if (obj != null) {
            try {
                value = (Double) obj;
            } catch (Exception e) {

            }
        }
        return value;
    }

    /**
     * formatNumber2String
     * @param f f
     * @param round round
     * @return String
     */
    public static String formatNumber2String(Number f, boolean round) {
        // A null number makes format throw, which the empty catch turns into an empty string.
        String s = "";
        try {
            if (round) {
                // No decimals, grouping separators from the default locale, and DecimalFormat's
                // half-even rounding: in an English locale 1234567.5 gives "1,234,568" and 2.5
                // gives "2".
                DecimalFormat df = new DecimalFormat("###,###,###");
                s = df.format(f);
            } else {
                // Up to two decimals with trailing zeros dropped, so 1234.5 gives "1,234.5" and
                // 3.14159 gives "3.14".
                DecimalFormat df = new DecimalFormat("###,###,###.##");
                s = df.format(f);
            }
        } catch (Exception ex) {

        }
        return s;
    }

    /**
     * formatDateTime2StringShort
     * @param date date
     * @return String
     */
    public static String formatDateTime2StringShort(Date date) {
        String s = "";
        try {
            if (date == null) {
                s = "";
            } else {
                // Two-digit year, 24-hour clock and no seconds, in the device's default time zone;
                // a fresh formatter is made per call, so none is shared between threads.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm");
                s = df.format(date);
            }
        } catch (Exception ex) {

        }
        return s;
    }

    /**
     * formatDateTime2StringLong
     * @param date date
     * @return String
     */
    public static String formatDateTime2StringLong(Date date) {
        String s = "";
        try {
            if (date == null) {
                s = "";
            } else {
                // Four-digit year with seconds; ClientCommand.requestTrip sends scheduled order
                // times in this form.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                s = df.format(date);
            }
        } catch (Exception ex) {

        }
        return s;
    }

    /**
     * getCarType
     * @param context context
     * @param carType carType
     * @return String
     */
    public static String getCarType(Context context, int carType) {
        // Codes 0 to 3 map to string resources; any other code gives an empty string.
        if (carType == 0) {
            return context.getResources().getString(R.string.typeany);
        } else if (carType == 1) {
            return context.getResources().getString(R.string.type4seat);
        } else if (carType == 2) {
            return context.getResources().getString(R.string.type7seat);
        } else if (carType == 3) {
            return context.getResources().getString(R.string.typeairport);
        }
        return "";
    }

    /**
     * getTripStatus
     * @param context context
     * @param status status
     * @return String
     */
    public static String getTripStatus(Context context, int status) {
        if (status == 0) {
            return context.getResources().getString(R.string.trip_status_canceled);
        } else if (1 == status) {
            return context.getResources().getString(R.string.trip_status_new);
        } else if (2 == status) {
            return context.getResources().getString(R.string.trip_status_waiting);
        } else if (3 == status) {
            return context.getResources().getString(R.string.trip_status_going);
        } else if (4 == status || 6 == status) {
            return context.getResources().getString(R.string.trip_status_done);
        } else if (100 == status) {
            return context.getResources().getString(R.string.trip_status_end);
        }
        return "";
    }

    /**
     * calculateDistanceTwoPoint
     * @param lat1 lat1
     * @param lon1 lon1
     * @param lat2 lat2
     * @param lon2 lon2
     * @return int distance in meters
     */
    public static int calculateDistanceTwoPoint(double lat1, double lon1, double lat2, double lon2) {
        // Spherical law of cosines: the central angle in degrees times 60 gives nautical miles,
        // times 1.1515 statute miles, then times 1.609344 km and 1000 m. One degree of latitude at
        // equal longitude gives about 111189 m.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For identical or nearly identical points, rounding can push the cosine just above 1;
        // acos then returns NaN, and the int cast turns NaN into 0.
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60.0 * 1.1515;
        return (int) (dist * 1.609344 * 1000);
    }

    /*
    * deg2rad
    * @param deg deg
    * @return double
    */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * rad2deg
     * @param rad rad
     * @return double
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * calculateFare
     * @param carType carType
     * @param distance distance
     * @return int 
     */
    public static int calculateFare(int carType, int distance) {
        // Each car class first subtracts a fixed allowance in meters (719 for 4-seat, 698 for
        // 7-seat), then adds a start fare plus a per-km charge on the rest, rounded to whole km.
        int distanceDiff = 719;
        int _4sitSubFare = 15300;
        int _4sitStartFare = 11000;
        int _4sitFare = 0;

        int distanceDiff7 = 698;
        int _7sitSubFare = 17200;
        int _7sitStartFare = 12000;
        int _7sitFare = 0;

        // beyond 30 km the 4-seat rate per km drops
        int distance4 = distance - distanceDiff;
        // The first 30 km cost 15300 each and any further km 12000: 40719 m gives distance4 40000,
        // so 11000 + 30*15300 + 10*12000 = 590000.
        if (distance4 > 30000) {
            _4sitFare = _4sitStartFare + 30 * _4sitSubFare;
            _4sitFare += (int) (((distance4 - 30000) / 1000.0) + 0.5) * (_4sitSubFare - 3300);
        } else {
            // Adding 0.5 before the int cast rounds half up for positive distances: 10000 m gives
            // distance4 9281, 9.781 truncates to 9, so 11000 + 9*15300 = 148700. Trips from 0 to
            // 1218 m round to 0 km and cost only the 11000 start fare.
            _4sitFare = _4sitStartFare + ((int) ((distance4) / 1000.0 + 0.5) * _4sitSubFare);
        }

        int distance7 = distance - distanceDiff7;
        if (distance7 > 30000) {
            _7sitFare = _7sitStartFare + 30 * _7sitSubFare;
            // The 7-seat per-km rate stays at 17200 beyond 30 km.
            _7sitFare += (int) (((distance7 - 30000) / 1000.0) + 0.5) * _7sitSubFare;
        } else {
            // Same rounding: 10000 m gives distance7 9302, rounded to 9 km, so 12000 + 9*17200 =
            // 166800.
            _7sitFare = _7sitStartFare + ((int) ((distance7) / 1000.0 + 0.5) * _7sitSubFare);
        }

        int retVal = 0;
        if (carType == 1) {
            retVal = _4sitFare;
        } else if (carType == 2) {
            retVal = _7sitFare;
        } else {
            // Car type 1 takes the 4-seat fare and 2 the 7-seat fare; any other code, such as 0 or
            // 3, averages the two with integer division, e.g. (148700 + 166800) / 2 = 157750 for
            // 10000 m.
            retVal = (_4sitFare + _7sitFare) / 2;
        }
        return retVal;
    }

    /**
     * maskCardNo: the card number as the app shows it
     * @param cardNo cardNo
     * @return String
     */
    public static String maskCardNo(String cardNo) {
        // Needs at least 4 characters: "1234567812345678" shows as "1234********5678".
        return cardNo.substring(0,4) + "********"
                + cardNo.substring(cardNo.length() - 4, cardNo.length());
    }

    /**
     * equals
     * @param str1 str1
     * @param str2 str2
     * @return boolean
     */
    public static boolean equals(String str1, String str2) {
        // Unlike Objects.equals, two nulls give false: a null on either side is never equal.
        if (str1 == null) {
            return false;
        }
        if (str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * stringToListCenter
     * @param str str
     * @return List<Center>
     */
    public static List<Center> stringToListCenter(String str) {
        List<Center> lstCenter = new ArrayList<>();
        try {
            // Expects a JSON array of objects with name and number fields; unparsable text yields
            // an empty list, and a missing field stops parsing there while the centers read before
            // it are kept.
            JSONArray jsonarray = new JSONArray(str);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);
                Center center = new Center();
                center.setCenterName(obj.getString("name"));
                center.setPhoneNumber(obj.getString("number"));
                lstCenter.add(center);
            }
        } catch (Exception ex) {

        }
        return lstCenter;
    }
}
