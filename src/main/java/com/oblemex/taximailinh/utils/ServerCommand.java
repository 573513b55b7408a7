/*
 * Parses each frame from the socket loop and hands it on through the main thread. processCommand
 * splits off the name and JSON body and drops frames whose body gives no entries. Driver lists
 * from location or car-type replies go to onDriversResult; trip replies with a trip_id and a
 * non-negative status go first to Env.writeTripState and then to onTripResult. The listener is
 * read when the posted Runnable runs, not when the frame arrives.
 */
package com.oblemex.taximailinh.utils;

import android.os.Handler;
import android.os.Looper;

import com.oblemex.taximailinh.model.Driver;
import com.oblemex.taximailinh.service.IServerEventListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads each frame the socket loop receives, "$name={json}" without its "$end", and hands the
 * drivers and trip replies to the main screen on the UI thread.
 */
public class ServerCommand {
    /**
     * Group 1 is the name in word characters and group 2 is everything after "=", newlines
     * included: "$rider_cancel={...}" gives rider_cancel and the JSON object.
     */
    private static final Pattern FRAME = Pattern.compile("\\$(\\w+)=(.*)", Pattern.DOTALL);
    private static final List<String> TRIP_REPLIES = Arrays.asList("rider_request_trip",
            "rider_request_tracking", "update_trip_info", "rider_cancel", "rider_rating");

    /**
     * Holds one listener at a time; a later setListener replaces the earlier one.
     */
    private static IServerEventListener listener;

    /**
     * set the screen that gets the replies
     * @param iListener iListener
     */
    public static void setListener(IServerEventListener iListener) {
        listener = iListener;
    }

    /**
     * process one frame from the server; partial, unparsable or unknown frames are ignored
     * @param command command
     */
    public static void processCommand(String command) {
        // Leading junk before the first "$name=" is skipped.
        Matcher matcher = FRAME.matcher(command == null ? "" : command);
        if (!matcher.find()) {
            return;
        }
        String name = matcher.group(1);
        final String json = matcher.group(2).trim();
        final Map<String, Object> map = CommonUtils.convertJson2Map(json);
        // A frame whose body gives no entries stops here.
        if (map.isEmpty()) {
            return;
        }
        if (("rider_update_loc".equals(name) || "rider_update_car_type".equals(name))
                && map.containsKey("drivers")) {
            // result[0] is the driver list and result[1] the estimate, as the casts below expect.
            final Object[] result = CommonUtils.convertJson2MapDriver(json);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDriversResult((List<Driver>) result[0], (Double) result[1]);
                    }
                }
            });
        } else if (TRIP_REPLIES.contains(name) && map.containsKey("trip_id")
                && CommonUtils.getValueInt(map, "status") >= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Env is written before the listener runs, so showTrip in onTripResult reads
                    // the new state.
                    Env.writeTripState(CommonUtils.getValueString(map, "trip_id"),
                            CommonUtils.getValueInt(map, "status"));
                    if (listener != null) {
                        listener.onTripResult(map);
                    }
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        // Every post goes to the main Looper's queue, so frames are handled in the order they
        // arrived.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
