// Stand-in for the ad network's client: there is no ad server, so no answer comes.
package ad.my.network;

import org.json.JSONObject;

public class Ads6 {
    public JSONObject hi_json(String url) {
        return null;
    }
}
