/*
 * Keeps the app-wide list of channels chosen for offline download, saved by Java serialization to
 * a file named "offline" in the app files directory. getInstance creates the single instance on
 * first use, restores only the channel list from that file, and rebuilds the list from the current
 * user's channels whenever it is empty, with the fixed "-999" main page and "-998" hot news
 * entries first. The download service reference is transient, so save never writes it.
 */
package unnamed;

import android.content.Context;

import com.jalrelia.yidian.HipuApplication;
import com.jalrelia.yidian.R;
import com.jalrelia.yidian.ui.offline.OfflineDownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public final class OfflineCache implements Serializable {
    private static OfflineCache instance = null;
    public LinkedList<OfflineChannel> channels = null;
    public transient OfflineDownloadService downloadService = null;
    public int revision = 0;

    public static final class OfflineChannel implements Serializable {
        public String channelId;
        public String channelName;
        public boolean fixed = false;
        /**
         * Progress starts at 0 for every channel, including those read back from the file.
         */
        public int progress = 0;

        public OfflineChannel(String id, String name) {
            this.channelId = id;
            this.channelName = name;
            this.progress = 0;
            this.fixed = false;
        }
    }

    public static OfflineCache getInstance() {
        if (instance == null) {
            instance = new OfflineCache();
            String filePath = FileStorageUtil.getFilesDirPath() + "/" + "offline";
            File inputFile = new File(filePath);
            if (!inputFile.exists()) {
                StringBuilder sb = new StringBuilder();
                sb.append("cache file: ").append(filePath).append(" does not exist");
            } else {
                try {
                    ObjectInputStream os = new ObjectInputStream(new FileInputStream(filePath));
                    try {
                        // Only the channel list is taken from the stored object; its revision is
                        // ignored.
                        OfflineCache inputCache = (OfflineCache) os.readObject();
                        if (inputCache != null) {
                            instance.channels = inputCache.channels;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        os.close();
                    }
                } catch (FileNotFoundException e2) {
                    // A missing or unreadable file is only logged, and the empty list is rebuilt
                    // below.
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Also runs on later calls, so a cache emptied by resetAndSave is rebuilt from the user's
        // channels.
        if (instance.channels == null || instance.channels.size() <= 0) {
            instance.rebuildChannels();
        }
        return instance;
    }

    private OfflineCache() {
        this.channels = new LinkedList<>();
    }

    private void rebuildChannels() {
        if (this.channels == null) {
            this.channels = new LinkedList<>();
        } else {
            // Clearing first means a rebuild replaces entries instead of adding to them.
            this.channels.clear();
        }
        Context context = HipuApplication.getInstance().getApplicationContext();
        LinkedList<Channel> userChannels = SessionManager.getInstance().getCurrentUserData().getChannels();
        OfflineChannel mainChannel = new OfflineChannel("-999", context.getString(R.string.main_page_channel));
        mainChannel.fixed = true;
        this.channels.add(mainChannel);
        OfflineChannel hotNews = new OfflineChannel("-998", context.getString(R.string.hot_news));
        hotNews.fixed = true;
        this.channels.add(hotNews);
        // The user's channels follow the two fixed entries in their list order and are not fixed.
        if (userChannels != null) {
            Iterator<Channel> it = userChannels.iterator();
            while (it.hasNext()) {
                Channel ch = it.next();
                OfflineChannel offch = new OfflineChannel(ch.id, ch.name);
                offch.fixed = false;
                this.channels.add(offch);
            }
        }
    }

    public final void save() {
        String filePath = FileStorageUtil.getFilesDirPath() + "/" + "offline";
        try {
            // Replaces the whole file each time.
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(filePath));
            try {
                os.writeObject(this);
                os.flush();
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public static void resetAndSave() {
        // The new empty cache is written at once, and the next getInstance fills it from the
        // user's channels without reading the file.
        instance = new OfflineCache();
        instance.save();
    }

    /**
     * Returns the first entry whose id matches exactly, or null when there is none or the list is
     * null.
     */
    public final OfflineChannel findChannel(String channelId) {
        if (this.channels == null) {
            return null;
        }
        Iterator<OfflineChannel> it = this.channels.iterator();
        while (it.hasNext()) {
            OfflineChannel c = it.next();
            if (c.channelId.equals(channelId)) {
                return c;
            }
        }
        return null;
    }

    public final void stopDownloads() {
        // Does nothing when no download service is attached.
        if (this.downloadService != null) {
            this.downloadService.stopDownload();
        }
    }
}
