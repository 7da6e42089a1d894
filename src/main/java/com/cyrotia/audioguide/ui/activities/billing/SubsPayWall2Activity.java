/*
 * Shows the subscription paywall screen under the subscribe toolbar title. onCreate checks the
 * network first: when offline it swaps the scroll view for the no-network layout and stops. When
 * online it resets the pending requests and the offers list, then hides the payment content and
 * shows the message "Partner Id not defined"; every online path ends there. onStop clears
 * AppData's additional billing flag.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import app.monitor.AppState;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.HashMap;

public class SubsPayWall2Activity extends AGActionBarActivity {
    public static final int DEFAULT_FLAG = 0;
    public LinearLayout offersLayout;
    public RelativeLayout contentLayout;
    final private HashMap<Integer, String> textsHM = new HashMap<>();
    final private HashMap<Integer, String> titlesHM = new HashMap<>();
    public TextView messageText;
    /**
     * A raw map, emptied at the start of each online onCreate.
     */
    public final HashMap pendingRequests = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs_pay_wall2);
        ScrollView mainLayout = findViewById(R.id.buy_node_scroll);
        offersLayout = findViewById(R.id.subscribe_options);
        LinearLayout noNetworkLayout = findViewById(R.id.bill_layout_no_network);
        contentLayout = findViewById(R.id.buy_node_layout_payment);
        messageText = findViewById(R.id.subscribe_text_on_screen);
        TextView footerText = findViewById(R.id.subscribe_footer_text);
        updateToolbarTitle(getResources().getString(R.string.title_activity_subscribe));
        // проверяем есть ли соединение с интернетом
        if (!AppState.isNetworkAvailable()) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            return;
        }
        noNetworkLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // Resets the pending requests and removes every offer view before the message is shown.
        pendingRequests.clear();
        messageText.setVisibility(View.GONE);
        offersLayout.removeAllViews();
        offersLayout.removeAllViewsInLayout();


        // The payment content made visible just above is hidden again, leaving only the message on
        // screen.
        contentLayout.setVisibility(View.GONE);
        messageText.setText("Partner Id not defined");
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * As in BuyNode2Activity.onStop, the additional billing flag is cleared when the screen stops.
     */
    @Override
    public final void onStop() {
        super.onStop();
        AppData.getInstance().setAdditionalLockForBilling(false);
    }

    public void noAction(View view){

    }

}
