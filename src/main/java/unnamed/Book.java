package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain holder. chapters and tags start empty, and cover starts null.
 */
public final class Book {
  public String name;
  
  public String author;
  
  public String genre;
  
  public Vector chapters = new Vector();
  
  public Vector tags = new Vector();
  
  public Image cover;
}
