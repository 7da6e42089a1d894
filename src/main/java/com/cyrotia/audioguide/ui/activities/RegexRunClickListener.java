/*
 * Click handler for WifiActivity's regular-expression tool. In REGEXP mode it compiles the
 * file-name field as a case-insensitive Unicode pattern, runs it over the file-content field and
 * shows the results in the status view. Every other mode only logs the mode.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexRunClickListener implements View.OnClickListener {

    public final WifiActivity activity;

    public RegexRunClickListener(WifiActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        WifiActivity.logDebug("wi_tools: "+this.activity.toolMode);
        if (this.activity.toolMode == WifiActivity.ToolMode.REGEXP) {
            // lists the first group of every match of the pattern in the content
            try {
                String content = activity.fileContentInput.getText().toString();
                Pattern pattern = Pattern.compile(activity.fileNameInput.getText().toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher matcher = pattern.matcher(content);
                String temp = "";
                // Example: the pattern "id=(\d+)" on "id=4 id=7" yields "4\n7\n". A bad pattern,
                // or one without a first group, throws; the exception is logged and the status
                // view keeps its old text.
                while (matcher.find()) {
                    temp += matcher.group(1) +"\n";
                }
                activity.statusView.setText(temp);
            } catch (Exception ex) {
                WifiActivity.logDebug("REX : "+ex.getMessage());
            }
        }
    }
}
