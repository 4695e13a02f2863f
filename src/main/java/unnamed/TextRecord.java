package unnamed;

/**
 * Plain holder for one entry's strings. It has no behaviour.
 */
public final class TextRecord
{
	public String	iconPath;
	public String	name;
	public String	alias;
	public String	hint;
	public String	path;
	public String	extra;
}
