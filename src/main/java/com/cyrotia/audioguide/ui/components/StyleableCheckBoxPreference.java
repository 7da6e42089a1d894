/*
 * A checkbox preference whose bound widget displays the opposite of the stored checked value.
 * After the default binding in onBindView, it looks up the checkbox_view child and overwrites its
 * checked state.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.cyrotia.audioguide.R;

public class StyleableCheckBoxPreference extends CheckBoxPreference
{
  public StyleableCheckBoxPreference( Context paramContext )
  {
    this( paramContext, null );
  }

  public StyleableCheckBoxPreference( Context paramContext, AttributeSet paramAttributeSet )
  {
    super( paramContext, paramAttributeSet );
  }

  @Override
  public final void onBindView( View saveButton )
  {
    super.onBindView( saveButton );

    View widgetfreeViewGroup = saveButton.findViewById( R.id.checkbox_view );

    // the widget shows the inverted checked state
    if( widgetfreeViewGroup != null && widgetfreeViewGroup instanceof Checkable )
    {
      Checkable checkableWidgetView = (Checkable)widgetfreeViewGroup;
      // For example, when the preference is stored as checked (true), the box is drawn unchecked.
      // A child that is missing or not Checkable is left alone.
      checkableWidgetView.setChecked( !isChecked() );
    }
  }
}
