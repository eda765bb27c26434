package androidx.lifecycle.w;

import setget.oleo.R;

/**
 * Resource id copied from the app's R class when this class loads.
 */
public final class a_2 {
   public static final int view_tree_view_model_store_owner;

   static {
      view_tree_view_model_store_owner = R.id.view_tree_view_model_store_owner;
   }
}
