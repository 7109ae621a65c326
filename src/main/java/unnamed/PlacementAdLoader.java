/*
 * Fetches native ads for one placement through a NativeAdsManager and keeps them in a list that
 * nextAd walks in order. FacebookAdCache starts each load and reads these fields directly. The SDK
 * callbacks fill the list or mark a failure, notify and drop every registered listener, and clear
 * the loading flag. Ads are handed out until the list runs out or an hour passes since the last
 * load; after that, nextAd empties the list so the next addListener loads again.
 */
package unnamed;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.jalrelia.yidian.HipuApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class PlacementAdLoader implements NativeAdsManager.Listener {

    private static final String TAG = PlacementAdLoader.class.getSimpleName();

    /**
     * Number of ads requested per load, and the most taken from one onAdsLoaded callback.
     */
    private int adsPerLoad = 0;

    List<NativeAd> loadedAds = new ArrayList<NativeAd>();

    /**
     * Index of the next ad to hand out; the ads before it have already been given out.
     */
    int nextIndex = 0;

    private String placementId;

    /**
     * A weakly held set: a listener no longer referenced elsewhere drops out without being called.
     */
    Collection<FacebookAdCache.AdLoadListener> listeners = Collections.newSetFromMap(
            new WeakHashMap<FacebookAdCache.AdLoadListener, Boolean>());

    NativeAdsManager adsManager;

    long lastLoadTime = 0;

    boolean loadFailed = false;

    /**
     * Guarded by this loader's lock both in FacebookAdCache.addListener and in clearLoading.
     */
    boolean loading = false;

    public PlacementAdLoader(String pid, int count) {
        placementId = pid;
        adsPerLoad = count;
        adsManager = new NativeAdsManager(HipuApplication.getInstance().getApplicationContext(), placementId,
                adsPerLoad);
        adsManager.setListener(this);
    }

    @Override
    public void onAdsLoaded() {
        new StringBuilder("onAdsLoaded: ").append(placementId).append( " ").append( adsPerLoad);
        // Takes up to adsPerLoad ads and stops at the first null; for example, with a batch of 4
        // and only 3 ads available, three are added.
        if (adsManager.isLoaded()) {
            NativeAd ad = null;
            for (int i = 0; i < adsPerLoad; i++) {
                ad = adsManager.nextNativeAd();
                if (ad == null) {
                    break;
                }
                loadedAds.add(ad);
                new StringBuilder("load facebook ad:").append(ad.getAdTitle());
            }
            // Each listener is called once and then removed, so a later load notifies only
            // listeners added again.
            Iterator<FacebookAdCache.AdLoadListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                FacebookAdCache.AdLoadListener listener = iter.next();
                listener.onLoaded();
                iter.remove();
            }

            new StringBuilder("listner size = ").append(listeners.size());
        }
        // Cleared even when the manager reports that nothing loaded, so a new load can start.
        clearLoading();
    }

    private void clearLoading() {
        synchronized (this) {
            loading = false;
        }
    }

    final void reset() {
        loadedAds.clear();
        nextIndex = 0;
    }

    @Override
    public void onAdError(AdError error) {
        new StringBuilder("onAdError: ").append( error.getErrorMessage()).append( ": ").append( placementId).append( " ").append( adsPerLoad);
        if (error != null) {
            // Only these two error codes set loadFailed, which makes addListener skip loading
            // until an hour after lastLoadTime; other errors leave the next call free to retry at
            // once.
            if (error.getErrorCode() == 1001 || error.getErrorCode() == 1002) {
                loadFailed = true;
            }
        }
        Iterator<FacebookAdCache.AdLoadListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            FacebookAdCache.AdLoadListener listener = iter.next();
            listener.onError();
            iter.remove();
        }
        clearLoading();
    }

    public final NativeAd nextAd() {
        NativeAd ad = null;
        // An expired batch yields null and empties the list, instead of returning an old ad.
        if (FacebookAdCache.isExpired(lastLoadTime)) {
            // expired, need load again
            reset();
        } else if (nextIndex < loadedAds.size()) {
            ad = loadedAds.get(nextIndex);
            nextIndex++;
            new StringBuilder("load ad =").append(ad.getAdTitle());
        }
        return ad;
    }
}
