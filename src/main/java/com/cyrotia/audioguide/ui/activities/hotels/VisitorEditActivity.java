/*
 * Edits a visitor's name, surname and phone. onCreate reads the title, node id and visitor id from
 * the intent extras, fills the fields from the stored visitor that FootprintHelper returns, and
 * hands the submit card and the phone field's editor action to external listeners. validateAndSave
 * marks every empty field with an error. Only when none is empty does it load or create the
 * Visitor, copy the field text into it, pass it to FootprintHelper.updateVisitor and return true.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.DisplayMetrics;

import androidx.cardview.widget.CardView;

import app.adapters.ClickRouter;
import app.listeners.EditorActionListener;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.Visitor;

public class VisitorEditActivity extends AGActionBarActivity implements com.cyrotia.audioguide.ui.activities.IconProvider {
   public String activityTitle;
   public Visitor visitor;
   public CardView submitCard;
   public TextInputEditText nameInput;
   public TextInputEditText surnameInput;
   public TextInputEditText phoneInput;
   /**
    * Stays null when the intent has no visitorId extra, and is passed as it is to
    * FootprintHelper.getVisitor.
    */
   public String visitorId;

   public VisitorEditActivity() {
      this.activityTitle = null;
      this.visitorId = null;
   }

   @Override
   public final Drawable getIcon() {
      // The logout icon is offered only when loggedOut is set; an OutOfMemoryError while loading
      // it gives null, the same as having no icon.
      if (this.loggedOut) {
         try {
            return this.getResources().getDrawable(R.drawable.logout);
         } catch (OutOfMemoryError e) {
            return null;
         }
      } else {
         return null;
      }
   }

   @Override
   public final void onBackPressed() {
      super.onBackPressed();
      // The transition is set after super.onBackPressed so it applies to this activity's closing
      // animation.
      this.overridePendingTransition(R.anim.prev_back, R.anim.exit_to_right);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.wasLoaded = false;
      this.setContentView(R.layout.activity_visitor_edit);
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      // Stored in a static field of the base class, so these metrics become visible to every
      // AGActionBarActivity.
      AGActionBarActivity.displayMetrics = metrics;
      Bundle extras = this.getIntent().getExtras();
      if (extras != null) {
         this.activityTitle = extras.getString("activityTitle");
         this.lastNodeId = extras.getString("nodeId");
         this.visitorId = extras.getString("visitorId");
      }

      this.nameInput = this.findViewById(R.id.input_name);
      this.surnameInput = this.findViewById(R.id.input_surname);
      this.phoneInput = this.findViewById(R.id.input_phone);
      // Formats the phone number while it is typed, so the saved text can include the separators
      // the watcher inserts.
      this.phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
      this.submitCard = this.findViewById(R.id.guideContentMenuSubmit);
      String title = this.activityTitle;
      String toolbarTitle;
      // When no title extra is passed, the default visitor-edit title string is used.
      if (title == null) {
         toolbarTitle = this.getResources().getString(R.string.VISITOR_EDIT_ACTIVITY_TITLE);
      } else {
         toolbarTitle = title;
      }

      this.updateToolbarTitle(toolbarTitle);
      this.visitor = FootprintHelper.getVisitor(this.visitorId);
      // Fields stay empty when no stored visitor is found, so the form then creates a new visitor
      // on save.
      if (this.visitor != null) {
         this.nameInput.setText(this.visitor.getName());
         this.surnameInput.setText(this.visitor.getSurname());
         this.phoneInput.setText(this.visitor.getPhone());
      }

      this.submitCard.setOnClickListener(new ClickRouter(this, 27));
      this.phoneInput.setOnEditorActionListener(new EditorActionListener(this, 5));
   }

   /**
    * Fields are checked phone, surname, then name, and each empty one requests focus, so the last
    * empty field checked keeps it; with phone and name empty, the name field ends up focused.
    */
   public static boolean validateAndSave(VisitorEditActivity activity) {
      boolean hasError = false;

      if (activity.phoneInput.getText().toString().isEmpty()) {
         activity.phoneInput.setError(activity.getString(R.string.ERROR_PHONE_INCORRECT));
         activity.phoneInput.requestFocusFromTouch();
         hasError = true;
      }

      if (activity.surnameInput.getText().toString().isEmpty()) {
         activity.surnameInput.setError(activity.getString(R.string.ERROR_SURNAME_INCORRECT));
         activity.surnameInput.requestFocusFromTouch();
         hasError = true;
      }

      if (activity.nameInput.getText().toString().isEmpty()) {
         activity.nameInput.setError(activity.getString(R.string.ERROR_NAME_INCORRECT));
         activity.nameInput.requestFocusFromTouch();
         hasError = true;
      }

      // Any empty field stops here with one toast, and nothing is read or written.
      if (hasError) {
         AGActionBarActivity.showToast(activity.getString(R.string.VISITOR_FORM_ERROR));
         return false;
      }

      // The visitor is fetched again by id rather than reusing the one from onCreate, and a new
      // Visitor is made when none is stored, so updateVisitor receives either one.
      activity.visitor = FootprintHelper.getVisitor(activity.visitorId);
      if (activity.visitor == null) {
         activity.visitor = new Visitor();
      }

      // Only emptiness is checked, so values are saved exactly as typed.
      activity.visitor.setName(activity.nameInput.getText().toString());
      activity.visitor.setSurname(activity.surnameInput.getText().toString());
      activity.visitor.setPhone(activity.phoneInput.getText().toString());
      FootprintHelper.updateVisitor(activity.visitor);
      return true;
   }
}
