package unnamed;

public final class FeedItem {
    public NewsArticle.CardType cardType;
    public Object data;
    public String text;
    public int index = 0;
    public int count = 0;
    public int flags = 0;
    public NewsArticle.ViewType cardState = NewsArticle.ViewType.CARD_UNKNOWN;
    public CardContent extraInfo = null;
    public String subtitle;
    public String title;

    /**
     * Shorthand constructor with no extraInfo and a count of 0.
     */
    public FeedItem(NewsArticle.CardType cardType, String text, Object data, int index) {
        this(cardType, text, data, null, index, 0);
    }

    public FeedItem(NewsArticle.CardType cardType, String text, Object data, CardContent extraInfo, int index, int count) {
        super();
        this.cardType = cardType;
        this.text = text;
        this.data = data;
        this.index = index;
        this.count = count;
        this.extraInfo = extraInfo;
    }
}
