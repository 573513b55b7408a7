/*
 * The callbacks ServerCommand makes on the main thread: the drivers nearby with a time estimate,
 * and trip replies as raw maps.
 */
package com.oblemex.taximailinh.service;

import com.oblemex.taximailinh.model.Driver;

import java.util.List;
import java.util.Map;

/**
 * Called by ServerCommand on the UI thread with the socket's replies.
 */
public interface IServerEventListener {
	void onDriversResult(List<Driver> drivers, double timeEstimate);
	void onTripResult(Map<String, Object> trip);
}
