/*
 * Holds the three token strings of an authorization response, which Gson fills from the exact JSON
 * keys in the SerializedName annotations; @Keep stops code shrinking from removing or renaming the
 * class or its fields.
 */
package com.belvito.umirides.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AuthorizationModel {
    @SerializedName("Authorization")
    String Authorization;
    @SerializedName("RefreshToken")
    String RefreshToken;
    @SerializedName("TokenId")
    String TokenId;

    public String getAuthorization() {
        return Authorization;
    }

    public void setAuthorization(String authorization) {
        Authorization = authorization;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    public String getTokenId() {
        return TokenId;
    }

    public void setTokenId(String tokenId) {
        TokenId = tokenId;
    }

}
