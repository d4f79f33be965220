/*
 * View binding for the include_result_open_account_bottom layout. It holds typed references to the
 * root ConstraintLayout, two guidelines, four permission text views, one plain view and three text
 * views. inflate creates the layout and passes it to bind. bind looks up each child by id in a
 * fixed order and builds the binding only if every lookup succeeds. If any child is not found,
 * bind throws a NullPointerException naming the first id it could not find. So a layout edit that
 * drops or renames one of these ids fails at bind time, not later as a null field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import cn.com.torrovo.R;
import cn.com.torrovo.common.view.OpenAccountPermissionText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OpenAccountBottomBinding implements ViewBinding {
   /**
    * The root is the view handed to bind, cast to ConstraintLayout; it is not looked up by id.
    */
   public final ConstraintLayout rootView;
   public final Guideline guidelineV22;
   public final Guideline guidelineV78;
   public final OpenAccountPermissionText permissionDeposit;
   public final OpenAccountPermissionText permissionTrade;
   public final OpenAccountPermissionText permissionTradingAccount;
   public final View permissionView;
   public final OpenAccountPermissionText permissionWithdrawal;
   public final TextView tvPermission;
   public final TextView tvPermissionContent;
   public final TextView tvPermissionTitle;

   public OpenAccountBottomBinding(ConstraintLayout rootView, Guideline guidelineV22, Guideline guidelineV78, OpenAccountPermissionText permissionDeposit, OpenAccountPermissionText permissionTrade, OpenAccountPermissionText permissionTradingAccount, View permissionView, OpenAccountPermissionText permissionWithdrawal, TextView tvPermission, TextView tvPermissionContent, TextView tvPermissionTitle) {
      this.rootView = rootView;
      this.guidelineV22 = guidelineV22;
      this.guidelineV78 = guidelineV78;
      this.permissionDeposit = permissionDeposit;
      this.permissionTrade = permissionTrade;
      this.permissionTradingAccount = permissionTradingAccount;
      this.permissionView = permissionView;
      this.permissionWithdrawal = permissionWithdrawal;
      this.tvPermission = tvPermission;
      this.tvPermissionContent = tvPermissionContent;
      this.tvPermissionTitle = tvPermissionTitle;
   }

   @NonNull
   public static OpenAccountBottomBinding bind(@NonNull View view) {
      // id is reassigned before each lookup, so when a null check fails it still holds the id of
      // the view that was not found; the throw after the nested checks reads it.
      int id = R.id.guideline_v22;
      Guideline guidelineV22 = (Guideline)ViewBindings.findChildViewById(view, id);
      if (guidelineV22 != null) {
         id = R.id.guideline_v78;
         Guideline guidelineV78 = (Guideline)ViewBindings.findChildViewById(view, id);
         if (guidelineV78 != null) {
            id = R.id.permissionDeposit;
            OpenAccountPermissionText permissionDeposit = (OpenAccountPermissionText)ViewBindings.findChildViewById(view, id);
            if (permissionDeposit != null) {
               id = R.id.permissionTrade;
               OpenAccountPermissionText permissionTrade = (OpenAccountPermissionText)ViewBindings.findChildViewById(view, id);
               if (permissionTrade != null) {
                  id = R.id.permissionTradingAccount;
                  OpenAccountPermissionText permissionTradingAccount = (OpenAccountPermissionText)ViewBindings.findChildViewById(view, id);
                  if (permissionTradingAccount != null) {
                     id = R.id.permissionView;
                     // This is the only lookup with no cast, so a view of any type with this id is
                     // accepted. The other lookups cast to their field types and throw
                     // ClassCastException if a view of another type is found.
                     View permissionView = ViewBindings.findChildViewById(view, id);
                     if (permissionView != null) {
                        id = R.id.permissionWithdrawal;
                        OpenAccountPermissionText permissionWithdrawal = (OpenAccountPermissionText)ViewBindings.findChildViewById(view, id);
                        if (permissionWithdrawal != null) {
                           id = R.id.tvPermission;
                           TextView tvPermission = (TextView)ViewBindings.findChildViewById(view, id);
                           if (tvPermission != null) {
                              id = R.id.tvPermissionContent;
                              TextView tvPermissionContent = (TextView)ViewBindings.findChildViewById(view, id);
                              if (tvPermissionContent != null) {
                                 id = R.id.tvPermissionTitle;
                                 TextView tvPermissionTitle = (TextView)ViewBindings.findChildViewById(view, id);
                                 if (tvPermissionTitle != null) {
                                    // Reached only when all ten lookups found their views; the
                                    // cast of view throws ClassCastException if the layout root is
                                    // not a ConstraintLayout.
                                    return new OpenAccountBottomBinding((ConstraintLayout)view, guidelineV22, guidelineV78, permissionDeposit, permissionTrade, permissionTradingAccount, permissionView, permissionWithdrawal, tvPermission, tvPermissionContent, tvPermissionTitle);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // getResourceName returns the full package:type/entry form, ending in something like
      // id/tvPermissionTitle.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @NonNull
   public static OpenAccountBottomBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent, the root's layout_ attributes get no parent LayoutParams and the view
      // is left unattached.
      return inflate(inflater, null, false);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static OpenAccountBottomBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToRoot false and adds the view afterwards only when asked. parent
      // still supplies the LayoutParams. attachToParent set to true needs a non-null parent for
      // addView.
      View view = inflater.inflate(R.layout.include_result_open_account_bottom, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }
}
