/*
 * Static wrappers around UmsAgent that report usage analytics only when
 * SylenexApplication.isAnalytics holds the string "true"; every method checks that flag and
 * otherwise does nothing. initialiseAnalytics1 does in one call what setBaseURL and
 * setDefaultReportPolicy do separately: it sets the base URL from SylenexConfig.myAnalytics_Url
 * and the default report policy. The flag is read again on each call.
 */
package com.wbtech.ums;

import android.app.Activity;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;

public class MyAnalytics {
    public static void initialiseAnalytics1(Activity act, int reportPolicy) {
        // The comparison is case-sensitive, so a value such as "TRUE" leaves analytics off.
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.setBaseURL(SylenexConfig.myAnalytics_Url);
            UmsAgent.setDefaultReportPolicy(act, reportPolicy);
        }
    }

    public static void setBaseURL() {
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.setBaseURL(SylenexConfig.myAnalytics_Url);
        }
    }

    public static void setDefaultReportPolicy(Activity act, int reportPolicy) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.setDefaultReportPolicy(act, reportPolicy);
        }
    }

    public static void postClientData(Activity act) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.postClientData(act);
        }
    }

    public static void onError(Activity act, String errorString) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.onError(act, errorString);
        }
    }

    public static void onResume(Activity act) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            UmsAgent.onResume(act);
        }
    }

    public static void onPause(Activity act, String search_string, String filterBy,
                               String filterValue, String param1, String param2,
                               String product_id) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            // CommonFunctions packs the four filter and parameter strings into one JSON array
            // before UmsAgent receives them.
            UmsAgent.onPause(act, search_string, CommonFunctions
                    .getActivityJsonArray(filterBy, filterValue, param1, param2), product_id);
        }
    }

    public static void onEvent(Activity act, int acc, String category, String interaction,
                               String param1, String param2, String param3) {
        if (SylenexApplication.isAnalytics.equals("true")) {
            // The event id comes from CommonFunctions.updateEventId and is made a string by
            // concatenation; an empty string fills the next argument, and param2 and param3 travel
            // together as a JSON array.
            UmsAgent.onEvent(act, "" + CommonFunctions.updateEventId(), "", acc, category,
                    interaction, param1, CommonFunctions.getEventJsonArray(param2, param3));
        }
    }
}
