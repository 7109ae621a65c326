/*
 * Turns a feed of NewsItem2 entries into the CardItem list a view shows, choosing a card view type
 * for each entry from its article type and dtype. Each card records itempos, the index of its
 * source entry in the feed, and flags, which rises by one per card added and so equals the card's
 * index in the result. A channel-list entry expands into one card per channel the user does not
 * yet have, plus an optional explore card. Entries that cannot be shown are skipped, and a loading
 * footer can be appended at the end.
 */
package unnamed;

import android.text.TextUtils;

import com.jalrelia.yidian.HipuApplication;

import java.util.ArrayList;
import java.util.LinkedList;

public class FeedItemBuilder {
    public static final String TAG = FeedItemBuilder.class.getSimpleName();

    private FeedItemBuilder() {
    }

    /**
     * Returns an empty list for a null feed, without a footer. An exception while building ends
     * the loop, keeping the cards made so far, and the footer is still appended when requested.
     */
    public static ArrayList<CardItem> buildItems(LinkedList<NewsItem2> feedList, boolean showFooter) {
        HipuApplication.getInstance().getApplicationContext();
        ArrayList<CardItem> result = new ArrayList<>();

        LinkedList<NewsItem2> list = feedList;

        if (list != null) {
            // flag counts cards added; itempos counts feed entries consumed, skipped ones
            // included.
            int flag = 0;
            int itempos = 0;
            try {
                for (NewsItem2 item : list) {
                    CardItem ci = null;
                    if (item.type == NewsItem2.ArticleType.NEWS) {
                        // A negative dtype drops the entry; itempos still advances so later
                        // cards keep their feed index.
                        if (item.dtype < 0) {
                            itempos++;
                            continue;
                        }
                        // Example: dtype 5 gives the one-image card, while dtype 3 with a
                        // non-empty bigImage ends as the big image card.
                        ci = new CardItem(NewsItem2.ArticleType.NEWS, null, item, itempos);
                        // dtype values outside this switch leave cardState as the constructor
                        // set it, unless the big image check below overrides it.
                        switch (item.dtype) {
                            case 0:
                                ci.cardState = NewsItem2.ViewType.NEWS_NO_IMAGE;
                                break;
                            case 1:
                            case 5:
                            case 20:
                                ci.cardState = NewsItem2.ViewType.NEWS_ONE_IMAGE;
                                break;
                            case 2:
                            case 4:
                                ci.cardState = NewsItem2.ViewType.NEWS_BIG_IMAGE;
                                break;
                            case 3:
                                ci.cardState = NewsItem2.ViewType.NEWS_MULTI_IMAGE;
                                break;
                            case 6:
                                ci.cardState = NewsItem2.ViewType.NEWS_BEAUTY_IMAGE;
                                break;
                        }
                        // a big image always forces the big image card
                        if (item.bigImage != null && !TextUtils.isEmpty(item.bigImage)) {
                            ci.cardState = NewsItem2.ViewType.NEWS_BIG_IMAGE;
                        }
                        ci.flags = flag++;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.NEWSLIST) {
                        // A NEWSLIST entry needs a NewsListItem with documents; otherwise it
                        // yields no card.
                        if (!(item.feedItem instanceof NewsListItem)
                                || ((NewsListItem) item.feedItem).documents == null) {
                            itempos++;
                            continue;
                        }
                        ci = new CardItem(item.type, null, item, itempos);
                        ci.flags = flag++;
                        ci.cardState = NewsItem2.ViewType.NEWSLIST;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.CHANNELS) {
                        FeedItem fi = item.feedItem;
                        // Only a ChannelListItem with a non-null channel list yields cards.
                        if (!(fi instanceof ChannelListItem)) {
                            itempos++;
                            continue;
                        }
                        ChannelListItem cli = (ChannelListItem) item.feedItem;
                        LinkedList<ChannelSubscription> channels = cli.channels;
                        if (channels == null) {
                            itempos++;
                            continue;
                        }
                        int chpos = 0;
                        // chpos advances for every subscription, shown or not, and all these cards
                        // share the entry's itempos. Three channels where the user already has the
                        // second give two REC_CHANNEL cards with chpos 0 and 2.
                        for (ChannelSubscription ch : channels) {
                            ci = new CardItem(item.type, fi.description, ch, fi,
                                    itempos, chpos++);
                            ci.flags = flag;
                            // A temporary Channel with only its name set is used for the check
                            // against the current user's channels.
                            Channel chn = new Channel();
                            chn.name = ch.name;
                            if (!SessionManager.getInstance().getCurrentUserData()
                                    .containsChannel(chn)) {
                                ci.cardState = NewsItem2.ViewType.REC_CHANNEL;
                                result.add(ci);
                                flag++;
                            }
                        }
                        // The explore card tests the size of the full list, so it can appear even
                        // when every channel was filtered out.
                        if (channels.size() > 0 && cli.showExplore) {
                            ci = new CardItem(NewsItem2.ArticleType.RECOMMEND_MORE_CHNS,
                                    cli.showExploreReason, null, itempos);
                            ci.cardState = NewsItem2.ViewType.REC_CHN_EXPLORE;
                            ci.flags = flag;
                            flag++;
                            result.add(ci);
                        }
                    } else if (item.type == NewsItem2.ArticleType.PROMOTE_CHANNEL_LIST) {
                        ci = new CardItem(NewsItem2.ArticleType.PROMOTE_CHANNEL_LIST, null,
                                item.feedItem, itempos);
                        ci.cardState = NewsItem2.ViewType.PROMOTE_CHANNEL_LIST;
                        ci.flags = flag;
                        flag++;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.REFRESH_DIVIDER) {
                        ci = new CardItem(NewsItem2.ArticleType.REFRESH_DIVIDER, null, item.feedItem,
                                itempos);
                        ci.cardState = NewsItem2.ViewType.REFRESH_DIVIDER;
                        ci.flags = flag;
                        flag++;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.INSTANT_FEEDBACK) {
                        ci = new CardItem(NewsItem2.ArticleType.INSTANT_FEEDBACK, null, item.feedItem,
                                itempos);
                        ci.cardState = NewsItem2.ViewType.INSTANT_FEEDBACK;
                        ci.flags = flag;
                        flag++;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.VIDEO) {
                        // Video cards carry both the entry and its feed item.
                        ci = new CardItem(item.type, null, item, item.feedItem, itempos, 0);
                        ci.cardState = NewsItem2.ViewType.VIDEO;
                        ci.flags = flag;
                        result.add(ci);
                        flag++;
                    } else if (item.type == NewsItem2.ArticleType.PICTURE) {
                        // A PICTURE entry passes only its feed item and reuses the beauty image
                        // view type.
                        ci = new CardItem(item.type, null, item.feedItem, itempos);
                        ci.cardState = NewsItem2.ViewType.NEWS_BEAUTY_IMAGE;
                        ci.flags = flag;
                        flag++;
                        result.add(ci);
                    } else if (item.type == NewsItem2.ArticleType.AD_FB_NATIVE) {
                        // For both ad types, dtype 2 gives the big image card and every other
                        // value gives the one-image card.
                        ci = new CardItem(item.type, null, null, item.feedItem, itempos, 0);
                        switch (item.dtype) {
                            case 1:
                                ci.cardState = NewsItem2.ViewType.AD_FB_NATIVE_ONE_IMAGE;
                                break;
                            case 2:
                                ci.cardState = NewsItem2.ViewType.AD_FB_NATIVE_BIG_IMAGE;
                                break;
                            default:
                                ci.cardState = NewsItem2.ViewType.AD_FB_NATIVE_ONE_IMAGE;
                        }
                        result.add(ci);
                        ci.flags = flag;
                        flag++;
                    } else if (item.type == NewsItem2.ArticleType.AD_SOLO_NATIVE) {
                        ci = new CardItem(item.type, null, null, item.feedItem, itempos, 0);
                        switch (item.dtype) {
                            case 1:
                                ci.cardState = NewsItem2.ViewType.AD_SOLO_NATIVE_ONE_IMAGE;
                                break;
                            case 2:
                                ci.cardState = NewsItem2.ViewType.AD_SOLO_NATIVE_BIG_IMAGE;
                                break;
                            default:
                                ci.cardState = NewsItem2.ViewType.AD_SOLO_NATIVE_ONE_IMAGE;
                        }
                        result.add(ci);
                        ci.flags = flag;
                        flag++;
                    } else if (item.type == NewsItem2.ArticleType.AD_LIST) {
                        // AD_LIST cards get no cardState here, so they keep whatever the
                        // constructor set.
                        ci = new CardItem(item.type, null, null, item.feedItem, itempos, 0);
                        ci.flags = flag;
                        result.add(ci);
                        flag++;
                    }
                    // Entries of any other type produce no card but still advance itempos.
                    itempos++;
                }
            } catch (Exception e) {
                // ignore exception
            }

            // The footer has itempos -1 and no flags value, and always comes after every feed
            // card.
            if (showFooter) {
                CardItem ci = new CardItem(NewsItem2.ArticleType.LOADING_FOOTER, "", null, -1);
                ci.cardState = NewsItem2.ViewType.LOADING_FOOTER;
                result.add(ci);
            }
        }
        return result;
    }
}
