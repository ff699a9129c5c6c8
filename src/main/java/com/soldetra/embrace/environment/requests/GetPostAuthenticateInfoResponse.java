package com.soldetra.embrace.environment.requests;

import java.util.ArrayList;

public class GetPostAuthenticateInfoResponse {

    /**
     * Gson sets fields by name; missing keys leave them null.
     */
    private ArrayList<String> loginUrlStartsWith;
    private String language;
    private BrandingDefinition branding;

    public ArrayList<String> getLoginUrlStartsWith() {
        return this.loginUrlStartsWith;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * May be null when the environment sends no branding.
     */
    public BrandingDefinition getBranding() {
        return this.branding;
    }

    /**
     * The environment's colours as packed ARGB ints.
     */
    public static class BrandingDefinition {
        private int primaryColor;
        private int secondaryColor;
        private int tertiaryColor;

        public int getPrimaryColor() {
            return this.primaryColor;
        }

        public int getSecondaryColor() {
            return this.secondaryColor;
        }

        public int getTertiaryColor() {
            return this.tertiaryColor;
        }
    }
}
