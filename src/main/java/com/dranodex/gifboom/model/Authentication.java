/*
 * Holds one account's login credentials and persists them in the app's SharedPreferences, where
 * each field sits under a key built by concatenating provider, accountId and a fixed suffix. save
 * writes the current fields, loadStored rebuilds an instance from those keys, isStored checks for
 * a token, and removeStored deletes all five keys. The object also travels between Android
 * components as a Parcelable, written and read in one fixed field order.
 */
package com.dranodex.gifboom.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.App;

public class Authentication implements Parcelable {

    private String uniqueId;
    private String token;
    private String secret;
    private String accountId;
    private String provider;
    private Long expirationDate;
    private String username;

    /**
     * Only the token key decides whether an account counts as stored, and the other keys may be
     * absent. It returns false for a null provider or accountId without reading preferences.
     */
    public static boolean isStored(String provider, String accountId) {
        return accountId != null && provider != null &&
                App.getPrefs().getString(provider + accountId + "_token", null) != null;
    }

    /**
     * Returns null when either argument is null. Missing string keys load as null, but a missing
     * expiration date loads as 0, so the loaded expirationDate is never null.
     */
    public static Authentication loadStored(final String provider, final String accountId) {
        Authentication auth = null;
        if (accountId != null && provider != null) {
            auth = new Authentication();
            auth.uniqueId = App.getPrefs().getString(provider + accountId + "_unique_id", null);
            auth.username = App.getPrefs().getString(provider + accountId + "_username", null);
            auth.token = App.getPrefs().getString(provider + accountId + "_token", null);
            auth.secret = App.getPrefs().getString(provider + accountId + "_secret", null);
            auth.expirationDate = App.getPrefs().getLong(provider + accountId + "_expiration_date", 0);
            auth.accountId = accountId;
            auth.provider = provider;
        }
        return auth;
    }

    /**
     * commit writes synchronously, so the keys are gone when this returns.
     */
    public static void removeStored(final String provider, final String accountId) {
        final SharedPreferences.Editor editor = App.getPrefs().edit();
        editor.remove(provider + accountId + "_unique_id");
        editor.remove(provider + accountId + "_token");
        editor.remove(provider + accountId + "_secret");
        editor.remove(provider + accountId + "_expiration_date");
        editor.remove(provider + accountId + "_username");
        editor.commit();
    }

    /**
     * Optional fields are written only when non-null, so a null field leaves any earlier stored
     * value in place. The token is written unconditionally.
     */
    public void save() {
        final SharedPreferences.Editor editor = App.getPrefs().edit();
        if (uniqueId != null) {
            editor.putString(provider + accountId + "_unique_id", uniqueId);
        }
        editor.putString(provider + accountId + "_token", token);
        if (secret != null) {
            editor.putString(provider + accountId + "_secret", secret);
        }
        if (expirationDate != null) {
            editor.putLong(provider + accountId + "_expiration_date", expirationDate);
        }
        if (username != null) {
            editor.putString(provider + accountId + "_username", username);
        }
        editor.commit();
    }

    public void setUniqueId(final String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setSecret(final String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
     * every field after it.
     */
    Authentication(final Parcel source) {
        uniqueId = source.readString();
        token = source.readString();
        secret = source.readString();
        accountId = source.readString();
        provider = source.readString();
        expirationDate = source.readLong();
        username = source.readString();
    }

    public Authentication() {
        super();
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(final Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setProvider(final String provider) {
        this.provider = provider;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uniqueId);
        dest.writeString(token);
        dest.writeString(secret);
        dest.writeString(accountId);
        dest.writeString(provider);
        // A null expirationDate is written as 0, so after a round trip it reads back as 0 rather
        // than null.
        if (expirationDate != null) {
            dest.writeLong(expirationDate);
        } else {
            dest.writeLong(0L);
        }
        dest.writeString(username);
    }

    public static final Parcelable.Creator<Authentication> CREATOR = new Parcelable.Creator<Authentication>() {
        public Authentication createFromParcel(final Parcel in) {
            return new Authentication(in);
        }

        public Authentication[] newArray(final int size) {
            return new Authentication[size];
        }
    };


}
