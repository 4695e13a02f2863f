package unnamed;

import java.util.Vector;

/**
 * items starts as an empty Vector; members and header start null.
 */
public final class SectionData
{
    public Vector items = new Vector();
    public String[] members;
    public FaceTextPanel header;

    public SectionData()
    {
        new Vector();
        new Vector();
    }
}
