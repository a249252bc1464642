/*
 * Static wrappers over the inherited post: each passes its endpoint name, the user id and token,
 * and a parameter map, and the answer comes back through the caller's callback.
 */
package app.brilator.com.turnkeyandroid.network;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's leads: list them, mark one saved to the contacts, delete one.
 */
public class LeadsService extends TKService {

    private static final String LEADS_ENDPOINT = "getleads";
    private static final String SAVE_LEAD_ENDPOINT = "savelead";
    private static final String DELETE_LEAD_ENDPOINT = "deletelead";

    public static void getLeads(String userId, String token, HttpCallback httpCallback) {
        // Listing takes no extra parameters, so an empty map is sent.
        post(LEADS_ENDPOINT, userId, token, new HashMap<String, String>(), httpCallback);
    }

    public static void saveLead(String userId, String token, String leadId, HttpCallback httpCallback) {
        post(SAVE_LEAD_ENDPOINT, userId, token, leadParams(leadId), httpCallback);
    }

    public static void deleteLead(String userId, String token, String leadId, HttpCallback httpCallback) {
        post(DELETE_LEAD_ENDPOINT, userId, token, leadParams(leadId), httpCallback);
    }

    /**
     * Save and delete both name the lead only by its id, under the lead_id key.
     */
    private static Map<String, String> leadParams(String leadId) {
        Map<String, String> params = new HashMap<>();
        params.put("lead_id", leadId);
        return params;
    }
}
