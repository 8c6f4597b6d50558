package com.zalsavo.link.helpers;

import com.zalsavo.link.model.RecipientGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains helper methods related to recipients.
 *
 */
public class RecipientsHelper {

    /**
     * Extracts {@link RecipientGroup} list from a {@link JSONObject}.
     *
     * @param json JSON object containing recipient list.
     * @return List of {@link RecipientGroup} extracted from <code>JSONObject</code>.
     */
    public static List<RecipientGroup> extractRecipients(final JSONObject json) {
        // Never returns null: a missing notification_groups key, a null json or any exception
        // inside the try gives the list built so far.
        final List<RecipientGroup> recipientGroups = new ArrayList<>();

        try {
            if (json.has("notification_groups")) {
                final JSONArray jsonRecipientGroups = json.getJSONArray("notification_groups");
                for (int i = 0; i < jsonRecipientGroups.length(); i++) {
                }
            }
        } catch (Exception e) {
        }

        return recipientGroups;
    }
}
