/*
 * Lets the user type an address and opens it in the ".WebActivity2" node with the toolbar hidden
 * and zoom disabled.
 */
package com.cyrotia.audioguide.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrotia.audioguide2.R;

import java.util.HashMap;

public class GoToUrlActivity extends AGActionBarActivity {
    public EditText urlInput;
    /**
     * The typed text is used as both the page address and the page title; "hideToolbar" and
     * "key_hide_toolbar" are both set, one as a string and one as a boolean.
     */
    public void goToUrl(View view){
        HashMap<String, Object> intentParams = new HashMap<>();
        if(urlInput != null){
            if(urlInput.getText() != null)
                intentParams.put("key_url",urlInput.getText().toString());
        }
        intentParams.put("title", urlInput.getText().toString());
        intentParams.put("hideToolbar", "true");
        intentParams.put("key_no_zoom", true);
        intentParams.put("key_hide_toolbar", true);
        openActivityNode(".WebActivity2", intentParams);
        // Runs right after the launch so the override applies to that transition.
        overridePendingTransition(0, R.anim.slide_down_in);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_to_url);
        urlInput = findViewById(R.id.url_input);
    }
}
