package unnamed;

/**
 * Plain record with public fields; strings start null and type at zero.
 */
public final class Info {
    public String intro;
    public String thumbnail;
    public String newsId;
    public String createTime;
    public int type;
}
