package com.belvito.umirides.manager

import cz.msebera.android.httpclient.Header

abstract class IRestResponse
{

    // This is empty by default, so subclasses override it only when they need it.
    open fun onStart() { }

    abstract fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?)

    abstract fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?)

}
