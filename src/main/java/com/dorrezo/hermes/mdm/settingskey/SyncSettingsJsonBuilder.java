/*
 * Builds a default JSON object with one entry per section key in MdmSectionNames and returns it as
 * indented text, or an empty string if a put or the final conversion fails.
 */
package com.dorrezo.hermes.mdm.settingskey;

import com.dorrezo.hermes.mdm.MdmSectionNames;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSettingsJsonBuilder {
    
    public static final String[] profileKeys = {
        "sync_profile_id",
        "enable_profile_in_roaming",
        "polling_interval",
        "custom_time_data",
        "PREF_CUSTOM_OTHER_MODE"
    };
    
    public static String buildDefaultSettingsJson(){
        JSONObject jSettingsRoot = new JSONObject();
        try {
            // Seeds each section with an empty array; the second loop replaces every entry.
            for(int j = 0; j < MdmSectionNames.sectionKeys.length; j++){                
                jSettingsRoot.put(MdmSectionNames.sectionKeys[j],new JSONArray());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        
        // Each pass puts its item in a fresh array and stores that array under section j.
        // In the end every section holds its own single item.
        JSONArray jArray = new JSONArray();
        for(int j =0; j< MdmSectionNames.sectionKeys.length; j++){
            JSONObject profileItem = new JSONObject();
            switch(j){
            // Indexes 0 and 6 keep an empty item object; every other index gets begin 540, end
            // 1020 and sync_method 1, so index 2 ends as
            // [{"begin":540,"end":1020,"sync_method":1}].
            case 0:
            case 6:
                //nothing to do.
                break;
            default:
                try {
                    profileItem.put("begin", 540);
                    profileItem.put("end", 1020);
                    profileItem.put("sync_method", 1);
                } catch (JSONException e) {
                    // A failed put here is only logged, leaving that section's item partly filled.
                    e.printStackTrace();
                }
            }
            jArray = new JSONArray();
            jArray.put(profileItem);
            try {
                jSettingsRoot.put(MdmSectionNames.sectionKeys[j],jArray);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        
        try {
            // Indents by one space per nesting level.
            return jSettingsRoot.toString(1);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    
}
