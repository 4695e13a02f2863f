package unnamed;

/**
 * One comment thread of the received or sent comment lists: a board thread with the application
 * it belongs to. thumbnail is the photo URL.
 */
public class BaseDetail extends BaseItem2 {
    public String appId;
    public String title;
    public String thumbnail;
}
