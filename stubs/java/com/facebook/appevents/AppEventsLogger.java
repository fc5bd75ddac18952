/*
 * Stand-in for the Facebook SDK's app events logger (the SDK is served as AARs, and Facebook's
 * analytics service is not rebuilt). It records what it is given in events, one line each:
 * "activateApp", "logEvent <name>", "logEvent <name> <key>=<value>,..." (keys sorted) and
 * "logPurchase <amount> <currency code>".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {
    /** Stand-in only: what was logged, oldest first. */
    public static final List<String> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        events.add("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add("logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder("logEvent ").append(eventName).append(' ');
        String separator = "";
        for (String key : new TreeSet<>(parameters.keySet())) {
            line.append(separator).append(key).append('=').append(parameters.get(key));
            separator = ",";
        }
        events.add(line.toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add("logPurchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
