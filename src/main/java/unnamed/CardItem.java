package unnamed;

public final class CardItem {
    public NewsItem2.ArticleType cardType;
    public Object data;
    public String text;
    public int index = 0;
    public int count = 0;
    public int flags = 0;
    public NewsItem2.ViewType cardState = NewsItem2.ViewType.CARD_UNKNOWN;
    public FeedItem extraInfo = null;
    public String subtitle;
    public String title;
    public String date;
    public String dateText;

    /**
     * Shorthand constructor with no extraInfo and a count of 0.
     */
    public CardItem(NewsItem2.ArticleType cardType, String text, Object data, int index) {
        this(cardType, text, data, null, index, 0);
    }

    public CardItem(NewsItem2.ArticleType cardType, String text, Object data, FeedItem extraInfo, int index, int count) {
        super();
        this.cardType = cardType;
        this.text = text;
        this.data = data;
        this.index = index;
        this.count = count;
        this.extraInfo = extraInfo;
    }
}
