/*
 * Groups an application entry's id, name, icon, text, time and display height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UserCard
{
    public String appId;
    public String text;
    public String time;
    public FaceTextPanel textPanel;
    public Image appIcon;
    public String appName;
    public int height;
}
