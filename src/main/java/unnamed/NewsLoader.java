/*
 * Downloads news for offline reading in three steps. fetchChannelNews loads a channel's card list
 * with retries and caches it in SessionManager or in the user's channel cache, with "-999" and
 * "-998" selecting the best and hot lists. fetchDocumentDetails gathers the cards' document ids,
 * fetches full contents in one request, marks and saves them, and copies image data from the
 * matching cards. downloadImages queues each missing image of a document with an
 * OfflineDownloader, writes each payload to disk on a new thread and makes a cropped thumbnail for
 * cover images.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewsLoader {
    /**
     * Attempts per request, with a retryDelaySeconds pause after a failed attempt.
     */
    private static int maxRetries = 3;
    private static int retryDelaySeconds = 2;

    public static List<NewsItem2> fetchChannelNews(String channelId) {
        if (channelId == null) {
            return null;
        }
        int attempts = maxRetries;
        ChannelNewsFetcher request = new ChannelNewsFetcher();
        boolean ok = false;
        do {
            if (channelId.equals("-999")) {
                ok = request.fetchBestChannel();
                // The flag is set on every "-999" attempt, whether or not the request succeeds.
                FeatureFlags.setFlag(FeatureFlags.FeatureFlag.BEST_CHANNEL_OFFLINE);
            } else if (channelId.equals("-998")) {
                ok = request.fetchHotChannel();
            } else {
                ok = request.fetchChannel(channelId);
            }
            if (ok) {
                break;
            }
            attempts--;
            // With 3 attempts the loop sleeps after the first and second failures but not after
            // the last.
            if (attempts > 0) {
                try {
                    Thread.sleep((long) (retryDelaySeconds * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (attempts > 0);
        if (!ok) {
            return null;
        }
        LinkedList<NewsItem2> documentList = request.channels;
        // A successful reply with no result array leaves channels null, and this returns null.
        if (documentList == null) {
            return null;
        }
        Channel channel = new Channel();
        channel.id = channelId;
        // The cached Channel holds its own copy of the items; the best list is stored as the
        // fetched list itself.
        channel.items.addAll(documentList);
        if (channelId.equals("-999")) {
            SessionManager.getInstance().bestNews = documentList;
            SessionManager.getInstance().saveBestNews();
            SessionManager.getInstance().bestNewsDirty = false;
        } else if (channelId.equals("-998")) {
            SessionManager.getInstance().hotNews = channel.items;
            SessionManager.getInstance().hotNewsDirty = false;
            SessionManager.getInstance().saveHotNews();
        } else {
            // Ordinary channels are cached as pinned through the user's channel cache.
            channel.pinned = true;
            SessionManager.getInstance().getCurrentUserData().saveChannelCache(channel, null);
        }
        return documentList;
    }

    public static List<NewsItem2> fetchDocumentDetails(List<NewsItem2> docList) {
        DocumentsFetcher fetcher = new DocumentsFetcher();
        int listSize = docList.size();
        // The array built from these ids has at least two slots per card. Unused slots stay null,
        // and fetchDocuments stops at the first null.
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            NewsItem2 card = docList.get(i);
            // A NEWSLIST card contributes the ids of its nested documents, a NEWS card its own id,
            // and any other type none.
            if (card.type == NewsItem2.ArticleType.NEWSLIST) {
                FeedItem content = card.feedItem;
                if (content instanceof NewsListItem) {
                    Iterator<NewsItem2> it = ((NewsListItem) content).documents.iterator();
                    while (it.hasNext()) {
                        idList.add(it.next().docId);
                    }
                }
            } else if (card.type == NewsItem2.ArticleType.NEWS) {
                idList.add(card.docId);
            }
        }
        // toArray copies the ids into the larger array and leaves the rest null: three NEWS cards
        // give [a,b,c,null,null,null].
        String[] docIds = idList.toArray(new String[Math.max(idList.size(), listSize * 2)]);
        int attempts = maxRetries;
        boolean ok = false;
        // Unlike fetchChannelNews, this loop also sleeps after the final failed attempt.
        while (attempts > 0 && !ok) {
            ok = fetcher.fetchDocuments(docIds);
            if (!ok) {
                try {
                    Thread.sleep((long) (retryDelaySeconds * 1000));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            attempts--;
        }
        if (!ok) {
            return null;
        }
        LinkedList<NewsItem2> docs = fetcher.documents;
        if (docs == null) {
            return null;
        }
        List<NewsItem2> newDocList = new ArrayList<>();
        int newDocCount = docs.size();
        Iterator<NewsItem2> it2 = docs.iterator();
        while (it2.hasNext()) {
            // Every fetched document is marked offline before saveContents, so the saved rows
            // carry the flag.
            it2.next().markedOffline = true;
        }
        NewsDatabase.saveContents(docs);
        for (int i2 = 0; i2 < newDocCount; i2++) {
            try {
                NewsItem2 updatedDoc = docs.get(i2);
                int j = 0;
                // Finds the first original card with the same docId and copies its imageUrls and
                // displayType; a document with no match keeps its own.
                while (j < listSize) {
                    NewsItem2 origDoc = docList.get(j);
                    if (updatedDoc.docId != null && updatedDoc.docId.equals(origDoc.docId)) {
                        updatedDoc.imageUrls = origDoc.imageUrls;
                        updatedDoc.displayType = origDoc.displayType;
                        break;
                    }
                    j++;
                }
                newDocList.add(updatedDoc);
            } catch (Exception e2) {
                // Any exception ends the merge and returns the documents merged so far.
                break;
            }
        }
        return newDocList;
    }

    public static List<String> downloadImages(NewsItem2 newsItem, OfflineDownloader downloader, final String refId) {
        // Stays null when the content has no body text; an empty list means there was a body but
        // no image was newly queued.
        List<String> result = null;
        List<String> downloadedUrls = new ArrayList<>();
        String body = null;
        try {
            JSONObject rawJson = new JSONObject(newsItem.content);
            // Display type 3 takes its image list from the stored content JSON instead of the
            // card.
            if (newsItem.displayType == 3) {
                NewsItem2 parsed = NewsItem2.fromJson(rawJson);
                if (parsed != null) {
                    newsItem.imageUrls = parsed.imageUrls;
                }
            }
            body = rawJson.optString("content");
        } catch (JSONException e) {
        }
        if (!TextUtils.isEmpty(body)) {
            if (newsItem.imageUrls != null && newsItem.imageUrls.size() > 0) {
                for (int k = 0; k < newsItem.imageUrls.size(); k++) {
                    final String url = newsItem.imageUrls.get(k);
                    final String path = FileStorageUtil.getImageFilePath(url, 6);
                    // Images already stored on disk are skipped.
                    if (!new File(path).exists()) {
                        String thumbnailUrl = "http://img.feedhost.example/image.php?type=thumbnail_580x000&url=" + url;
                        // The first image is a cover, and so are the first three when displayType
                        // is 3.
                        final boolean isCover = k == 0 || newsItem.displayType == 3 && k < 3;
                        String docId = newsItem.docId;
                        // enqueue returns false for a thumbnail address this downloader already
                        // queued, so only newly queued images are listed.
                        if (downloader.enqueue(thumbnailUrl, url, refId, new OfflineDownloader.ImageCallback() {
                            @Override
                            public final void onDownloaded(final byte[] data) {
                                // The file is written on a new thread, off the thread that
                                // delivered the bytes.
                                new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            File outFile = new File(path);
                                            if (!outFile.exists()) {
                                                outFile.createNewFile();
                                            }
                                            FileOutputStream fos = new FileOutputStream(outFile);
                                            fos.write(data);
                                            fos.flush();
                                            fos.close();
                                        } catch (Exception e) {
                                            // If writing fails, no thumbnail is made from the
                                            // file.
                                            return;
                                        }
                                        if (isCover) {
                                            saveThumbnail(url, path);
                                        }
                                    }
                                }).start();
                            }
                        })) {
                            downloadedUrls.add(url);
                        }
                    }
                }
            }
            result = downloadedUrls;
        }
        return result;
    }

    // Scales the image to cover 180x120, center-crops it and stores it as a JPEG thumbnail.
    private static void saveThumbnail(String imageUrl, String path) {
        int cropX = 0;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int targetW = 180;
            int targetH = 120;
            int scaledW;
            int scaledH;
            // 120/180 is 0.6666667, so this ratio decides which side is scaled to fit the target.
            float originalRatio = ((float) height) / width;
            // Taller images scale width to 180: 600x900 gives a height of 270 and cropY
            // (270-120)/2 = 75. Wider ones scale height to 120: 900x300 gives a width of 360 and
            // cropX 90.
            if (originalRatio > 0.6666667f) {
                scaledH = (int) (((float) height) / (((float) width) / targetW));
                // Float truncation can land one pixel short of the target, so both sides are
                // clamped to the full target size.
                if (scaledH < targetH) {
                    scaledW = targetW;
                    scaledH = targetH;
                } else {
                    scaledW = targetW;
                }
            } else {
                scaledW = (int) (((float) width) / (((float) height) / targetH));
                if (scaledW < targetW) {
                    scaledW = targetW;
                    scaledH = targetH;
                } else {
                    scaledH = targetH;
                }
            }
            int cropY;
            if (scaledH > targetH) {
                cropY = (scaledH - targetH) / 2;
            } else {
                cropX = (scaledW - targetW) / 2;
                cropY = 0;
            }
            try {
                Bitmap result = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, false), cropX, cropY, targetW, targetH);
                // The thumbnail is stored in ImageDatabase under a name derived from the image
                // address, not beside the file.
                String thumbPath = FileStorageUtil.suffixFileName(imageUrl, 3);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                ImageDatabase.saveImage(thumbPath, outStream.toByteArray());
            } catch (OutOfMemoryError e2) {
                // When memory runs out, no thumbnail is stored.
                System.gc();
            }
        }
    }
}
