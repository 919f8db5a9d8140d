/*
 * Represents one tracked SDK event, assembled through a builder and serialized to JSON. Callers
 * create a Builder with a type and creation time, set the optional fields they need, call build,
 * then setUuid and setPackageName before toJson. toJson reads app version and location from the
 * WParameters singleton, so that must be initialized first. Optional fields appear in the JSON
 * only when non-empty or positive.
 */
package com.syrira.sdk.model;

import android.text.TextUtils;

import com.syrira.sdk.agent.Constants;
import com.syrira.sdk.agent.WParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
	
	
    public enum Type {
        FIRST_RUN,
        OPEN,
        PURCHASE,
        TIME_SPENT,
        INAPP_ACTION;
    }

    private final Type   type;
    private final long   downloadTime;
    private final long   firstRunTime;
    private final long   time;
    private final String action; // inapp action name
    private final double revenue;
    private final String currencyCode;
    private final String purchaseType;
    private final String googleOrderId;
    private final long createdAt;
    private int id;
    private String packageName;
    private String uuid;
    private final String purchaseData;



    public static class Builder {

        /**
         * type and createdAt are fixed here; every other builder field keeps its Java default
         * (null or 0) unless its setter is called, and toJson treats those defaults as absent.
         */
        public Builder(Type type, long createdAt) {
            this.type = type;
            this.createdAt = createdAt;
        }

        private final Type type;
        private String action;
        private double revenue;
        private String currencyCode;
        private String purchaseType;
        private String googleOrderId;
        private final long createdAt;
        private long downloadTime;
        private long firstRunTime;
        private long time;
        private String purchaseData;

        public Builder withDownloadTime(long downloadTime) {
            this.downloadTime = downloadTime;
            return this;
        }

        public Builder withFirstRunTime(long firstRunTime) {
            this.firstRunTime = firstRunTime;
            return this;
        }

        public Builder withTime(long time) {
            this.time = time;
            return this;
        }

        public Builder withAction(String action) {
            this.action = action;
            return this;
        }

        public Builder withRevenue(double revenue) {
            this.revenue = revenue;
            return this;
        }

        public Builder withPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder withCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder withGoogleOrderId(String googleOrderId) {
            this.googleOrderId = googleOrderId;
            return this;
        }

        /**
         * Unlike the other setters this returns void, so it must be called as a separate statement
         * rather than chained before build.
         */
        public void withPurchaseData(String purchaseData) {
            this.purchaseData = purchaseData;
        }

        public Event build() {
            return new Event(this);
        }

    }

    /**
     * Copies every builder value; uuid and packageName are not part of the builder and stay null
     * until their setters run.
     */
    private Event(Builder b) {
        this.type = b.type;
        this.createdAt = b.createdAt;
        this.downloadTime = b.downloadTime;
        this.firstRunTime = b.firstRunTime;
        this.action = b.action;
        this.revenue = b.revenue;
        this.purchaseType = b.purchaseType;
        this.currencyCode = b.currencyCode;
        this.googleOrderId = b.googleOrderId;
        this.purchaseData = b.purchaseData;
        this.time = b.time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public JSONObject toJson() {
        JSONObject event = new JSONObject();
        try {
            // The enum constant itself is stored, and serialization writes its name, such as OPEN.
            event.put("t", type);
            if (!TextUtils.isEmpty(action)) event.put("ac", action);
            // Zero or negative numbers are skipped, so a revenue of 0.0 produces no "rv" key.
            if (time>0) event.put("tm", time);
            if (revenue > 0) event.put("rv", revenue);
            if (!TextUtils.isEmpty(purchaseType)) event.put("pt", purchaseType);
            if (!TextUtils.isEmpty(currencyCode)) event.put("cc", currencyCode);

            if (!TextUtils.isEmpty(googleOrderId)) event.put("receipt_id", googleOrderId);
            if (downloadTime > 0) event.put("dt", downloadTime);
            if (firstRunTime > 0) event.put("ft", firstRunTime);

            // With org.json, putting a null value removes the key, so without setUuid neither "u"
            // nor "uuid" appears, and likewise "ap" without setPackageName.
            event.put("u", uuid);
            event.put("ap", packageName);
            // createdAt fills both "ts" and "id", so two events created at the same time share an
            // id.
            event.put("ts" ,createdAt);
            event.put("id", createdAt);
            event.put("uuid", uuid);
            if (!TextUtils.isEmpty(purchaseData)) {
                event.put("purchaseData", purchaseData);
            }
            event.put("platform", Constants.PLATFORM);
            event.put("sdk_version", Constants.SDK_VERSION);
            // These lookups throw NullPointerException if WParameters.init has not run, since only
            // JSONException is caught.
            event.put("app_version", WParameters.getInstance().getVersionName());

            JSONObject location = new JSONObject();
            // Coordinates are sent as strings, so a longitude of 0.0 becomes "0.0".
            location.put("longitude",
                    String.valueOf(WParameters.getInstance().getLocation().getLongitude()));
            location.put("latitude",
                    String.valueOf(WParameters.getInstance().getLocation().getLatitude()));
            event.put("location", location);

        } catch (JSONException e) {
            // After a JSONException the stack trace is printed and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return event;
    }
}
