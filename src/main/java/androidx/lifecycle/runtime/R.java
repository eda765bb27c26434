package androidx.lifecycle.runtime;

/**
 * Resource id copied from the app's R class when this class loads.
 */
public final class R {
   public static final class id {
      public static final int view_tree_lifecycle_owner;

      static {
         view_tree_lifecycle_owner = setget.oleo.R.id.view_tree_lifecycle_owner;
      }
   }
}
