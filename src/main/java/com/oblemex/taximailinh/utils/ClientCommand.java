/*
 * Builds the rider's socket commands as text of the form $name={...}$end and hands each one to the
 * SocketUtils singleton's sendMessage. Text fields go through quote so they are escaped as JSON
 * strings, while numbers and booleans are appended as Java prints them. The trip-scoped commands
 * read the trip id from the shared Env.currentTripId at call time, so it has to hold the right
 * trip before tracking, updating, cancelling or rating. Each method sends at most one message and
 * ignores any result of sending.
 */
package com.oblemex.taximailinh.utils;

import com.oblemex.taximailinh.model.TaxiOrder;

import org.json.JSONObject;

public class ClientCommand {
    /**
     * quote a value as a JSON string literal
     * @param value value
     * @return String
     */
    private static String quote(Object value) {
        // String.valueOf turns null into the text "null", so a null field goes out as the quoted
        // string "null" rather than a JSON null; quotes, backslashes and control characters are
        // escaped.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * send rider login
     */
    public static void doLogin() {
        // With no signed-in user nothing is sent at all.
        if (Env.getUser() != null) {
            String message = "$riderlogin="
                    + "{\"phoneNumber\":" + quote(Env.getUser().getPhoneNo()) + ",\"uuid\":"
                    + quote(Env.getUser().getDeviceUUID()) + "}";
            // Every command here is framed the same way: a $name= prefix, the JSON body, then the
            // $end marker.
            message += "$end";
            SocketUtils.getSingleton().sendMessage(message);
        }
    }

    /**
     * update rider location
     * @param longitude longitude
     * @param latitude latitude
     */
    public static void updateRiderLocation(double longitude, double latitude) {
        String message = "$rider_update_loc="
                + "{";
        // Doubles use Java's default text, so 105.85 stays 105.85 and a whole 21.0 keeps its .0;
        // the last field has no trailing comma, which keeps the body valid JSON.
        message += "\"long\":" + longitude + ",";
        message += "\"lat\":" + latitude;
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * change car type
     * @param carType carType
     */
    public static void changeCarType(int carType) {
        String message = "$rider_update_car_type="
                + "{";
        message += "\"carType\":" + carType;
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * send to server request trip information
     * @param taxiOrder taxiOrder
     */
    public static void requestTrip(TaxiOrder taxiOrder) {
        String message = "$rider_request_trip="
                + "{";
        message += "\"beginOrderAddr\":" + quote(taxiOrder.getPickupAddress()) + ",";
        message += "\"beginOrderLat\":" + taxiOrder.getLocationFrom().getLatitude() + ",";
        message += "\"beginOrderLong\":" + taxiOrder.getLocationFrom().getLongitude() + ",";
        message += "\"endOrderAddr\":" + quote(taxiOrder.getToAddress()) + ",";
        message += "\"endOrderLat\":" + taxiOrder.getLocationTo().getLatitude() + ",";
        message += "\"endOrderLong\":" + taxiOrder.getLocationTo().getLongitude() + ",";
        // The boolean prints as true or false, which JSON reads as a literal.
        message += "\"isAirport\":" + taxiOrder.isAirport() + ",";
        message += "\"note\":" + quote(taxiOrder.getNote()) + ",";
        message += "\"token\":" + quote(taxiOrder.getToken()) + ",";

        // Only an order time later than the current clock is sent, in dd/MM/yyyy HH:mm:ss form; a
        // time now or in the past sends an empty beginOrderTime. getOrderTime must not return null
        // here.
        if (taxiOrder.getOrderTime().getTime() <= System.currentTimeMillis()) {
            message += "\"beginOrderTime\":\"\"";
        } else {
            message += "\"beginOrderTime\":\"" + CommonUtils.formatDateTime2StringLong(taxiOrder.getOrderTime()) + "\"";
        }
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * send to server request tracking
     */
    public static void requestTracking() {
        String message = "$rider_request_tracking="
                + "{";
        // The id is written between quotes exactly as Env holds it; a null id goes out as the text
        // null inside the quotes.
        message += "\"trip_id\":\"" + Env.currentTripId + "\"";
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * update trip location
     * @param taxiOrder taxiOrder
     */
    public static void updateTripInfo(TaxiOrder taxiOrder) {
        String message = "$update_trip_info="
                + "{";
        message += "\"trip_id\":\"" + Env.currentTripId + "\",";
        //from address
        message += "\"beginAddr\":" + quote(taxiOrder.getPickupAddress()) + ",";
        message += "\"beginLat\":" + taxiOrder.getLocationFrom().getLatitude() + ",";
        message += "\"beginLong\":" + taxiOrder.getLocationFrom().getLongitude() + ",";
        //to Address
        message += "\"endAddr\":" + quote(taxiOrder.getToAddress()) + ",";
        message += "\"endLat\":" + taxiOrder.getLocationTo().getLatitude() + ",";
        message += "\"endLong\":" + taxiOrder.getLocationTo().getLongitude();
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * cancel trip
     */
    public static void cancelTrip() {
        String message = "$rider_cancel="
                + "{";
        message += "\"trip_id\":\"" + Env.currentTripId + "\"";
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }

    /**
     * rating trip
     * @param rate rate
     */
    public static void ratingTrip(float rate) {
        String message = "$rider_rating="
                + "{";
        message += "\"trip_id\":\"" + Env.currentTripId + "\",";
        // A float rate prints as, for example, 4.5 or 5.0.
        message += "\"rate\":" + rate;
        message += "}" + "$end";
        SocketUtils.getSingleton().sendMessage(message);
    }
}
