/*
 * Wraps the taxi backend's mobile REST endpoints, plus a directions lookup, in static calls. Each
 * call builds a parameter map and hands it to one of four transport helpers. doGet with a map
 * turns the parameters into a URL-encoded query string through getQuery, and doPost sends them as
 * a UTF-8 JSON body. doGet or doDelete without a map send a URL whose values are already spliced
 * into the path. Every helper opens a fresh connection, returns the response body as a string and
 * turns all failures into a null result, which a few callers then parse with Gson.
 */
package com.oblemex.taximailinh.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblemex.taximailinh.model.Center;
import com.oblemex.taximailinh.model.CustomerFeedBack;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.TaxiOrder;
import com.oblemex.taximailinh.model.TaxiResult;
import com.oblemex.taximailinh.model.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WSUtils {

	/**
	 * Sent as the User-Agent header only by doPost; the GET and DELETE helpers leave the
	 * connection's default header in place.
	 */
	public static final String USER_AGENT = "Mozilla/5.0";
	
	/**
	 * Posts the phone number and password as JSON and maps the reply onto LoginRegisterResult. A
	 * failed request or a body Gson cannot parse gives null, so callers must check for null before
	 * reading the result.
	 */
	public static LoginRegisterResult doLogin(String userName, String password) {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/login";
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", userName);
		mapParams.put("pass", password);
		
		String resultContent = doPost(url, mapParams);
		
		LoginRegisterResult result = null;
		
		try {
			result = new Gson().fromJson(resultContent, LoginRegisterResult.class);
		} catch (Exception e) {}
		
		return result;
	}

	/**
	 * Returns the raw server reply, or null on any network or HTTP error; the old and new
	 * passwords travel in the JSON body under oldPass and pass.
	 */
	public static String changePassword(String phoneNumber, String oldPass, String newPass) {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/changePassword";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", phoneNumber);
		mapParams.put("oldPass", oldPass);
		mapParams.put("pass", newPass);

		return doPost(url, mapParams);
	}

	/**
	 * Sends the feedback fields as query parameters, so a getter returning null arrives as the
	 * literal text null through getQuery's String.valueOf.
	 */
	public static String pushFeedBackCustomer(CustomerFeedBack customerFeedBack) {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/push_feedbackCustomer";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("type_id", customerFeedBack.getType());
		mapParams.put("point", customerFeedBack.getPoint());
		mapParams.put("phonenumber", customerFeedBack.getPhoneNo());
		mapParams.put("content", customerFeedBack.getContent());

		return doGet(url, mapParams);
	}

	public static List<Center> getAllCallCenter() {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/get_callcenter";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		// The empty map makes getQuery return an empty string, so the request URL ends with a bare
		// question mark.
		String resultContent = doGet(url, mapParams);
		List<Center> lstCenter = null;
		// Parsing errors, including a null body from a failed request, are swallowed, so the
		// method returns null rather than an empty list.
		try {
			lstCenter = CommonUtils.stringToListCenter(resultContent);
		} catch (Exception e){

		}
		return lstCenter;
	}
	 
 
	
	 public static String updateRegId(User user) {
			String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/updateRegId";

			Map<String, Object> map = new HashMap<String, Object>();
			// The type is fixed at 0, and the phone number is sent as the Id together with the
			// registration id held on the user.
			map.put("type", 0);
			map.put("Id", user.getPhoneNo());
			map.put("regId", user.getRegId());
			 
			return doGet(url, map);
		}
	
	
	/**
	 * Same flow as doLogin with the profile fields added to the JSON body; null means the request
	 * failed or the reply was not valid JSON for LoginRegisterResult.
	 */
	public static LoginRegisterResult doRegister(User user){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/register";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", user.getPhoneNo());
		mapParams.put("pass", user.getPassword());
		mapParams.put("email", user.getEmail());
		mapParams.put("name", user.getName());

		String resultContent = doPost(url, mapParams);

		LoginRegisterResult result = null;

		try {
			result = new Gson().fromJson(resultContent, LoginRegisterResult.class);
		} catch (Exception e) {}

		return result;
	}
	
	
	public static String doResetPassword(User user){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/resetPassword";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", user.getPhoneNo());

		return doGet(url, mapParams);
	}
	
	/**
	 * Sends only the phone number and passes the reply string back unparsed.
	 */
	public static String doVerifyPasscode(User user){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/verify";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", user.getPhoneNo());
		

		return doGet(url, mapParams);
	}


	public static String getDriverInfo (String driver_id){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/get_driver_info";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("driver_id", driver_id);

		return doGet(url, mapParams);

	}

	public static String logPhoneCall(String customerPhone, String driverPhone, String vehicleNumber){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/phoneLog";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("customerPhone", customerPhone);
		mapParams.put("driverPhone", driverPhone);
		mapParams.put("vehicleNumber", vehicleNumber);

		return doGet(url, mapParams);
	}


	/**
	 * Requires a non-null location, because its coordinates are read before any request; distance,
	 * amount, status and userid are fixed values sent on every call.
	 */
	public static List<TaxiResult> getListCar(Location mLocation) {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/postTaxiPosition";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("longitude", mLocation.getLongitude());
		mapParams.put("latitude", mLocation.getLatitude());
		mapParams.put("distance", 500);
		mapParams.put("amount", 5);
		mapParams.put("status", 4);
		mapParams.put("userid", "admin");
		
		String resultContent = doGet(url, mapParams);

		// Created before the request so that every failure path still returns an empty, non-null
		// list.
		List<TaxiResult> lstTaxiResult = new ArrayList<TaxiResult>();
		
		try {
			JsonParser parser = new JsonParser();
			
			JsonElement el = parser.parse(resultContent);
			JsonObject jObj = el.getAsJsonObject();
			// The value is discarded, but a reply without a status field makes this call throw,
			// which skips the loop and leaves the list empty.
			jObj.get("status").getAsString();
			
			JsonArray jArray = jObj.getAsJsonArray("lstTaxiResults");
			// Each element of lstTaxiResults is mapped on its own, so a failure midway keeps the
			// entries added so far.
			for (JsonElement jEl : jArray) {
				TaxiResult taxiResult = new Gson().fromJson(jEl, TaxiResult.class);
				lstTaxiResult.add(taxiResult);
			}
		} catch (Exception e) {}
		
		return lstTaxiResult;
	}
	
	public static String getTripHistory(User user){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/getHistory";
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", user.getPhoneNo());
		
		return doGet(url, mapParams);
	}
	
	/**
	 * Unlike the other parsers, this one lets exceptions escape, so a null or malformed reply, or
	 * one without a cards array, throws to the caller. With several cards the loop overwrites
	 * result each time, so the last card's token wins; for example, cards holding tokens a and b
	 * give b. With no cards it stays the empty string.
	 */
	public static String getValueFromJson(String resultContent){
		String result = "";
		
		JsonParser parser = new JsonParser();
		JsonElement el = parser.parse(resultContent);
	
		JsonObject jObj = el.getAsJsonObject();
		JsonArray jArray = jObj.getAsJsonArray("cards");
		for(JsonElement jEl : jArray){
			result = ((JsonObject)jEl).get("token").getAsString();
		}
		
		return result;
	}
	public static String getFormPayment(String phone, String scheme){
		// Phone and scheme are concatenated into the path without URL encoding, so characters such
		// as spaces or slashes change the path that is requested.
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/gen/user/" + phone + "/card_scheme/" + scheme;
		
		return doGet(url);
	}
	
	public static String deletePaymentMethod(String token){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/delete/card/token/" + token;
		
		return doDelete(url);
	}
	
	public static String getInfoVisaCard(String phoneNumber){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/get/card/user/" + phoneNumber;	
		
		return doGet(url);
		
	}
	
	/**
	 * Builds and returns the URL only; no request is made, leaving the caller to load it.
	 */
	public static String getActionFormPayment(String phone, String scheme){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/gen/token/user/" + phone + "/card_scheme/" + scheme;
		
		return url;
	}
	
	/**
	 * Delegates to deletePaymentMethod, so both names reach the same DELETE endpoint.
	 */
	public static String deleteVisaCard(String token){
		return deletePaymentMethod(token);
	}
	
	public static String genCardInputForm(String phone, String cardScheme){
		// Same gen/user endpoint as getFormPayment, but here phone and card_scheme go in the query
		// string rather than the path.
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/integrate/napas/gen/user/";
		
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phone", phone);
		mapParams.put("card_scheme", cardScheme);
		
		return doGet(url, mapParams);
	}
	
	public static String postTaxiOrder(TaxiOrder taxiOrder) {
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/postTaxiOrder";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", taxiOrder.getPhonenumber());
		mapParams.put("pickupAddress", taxiOrder.getPickupAddress());
		mapParams.put("toAddress", taxiOrder.getToAddress());
		mapParams.put("orderTime", taxiOrder.getOrderTime());
		mapParams.put("taxiType", taxiOrder.getTaxiType());
		mapParams.put("note", taxiOrder.getNote());
		
		return doGet(url, mapParams);
	}
	
	

	/**
	 * Returns an empty string when either point is null and null when the request fails, so
	 * callers must handle both. Any jsonXML other than exactly xml selects the JSON form of the
	 * directions service.
	 */
	public static String getDirection(LatLng latLngFrom, LatLng latLngTo, String jsonXML) {
		String direction = "";
		if (latLngFrom != null && latLngTo != null) {
			String url = "http://maps.googleapis.com/maps/api/directions/json";
			if ("xml".equals(jsonXML)) {
				url = "http://maps.googleapis.com/maps/api/directions/xml";
			}
			
			Map<String, Object> mapParams = new HashMap<String, Object>();
			// Coordinates are joined as latitude,longitude, and getQuery then encodes the comma;
			// for example, 10.5,106.7 is sent as 10.5%2C106.7.
			mapParams.put("origin", latLngFrom.latitude+","+latLngFrom.longitude);
			mapParams.put("destination", latLngTo.latitude+","+latLngTo.longitude);
			mapParams.put("sensor", false);
			mapParams.put("units", "metric");
			mapParams.put("mode", "driving");
			
			direction = doGet(url, mapParams);
		}

		return direction;
	}
	
	/**
	 * Issues a plain GET with 10-second connect and read timeouts and returns the whole body as
	 * read by CommonUtils.readInputStream, or null if any step throws.
	 */
	public static String doGet(String strUrl) {		
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		String result = null;
		
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// Receive the response from the server
			conn.getResponseCode();
			
			// For HTTP error statuses HttpURLConnection throws here, so a 4xx or 5xx reply ends up
			// as a null result rather than the error body.
			inputStream = conn.getInputStream();
			result = CommonUtils.readInputStream(inputStream);
		} catch (Exception ex) {
			result = null;
		} finally {
			// Closes the stream before disconnecting, and ignores failures during cleanup so they
			// cannot replace the result already computed.
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
				// Nothing
			}
		}
		
		return result;
	}
	
	/**
	 * Same flow as the single-argument doGet but with the DELETE method; any body the server sends
	 * back is returned as a string.
	 */
	public static String doDelete(String strUrl) {		
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		String result = null;
		
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("DELETE");
			conn.setDoInput(true);
			conn.connect();
			// Receive the response from the server
			conn.getResponseCode();
			
			inputStream = conn.getInputStream();
			result = CommonUtils.readInputStream(inputStream);
		} catch (Exception ex) {
			result = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
				// Nothing
			}
		}
		
		return result;
	}
	
	public static String doGet(String strUrl, Map<String, Object> params) {		
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		String result = null;

		try {
			// Appends the encoded parameters after a question mark before connecting. An encoding
			// error from getQuery is caught below like any network failure and yields null.
			URL url = new URL(strUrl + "?" + getQuery(params));
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// Receive the response from the server
			conn.getResponseCode();
			
			inputStream = conn.getInputStream();
			result = CommonUtils.readInputStream(inputStream);
		} catch (Exception ex) {
			result = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
				// Nothing
			}
		}
		
		return result;
	}

	/**
	 * Fields are sent as a JSON body under userPhone, userName, userEmail and userAvatar.
	 */
	public static String updateAccountInfo(User user){
		String url = "http://api.example:8080/TaxiOperation/rest/MobileWS/updateAccountInfo";

		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("userPhone", user.getPhoneNo());
		mapParams.put("userName", user.getName());
		mapParams.put("userEmail", user.getEmail());
		mapParams.put("userAvatar", user.getAvatar());

		return doPost(url, mapParams);
	}
	
	/**
	 * Serialises params with CommonUtils.convertMap2Json and writes the result as a UTF-8 request
	 * body; no connect or read timeout is set here, so waits follow the connection defaults.
	 */
	public static String doPost(String strUrl, Map<String, Object> params) {
		HttpURLConnection conn = null;
		String result = null;
	    try {
	        URL url = new URL(strUrl);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("User-Agent", USER_AGENT);
	        conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");          
	        conn.setDoOutput(true);
	        
	        String json = CommonUtils.convertMap2Json(params);
	        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(dos, "UTF-8"));
	        writer.write(json);
	        writer.flush();
	        // Closing the writer finishes the body, and getResponseCode then waits for the
	        // server's status line.
	        writer.close();
	        dos.close();
	            
	        // Receive the response from the server
	        conn.getResponseCode();
	        
	        // The reply is decoded with the platform default charset, and readLine strips line
	        // breaks, so a multi-line body comes back joined into one line.
	        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        StringBuffer bufResponse = new StringBuffer();
	        String inputLine;
	        while ((inputLine = in.readLine()) != null) {
	            bufResponse.append(inputLine);
	        }
	        result = String.valueOf(bufResponse);   
	        in.close();
	    } catch (Exception ex) {
	        result = null;
	    } finally {
	        try {
	            if (conn != null) {
	                conn.disconnect();
	            }
	        } catch (Exception ex) {
	            //Nothing
	        }
	    }
		
		return result;
	}
	
	/**
	 * Builds key=value pairs joined by ampersands, with each side URL-encoded in UTF-8 and spaces
	 * turned into plus signs. For example, phonenumber 0901 2 and pass a&b give
	 * phonenumber=0901+2&pass=a%26b, though pair order follows the HashMap and is not fixed. A
	 * null map gives an empty string, and a null value is sent as the text null.
	 */
	public static String getQuery(Map<String, Object> mapParams) throws UnsupportedEncodingException {
		String query = "";
		if (mapParams == null) {
			query = "";
		} else {
			StringBuilder result = new StringBuilder();
		    boolean first = true;
		    Set<Map.Entry<String, Object>> paramSet = mapParams.entrySet();
		    
		    for (Map.Entry<String, Object> param : paramSet) {
		        // The first flag keeps the ampersand off the front, so a single entry yields no
		        // separator at all.
		        if (first)
		            first = false;
		        else
		            result.append("&");

		        result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
		        result.append('=');
		        result.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		    }

		    query = result.toString();
		}
		
		return query;
	}
}
