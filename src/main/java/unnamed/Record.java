package unnamed;

/**
 * Plain field holder. type is an int that nothing here validates.
 */
public final class Record {
  public int type;
  
  public String title;
  
  public String subtitle;
  
  public String summary;
  
  public byte[] data;
  
  public String link;
}
