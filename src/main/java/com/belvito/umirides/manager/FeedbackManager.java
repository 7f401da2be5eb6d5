/*
 * Serializes feedback or rating data to JSON and POSTs it to a path the caller supplies, through a
 * new BaseManager that reports the result to the given listener.
 */
package com.belvito.umirides.manager;

import android.content.Context;
import android.util.Log;

import com.belvito.umirides.model.request_model.FeedbackRequest;
import com.google.gson.Gson;

import java.util.Map;

public class FeedbackManager {

    // Share Feedback
	public static void postFeedback(Context context, String url, FeedbackRequest feedbackRequest, IRestResponse listener)
	{
        Gson gson = new Gson();
        String data = gson.toJson(feedbackRequest);
        Log.e("param", data);
        new BaseManager(context).post(context, url, data, listener);
	}

    /**
     * Takes an already-built JSON string and posts it unchanged, skipping Gson, unlike the
     * FeedbackRequest overload.
     */
    public static void postFeedback(Context context, String url, String feedbackRequest, IRestResponse listener)
    {

        Log.e("param", feedbackRequest);
        new BaseManager(context).post(context, url, feedbackRequest, listener);
    }
	
	/**
	 * Rating fields come in a map, so the caller chooses their keys.
	 */
	public static void postRating(Context context, String url, Map<String, Object> params, IRestResponse listener)
	{
		Gson gson = new Gson();
		String data = gson.toJson(params);
		Log.e("params", data);
        new BaseManager(context).post(context, url, data, listener);
	}
	
	

}
