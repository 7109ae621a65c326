package unnamed;

/**
 * One entry of an explore rank list: its title, type and the action it opens.
 */
public final class ExploreRankItem {
    public String title;
    public String type;
    public String action;
}
