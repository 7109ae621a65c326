/*
 * Keeps one PlacementAdLoader per placement id and hands out loaded native ads, so the same
 * channel id and position keep getting the same ad. loadConfig records a batch size for each
 * native-ad placement and starts a preload by calling addListener with no listener. addListener
 * creates the loader on first use and posts loadAds to the main thread, unless unused ads remain,
 * a recent failure is still fresh, or a load is already running. getNativeAd takes ads from the
 * loader in order and pins each one to its key in adCache. The maps are plain HashMaps shared
 * across these calls; only the loader's loading flag is guarded by a lock.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.jalrelia.yidian.HipuApplication;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdCache {


    /**
     * Callbacks a PlacementAdLoader fires once per registration; the loader removes each listener
     * after calling it, so a caller must register again to hear about a later load.
     */
    public static abstract interface AdLoadListener {
        /** Called when ads have been loaded. */
        void onLoaded() ;
         /**
          * the loading process has failed
          */
        void onError();
    }


    public static final String TAG = FacebookAdCache.class.getSimpleName();

    /**
     * Loaders by placement id; an entry is created the first time addListener sees the id and is
     * never removed here.
     */
    HashMap<String, PlacementAdLoader> placements = new HashMap<String, PlacementAdLoader>();

    // placementId -> (key of channel id and position -> ad)
    private HashMap<String, HashMap<Integer, NativeAd>> adCache = new HashMap<String, HashMap<Integer, NativeAd>>();

    /**
     * Batch sizes from loadConfig's "numads". They are read only when a loader is first created,
     * so a size stored after that does not change an existing loader.
     */
    private HashMap<String, Integer> placementSizes = new HashMap<String, Integer>();

    private FacebookAdCache() {
    }

    private static volatile FacebookAdCache instance = null;

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built instance, and the second check under the lock stops two threads from both creating
     * one.
     */
    public static FacebookAdCache getInstance() {
        if (instance == null) {
            synchronized (FacebookAdCache.class) {
                if (instance == null) {
                    instance = new FacebookAdCache();
                }
            }
        }
        return instance;
    }

    /**
     * A null id returns at once, with no listener stored and no load started.
     */
    public final void addListener(String placementId, AdLoadListener listener) {
        if (placementId == null) {
            return;
        }
        final PlacementAdLoader loader;
        if (placements.containsKey(placementId)) {
            loader = placements.get(placementId);
        } else {
            // Default batch of 4 ads when loadConfig gave no size for this placement.
            int size = 4;
            if (placementSizes.containsKey(placementId)) {
                size = placementSizes.get(placementId);
            }
            loader = new PlacementAdLoader(placementId, size);
            placements.put(placementId, loader);
        }
        // A null listener still goes on to trigger a load; loadConfig relies on this to preload.
        if (listener != null) {
            new StringBuilder("addListner facebook ").append(listener);
            loader.listeners.add(listener);
        }
        if (loader.loadFailed && !isExpired(loader.lastLoadTime)) {
            // a failed load is not retried until it expires
            return;
        }
        // Unused ads remain, so no new request is made; for example, 4 loaded with nextIndex 2
        // leaves 2 to hand out.
        if (loader.nextIndex < loader.loadedAds.size()) {
            new StringBuilder("Since curAd = ").append(
                    loader.nextIndex).append(" vs mAdList=").append(loader.loadedAds.size()).append(", skip loadAds");
            return;
        }

        // The check and the set of loading happen under the loader's lock, so two callers cannot
        // both start a request; onAdsLoaded and onAdError clear the flag again.
        synchronized (loader) {
            if (loader.loading) {
                return;
            }
            loader.loading = true;
        }
        // Old ads are dropped before the new batch arrives, because onAdsLoaded appends to
        // loadedAds.
        loader.reset();
        HipuApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The load time is stamped on the main thread just before the request; isExpired
                // and the failure check both measure from it.
                loader.lastLoadTime = System.currentTimeMillis();
                loader.adsManager.loadAds();
            }
        });

    }

    /**
     * True once more than an hour (3,600,000 ms) has passed. With lastLoadTime 0, a loader that
     * never loaded always counts as expired.
     */
    public static boolean isExpired(long lastLoadTime) {
        return System.currentTimeMillis() - lastLoadTime > 60 * 60 * 1000l;
    }

    /**
     * A null array is treated as empty. An entry that is not an object throws JSONException, which
     * is printed, and that entry is skipped. "numads" defaults to 10, and only "ad_fb_native"
     * entries are registered.
     */
    public final void loadConfig(JSONArray jsonAdIdchannels) {
        int size = 0;
        if (jsonAdIdchannels != null) {
            size = jsonAdIdchannels.length();
        }
        new LinkedList<String>();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jchannel = jsonAdIdchannels.getJSONObject(i);
                if (jchannel == null) {
                    continue;
                }
                String ctype = jchannel.optString("ctype");
                String pid = jchannel.optString("placement_id");
                int num = jchannel.optInt("numads", 10);
                if (ctype == null || pid == null) {
                    continue;
                }

                if (ctype.equals("ad_fb_native")) {
                    // The size must be stored before addListener, which reads placementSizes when
                    // it creates the loader.
                    placementSizes.put(pid, num);
                    addListener(pid, null);
                } else if (ctype.equals("ad_solo_native")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * get facebook native ads
     *
     * @param placementId
     * @param cId
     * @param position
     * @return the ad cached for this channel id and position, or the next loaded ad
     */
    public final NativeAd getNativeAd(String placementId, String cId, int position) {
        NativeAd ad = null;
        // An unknown placement gives null, and no load is started here.
        if (!placements.containsKey(placementId)) {
            return ad;
        }
        // Folds the position and the channel id into one int key; for example, position 2 with a
        // cId whose hashCode is 100 gives 2*31+100 = 162.
        int key = position * 31 + cId.hashCode();
        PlacementAdLoader adLoader = placements.get(placementId);
        if (adCache.containsKey(placementId)) {
            HashMap<Integer, NativeAd> map = adCache.get(placementId);
            // The first request for this key takes the loader's next ad and pins it. If none is
            // available, null is returned and nothing is stored, so a later call tries again.
            if (!map.containsKey(key)) {
                ad = adLoader.nextAd();
                if (ad != null) {
                    map.put(key, ad);
                    adCache.put(placementId, map);
                }
            } else {
                ad = map.get(key);
            }
        } else {
            ad = adLoader.nextAd();
            if (ad != null) {
                HashMap<Integer, NativeAd> map = new HashMap<Integer, NativeAd>();
                map.put(key, ad);
                adCache.put(placementId, map);
            }
        }
        return ad;
    }
}
