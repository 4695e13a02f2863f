package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Plain holder. animals and products start empty, and avatar starts null.
 */
public final class Book {
  public String name;
  
  public String ownerUid;
  
  public String logoUrl;
  
  public Vector animals = new Vector();
  
  public Vector products = new Vector();
  
  public Image avatar;
}
