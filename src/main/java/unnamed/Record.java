/*
 * Plain holder for a type code, content type, params, summary, byte data and link.
 */
package unnamed;

public final class Record {
  public int type;
  
  public String contentType;
  
  public String params;
  
  public String summary;
  
  public byte[] data;
  
  public String link;
}
