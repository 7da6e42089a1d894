package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide.data.AppData;

public final class FocusClearListener implements View.OnFocusChangeListener {
    public final int action;
    public final KeyEvent.Callback target;

    // On gaining focus, action 0 clears an EditText showing the placeholder "NAME";
    // any other action clears the services search box if the search is to be cleared
    // or it shows "NAME".
    public FocusClearListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(action){
            case 0: {
                // Only gaining focus clears; losing focus leaves the text as it is.
                if(hasFocus) {
                    // Action 0 needs target to be an EditText, the default a
                    // HotelInfoServicesActivity; a mismatch throws ClassCastException.
                    EditText view = (EditText) this.target;
                    // The match is exact and case-sensitive, so text such as "name" is kept.
                    if(view.getText().toString().equals("NAME")){
                        view.setText("");
                    }
                }

                break;
            }
            default:{
                if(hasFocus) {
                    if(AppData.getInstance().isClearSearch() || ((HotelInfoServicesActivity)this.target).searchBox.getText().toString().equals("NAME")){
                        ((HotelInfoServicesActivity)this.target).searchBox.setText("");
                    }
                }
            }
        }
    }
}
