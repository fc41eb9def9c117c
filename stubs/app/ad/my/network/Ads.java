// Stand-in for the ad network's exit screen: there is no ad network, so it closes at once.
package ad.my.network;

import android.app.Activity;
import android.os.Bundle;

public class Ads extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
