/*
 * Plain data holder of six public string fields, with no behavior.
 */
package unnamed;

public final class TextRecord
{
	public String	summary;
	public String	commentId;
	public String	friendUid;
	public String	thumbUrl;
	public String	friendName;
	public String	createTime;
}
