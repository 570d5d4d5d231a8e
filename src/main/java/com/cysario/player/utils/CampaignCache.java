/*
 * Holds the campaign list from a media plan and detects one newly started or changed playing
 * campaign. parseMediaplanJSON replaces the list with the plan's campaigns and checks each playing
 * campaign against the previous list by id and timestamp; getNewCampaign then exposes the result.
 * stringifyCampaigns and parseCampaigns save and restore the id and timestamp pairs as JSON, so a
 * saved list can be reloaded before the next plan is parsed.
 */
package com.cysario.player.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignCache {
    private final static String LOG_TAG = CampaignCache.class.getCanonicalName();
    
    private static final String JSON_KEY_CAMPAIGNS = "campaigns";
    private static final String JSON_KEY_STATUS = "status";
    private static final String JSON_KEY_TS = "ts";
    private final static String JSON_KEY_ID = "id";
    private static final String JSON_KEY_NAME = "name";
    private static final String CAMPAIGN_STATUS_PLAYING = "playing";
    
    private List<Campaign> campaigns = new ArrayList<Campaign>();
    
    /**
     * Set by the last parseMediaplanJSON; null when no playing campaign is new or has a changed
     * timestamp.
     */
    private Campaign newCampaign;

    public void parseMediaplanJSON(JSONObject mediaplan) throws Exception {
        // Reset first so a plan that throws partway leaves no stale result, while campaigns keeps
        // the previous list because it is only swapped at the end.
        newCampaign = null;
        List<Campaign> newCampaigns = new ArrayList<Campaign>();
        JSONArray campaigns = mediaplan.getJSONArray(JSON_KEY_CAMPAIGNS);
        int campaignsSize = campaigns.length();
        for(int i=0; i<campaignsSize; i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            int campaignId = campaign.getInt(JSON_KEY_ID);
            String campaignName = campaign.getString(JSON_KEY_NAME);
            long campaignTs = campaign.getLong(JSON_KEY_TS);
            Campaign campaignData = new Campaign(campaignId, campaignName, campaignTs);
            newCampaigns.add(campaignData);
            // getString throws when status is missing, which aborts the whole parse and leaves the
            // old list in place.
            if(CAMPAIGN_STATUS_PLAYING.equals(campaign.getString(JSON_KEY_STATUS))) {
                Campaign oldCampaign = getCampaignByID(campaignId);
                if(oldCampaign != null) {
                    // A known campaign counts only if its timestamp changed, and only the first
                    // such one is kept. An unknown playing campaign always overwrites, so the last
                    // unknown one wins over any earlier choice. Example: playing id 1 with a
                    // changed ts followed by an unknown id 2 yields 2.
                    if(newCampaign == null && oldCampaign.getTime() != campaignData.getTime()) {
                        newCampaign = campaignData;
                    }
                } else {
                    newCampaign = campaignData;
                }
            }
        }
        // The lookups above read the old list, so the swap must come after the loop.
        this.campaigns = newCampaigns;
    }
    
    public Campaign getNewCampaign() {
        return newCampaign;
    }

    public int size() {
        return campaigns.size();
    }

    /**
     * Linear scan returning the first campaign with this id, or null.
     */
    private Campaign getCampaignByID(int campaignId) {
        Campaign oldCampaign = null;
        int campaignSize = campaigns.size();
        for(int j=0; j<campaignSize; j++) {
            if(campaigns.get(j).getId() == campaignId) {
                oldCampaign = campaigns.get(j);
                break;
            }
        }
        return oldCampaign;
    }

    static class Campaign {
        private int id;
        private String name;
        private long time;
        
        public Campaign(int id, String name, long time) {
            this.id = id;
            this.name = name;
            this.time = time;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getTime() {
            return time;
        }
    }
    
    /**
     * Expects the stringifyCampaigns format [[id, ts], ...]; names are not stored, so restored
     * campaigns have a null name.
     */
    public void parseCampaigns(String stringExtra) {
    	if(stringExtra != null) {
			// The list is cleared before parsing, so malformed input leaves only the entries read
			// before the error, while null input keeps the list unchanged.
			campaigns.clear();
            try {
                JSONArray campaigns = new JSONArray(stringExtra);
                int campaignsSize = campaigns.length();
                for(int i=0; i<campaignsSize; i++) {
                    JSONArray campaign = campaigns.getJSONArray(i);
                    int campaignId = campaign.getInt(0);
                    long campaignTs = campaign.getLong(1);
                    Campaign campaignData = new Campaign(campaignId, null, campaignTs);
                    this.campaigns.add(campaignData);
                }
            } catch(Exception e) {
                ARLog.logException(LOG_TAG, e);
            }
    	}
    }
    
    /**
     * Writes only id and timestamp per campaign, e.g. [[3,120]], which is the shape parseCampaigns
     * reads back.
     */
    public String stringifyCampaigns() {
        JSONArray json = new JSONArray();
        int size = campaigns.size();
        for(int i=0; i<size; i++) {
            Campaign c = campaigns.get(i);
            JSONArray itemJson = new JSONArray();
            itemJson.put(c.getId());
            itemJson.put(c.getTime());
            
            json.put(itemJson);
        }
        
        return json.toString();
    }
}
