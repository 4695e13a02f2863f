package unnamed;

import java.util.Vector;

/**
 * entries starts as an empty Vector; labels and header start null.
 */
public final class SectionData
{
    public Vector entries = new Vector();
    public String[] labels;
    public FaceTextPanel header;

    public SectionData()
    {
        new Vector();
        new Vector();
    }
}
