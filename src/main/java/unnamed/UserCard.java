package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain data holder; every field starts null or 0.
 */
public final class UserCard
{
    public String name;
    public String summary;
    public String verifyToken;
    public FaceTextPanel textLabel;
    public Image avatar;
    public String subtitle;
    public int kind;
}
