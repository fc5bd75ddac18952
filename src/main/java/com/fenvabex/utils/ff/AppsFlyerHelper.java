/*
 * Bridges game-side analytics requests to the AppsFlyer SDK. start initialises the SDK with a dev
 * key read from the application's manifest metadata, and events are logged after that.
 * trackAppsFlyerEvent parses one delimited string into an event name and a typed parameter map. It
 * translates names through the two lookup methods and logs the event against the activity held by
 * WJUtils. The lookups turn constant-style names into the SDK's snake_case keys and pass anything
 * unknown through unchanged.
 */
package com.fenvabex.utils.ff;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import wj.utils.WJUtils;

public class AppsFlyerHelper {

    /**
     * Lazily created singleton; start is the only instance method, and every other method is
     * static.
     */
    private static AppsFlyerHelper instance = null;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static AppsFlyerHelper getInstance() {
        if (instance == null)
            instance = new AppsFlyerHelper();
        return instance;
    }

    public void start(Application context) {
        // The dev key comes from the manifest metadata entry named here, so changing the key needs
        // no code change.
        String appsFlyerDevKey = MetaDataUtils.getString(context, "APPSFLYER_DEV_KEY");
        // init runs before start. Passing a null conversion listener means no attribution data is
        // received by this class.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, null, context);
        AppsFlyerLib.getInstance().start(context);
    }

    // Format: "<key>:<eventName>;<paramName>:<i_|d_|..><value>;..."
    public static void trackAppsFlyerEvent(String eventString) {
        // Worked example:
        // "x:AFEventPurchase;AFEventParamRevenue:d_1.99;AFEventParamCurrency:s_USD" logs
        // "af_purchase" with af_revenue as the Double 1.99 and af_currency as the String "USD".
        Map<String, Object> eventValues = new HashMap<String, Object>();
        String[] eventElement = eventString.split(";");
        // Only the text after the colon in the first segment is used; the key before it is
        // ignored. A first segment without a colon throws ArrayIndexOutOfBoundsException before
        // anything is logged.
        String[] eventNameValue = eventElement[0].split(":");
        String eventName = appsFlyerBuildInEventType(eventNameValue[1]);
        // Each remaining segment is one parameter. A parameter name that repeats overwrites the
        // earlier value in the map.
        for (int i = 1; i < eventElement.length; i++) {
            String[] paramNameValue = eventElement[i].split(":");
            String paramName = appsFlyerBuildInParameterName(paramNameValue[0]);
            // The first two characters of every value are a type tag and are always stripped. i_
            // gives an Integer, d_ gives a Double, and any other prefix leaves a String. A
            // malformed number throws NumberFormatException and a value shorter than two
            // characters throws StringIndexOutOfBoundsException; either way the event is not
            // logged.
            if (paramNameValue[1].startsWith("i_"))
                eventValues.put(paramName, Integer.parseInt(paramNameValue[1].substring(2)));
            else if (paramNameValue[1].startsWith("d_"))
                eventValues.put(paramName, Double.parseDouble(paramNameValue[1].substring(2)));
            else
                eventValues.put(paramName, paramNameValue[1].substring(2));
        }
        // Logs against the current activity from WJUtils, so the result depends on that activity
        // having been set.
        AppsFlyerLib.getInstance().logEvent(WJUtils.getInstance().getActivity(), eventName, eventValues);
    }

    public static String getAppsFlyerUniqueID() {
        // Reads the SDK's per-install id using the same WJUtils activity as context.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(WJUtils.getInstance().getActivity());
    }

