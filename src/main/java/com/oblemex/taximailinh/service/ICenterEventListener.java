/*
 * Receives the call-center list that CenterTask fetches.
 */
package com.oblemex.taximailinh.service;

import com.oblemex.taximailinh.model.Center;

import java.util.ArrayList;

public interface ICenterEventListener {
	void onGetAllCenter(ArrayList<Center>lstCenter);
}
