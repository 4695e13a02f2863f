package unnamed;

//
//  holds a group of view models
//
public final class ItemGroup {
   /**
    * Null until assigned.
    */
   public ViewModel[] entries;
}
