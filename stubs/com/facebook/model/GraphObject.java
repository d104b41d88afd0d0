// Stand-in for the Facebook SDK 3 graph object (sign-in services are not rebuilt here).
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
