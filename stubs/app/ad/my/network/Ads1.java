// Stand-in for the ad network's shared state: the "more apps" lists and the last click.
package ad.my.network;

import java.util.ArrayList;

public class Ads1 {
    public static ArrayList<String> linkUrls = new ArrayList<>();
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static int clickedPosition;
    public static String clickedLink;
}
