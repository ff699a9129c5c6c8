/*
 * Holds the pre-startup answer of EmbraceApi.getPreStartupInfo, filled by Gson from the response
 * body.
 */
package com.soldetra.embrace.environment.requests;

import java.util.ArrayList;

public class GetPreStartupInfoResponse {

    /**
     * Gson maps the isAppAllowed key directly; when the key is absent the value stays false.
     */
    private boolean isAppAllowed;
    private ArrayList<String> loginUrlStartsWith;
    private String notAllowedReason;

    public boolean getIsAppAllowed() {
        return this.isAppAllowed;
    }

    /**
     * Returns the stored list itself, which is null if the response had no such key.
     */
    public ArrayList<String> getLoginUrlStartsWith() {
        return this.loginUrlStartsWith;
    }

    public String getNotAllowedReason() {
        return this.notAllowedReason;
    }

    public void setIsAppAllowed(boolean isAppAllowed) {
        this.isAppAllowed = isAppAllowed;
    }

    public void setLoginUrlStartsWith(ArrayList<String> loginUrlStartsWith) {
        this.loginUrlStartsWith = loginUrlStartsWith;
    }

    public void setNotAllowedReason(String notAllowedReason) {
        this.notAllowedReason = notAllowedReason;
    }

}