    /**
     * Maps constant-style event names to the SDK's built-in event strings by exact, case-sensitive
     * match. Anything else, including custom event names, is returned unchanged.
     */
    public static String appsFlyerBuildInEventType(String eventName) {
        if (eventName.equals("AFEventLevelAchieved"))
            return "af_level_achieved";
        if (eventName.equals("AFEventAddPaymentInfo"))
            return "af_add_payment_info";
        if (eventName.equals("AFEventAddToCart"))
            return "af_add_to_cart";
        if (eventName.equals("AFEventAddToWishlist"))
            return "af_add_to_wishlist";
        if (eventName.equals("AFEventCompleteRegistration"))
            return "af_complete_registration";
        if (eventName.equals("AFEventTutorialCompletion"))
            return "af_tutorial_completion";
        if (eventName.equals("AFEventInitiatedCheckout"))
            return "af_initiated_checkout";
        if (eventName.equals("AFEventPurchase"))
            return "af_purchase";
        if (eventName.equals("AFEventRate"))
            return "af_rate";
        if (eventName.equals("AFEventSearch"))
            return "af_search";
        if (eventName.equals("AFEventSpentCredits"))
            return "af_spent_credits";
        if (eventName.equals("AFEventAchievementUnlocked"))
            return "af_achievement_unlocked";
        if (eventName.equals("AFEventContentView"))
            return "af_content_view";
        if (eventName.equals("AFEventTravelBooking"))
            return "af_travel_booking";

        if (eventName.equals("AFEventShare"))
            return "af_share";
        if (eventName.equals("AFEventInvite"))
            return "af_invite";
        if (eventName.equals("AFEventLogin"))
            return "af_login";
        if (eventName.equals("AFEventReEngage"))
            return "af_re_engage";
        if (eventName.equals("AFEventUpdate"))
            return "af_update";
        if (eventName.equals("AFEventOpenedFromPushNotification"))
            return "af_opened_from_push_notification";
        // The location constant maps to af_location_coordinates, not to a key that mirrors its own
        // name.
        if (eventName.equals("AFEventLocation"))
            return "af_location_coordinates";
        if (eventName.equals("AFEventLocationChanged"))
            return "af_location_changed";
        if (eventName.equals("AFEventOrderId"))
            return "af_order_id";
        return eventName;
    }

    /**
     * Same pass-through lookup for parameter names. The generic AFEventParam1 to AFEventParam10
     * map to af_param_1 to af_param_10.
     */
    public static String appsFlyerBuildInParameterName(String parameterName) {
        if (parameterName.equals("AFEventParamLevel"))
            return "af_level";
        if (parameterName.equals("AFEventParamScore"))
            return "af_score";
        if (parameterName.equals("AFEventParamSuccess"))
            return "af_success";
        if (parameterName.equals("AFEventParamPrice"))
            return "af_price";
        if (parameterName.equals("AFEventParamContentType"))
            return "af_content_type";
        if (parameterName.equals("AFEventParamContentId"))
            return "af_content_id";
        if (parameterName.equals("AFEventParamContentList"))
            return "af_content_list";
        if (parameterName.equals("AFEventParamCurrency"))
            return "af_currency";
        if (parameterName.equals("AFEventParamQuantity"))
            return "af_quantity";
        if (parameterName.equals("AFEventParamRegistrationMethod"))
            return "af_registration_method";
        if (parameterName.equals("AFEventParamPaymentInfoAvailable"))
            return "af_payment_info_available";
        if (parameterName.equals("AFEventParamMaxRatingValue"))
            return "af_max_rating_value";
        if (parameterName.equals("AFEventParamRatingValue"))
            return "af_rating_value";
        if (parameterName.equals("AFEventParamSearchString"))
            return "af_search_string";
        if (parameterName.equals("AFEventParamDateA"))
            return "af_date_a";
        if (parameterName.equals("AFEventParamDateB"))
            return "af_date_b";

        if (parameterName.equals("AFEventParamDestinationA"))
            return "af_destination_a";
        if (parameterName.equals("AFEventParamDestinationB"))
            return "af_destination_b";
        if (parameterName.equals("AFEventParamDescription"))
            return "af_description";
        if (parameterName.equals("AFEventParamClass"))
            return "af_class";
        if (parameterName.equals("AFEventParamEventStart"))
            return "af_event_start";
        if (parameterName.equals("AFEventParamEventEnd"))
            return "af_event_end";
        if (parameterName.equals("AFEventParamLat"))
            return "af_lat";
        if (parameterName.equals("AFEventParamLong"))
            return "af_long";
        if (parameterName.equals("AFEventParamCustomerUserId"))
            return "af_customer_user_id";
        if (parameterName.equals("AFEventParamValidated"))
            return "af_validated";
        if (parameterName.equals("AFEventParamRevenue"))
            return "af_revenue";
        if (parameterName.equals("AFEventParamReceiptId"))
            return "af_receipt_id";

        if (parameterName.equals("AFEventParam1"))
            return "af_param_1";
        if (parameterName.equals("AFEventParam2"))
            return "af_param_2";
        if (parameterName.equals("AFEventParam3"))
            return "af_param_3";
        if (parameterName.equals("AFEventParam4"))
            return "af_param_4";
        if (parameterName.equals("AFEventParam5"))
            return "af_param_5";
        if (parameterName.equals("AFEventParam6"))
            return "af_param_6";
        if (parameterName.equals("AFEventParam7"))
            return "af_param_7";
        if (parameterName.equals("AFEventParam8"))
            return "af_param_8";
        if (parameterName.equals("AFEventParam9"))
            return "af_param_9";
        if (parameterName.equals("AFEventParam10"))
            return "af_param_10";
        return parameterName;
    }
}
