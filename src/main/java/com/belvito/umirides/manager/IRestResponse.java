package com.belvito.umirides.manager;

import cz.msebera.android.httpclient.Header;

public abstract class IRestResponse
{

    // This is empty by default, so subclasses override it only when they need it.
    public void onStart() { }

    public abstract void onSuccess(int statusCode, Header[] headers, String response);

    public abstract void onFailure(int statusCode, Header[] headers, String failure, Throwable throwable);

}
