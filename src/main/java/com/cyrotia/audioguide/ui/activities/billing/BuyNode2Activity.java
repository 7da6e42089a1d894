/*
 * Shows the purchase screen for one node whose id arrives as the "nodeId" intent extra, and
 * finishes at once if the id or the node can't be found. onCreate loads the node-to-product map
 * from preferences. A known product id goes straight to showPurchaseDetails; an unknown one, when
 * online, sets AppData's additional billing flag, shows the progress layout and asks
 * BillingClientWrapperNonSingleton2 to connect. showPurchaseDetails fills the description, the
 * price and a buy button built in code from preference maps keyed by product id, and buy starts
 * the purchase once its checks pass. Every preference read happens under BillingLocks.lock, and
 * onStop clears the billing flag.
 */
package com.cyrotia.audioguide.ui.activities.billing;

import app.prefs.PreferenceStore;

import app.monitor.AppState;

import crashlog.FileLogger;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FinishOnBackCallback;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Класс отображения экрана покупки материала
 *
 */
public class BuyNode2Activity extends AppCompatActivity {
    /**
     * The node being sold; once onCreate gets past its null checks it is non-null, which
     * showPurchaseDetails relies on.
     */
    public Node node;
    public String nodeId;
    /**
     * Maps node id to store product id; onCreate replaces it with the "payNodesInGoogle"
     * preference map, and showPurchaseDetails and buy look up nodeId here.
     */
    public HashMap googleProducts = new HashMap<>();
    /**
     * Set to this in onCreate and used to create views and read resources.
     */
    public BuyNode2Activity context;
    public TextView priceText;
    public TextView errorText;
    public CardView buyCard;
    public RelativeLayout payLayout;
    public ImageView iconView;
    public TextView descriptionText;

    /**
     * Clears the additional billing flag that onCreate sets before connecting, so the flag doesn't
     * stay set after the screen stops.
     */
    @Override
    public final void onStop() {
        super.onStop();
        AppData.getInstance().setAdditionalLockForBilling(false);
    }



    /**
     * Метод вызывается при создании активити класса
     * @param savedInstanceState состояние активити
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle;
        // getExtras can be null; nodeId then stays null and the activity finishes below.
        if ((bundle = intent.getExtras()) != null) {
            nodeId = bundle.getString("nodeId", null);
        }
        if (nodeId == null) {
            finish();
            return;
        }
        // Looks in memory first, then searches the databases with a one-element id list; a
        // database exception is logged and treated as not found.
        node = AppData.getInstance().getNodeById(nodeId);
        if (node == null) {
            try {
                ArrayList nodes = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(nodeId));
                if (!nodes.isEmpty())
                    node = (Node) nodes.get(0);
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("BuyNodeActivity", "Exception!!!", e);
            }
        }
        if (node == null) {
            finish();
            return;
        }
        // The layout is set only after the node is confirmed, so every findViewById below runs
        // against it.
        setContentView(R.layout.activity_buynode2);

        context = this;
        priceText = findViewById(R.id.buy_node_price);
        errorText = findViewById(R.id.buy_node_purchase_error_text);
        buyCard = findViewById(R.id.buy_button);
        payLayout = findViewById(R.id.buy_node_layout_payment);
        descriptionText = findViewById(R.id.buy_node_description);
        iconView = findViewById(R.id.buy_node_icon);

        // All detail views start hidden; showPurchaseDetails decides which ones to show.
        descriptionText.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        buyCard.setVisibility(View.GONE);


        // Added with this activity as its lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed; back(View) also goes through this dispatcher.
        FinishOnBackCallback dispatcher = new FinishOnBackCallback(this, 6);
        getOnBackPressedDispatcher().addCallback(this, dispatcher);


        // Read under the same monitor that showPurchaseDetails and buy hold for their own
        // preference reads.
        synchronized (BillingLocks.lock){
            googleProducts = PreferenceStore.instance.getStringMap("payNodesInGoogle");

        }

        // A stored product id, e.g. nodeId "n1" mapped to "p1", lets the details show without
        // contacting billing first.
        if(googleProducts.get(this.nodeId) != null) {
            showPurchaseDetails();
        } else {
            // проверяем есть ли соединение с интернетом
            if (!AppState.isNetworkAvailable()) {
                // Offline with no known product: the no-network layout replaces the scroll view
                // and nothing else is set up.
                LinearLayout noNetworkLayout = findViewById(R.id.bill_layout_no_network);
                ScrollView mainLayout = findViewById(R.id.buy_node_scroll);
                noNetworkLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                return;
            }
            // The flag is raised before the progress layout appears. If connect throws, the catch
            // lowers the flag, and since googleProducts has no entry for nodeId,
            // showPurchaseDetails shows its no-product message plus the purchase error text.
            try {
                // отображаем процесс покупки
                AppData.getInstance().setAdditionalLockForBilling(true);
                payLayout.setVisibility(View.VISIBLE);
                // Billing that can't be reached ends in the error handling below.
                new BillingClientWrapperNonSingleton2(this, nodeId).connect();

            } catch (Exception e) {
                AppData.getInstance().setAdditionalLockForBilling(false);
                FileLogger.logErrorWithThrowable("BuyNodeActivity", "Exception!!!", e);
                showPurchaseDetails();
                errorText.setText(context.getResources().getString(R.string.error_purchase));
                errorText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides the progress layout, then under BillingLocks.lock reads the description and price
     * maps, which are keyed by product id rather than node id. With no product id it shows a fixed
     * message and hides the icon. Otherwise it shows a description, a prefixed price and a buy
     * button built in code. Any exception is logged, and views already set stay as they are.
     */
    public final void showPurchaseDetails() {
        payLayout.setVisibility(View.GONE);

        synchronized (BillingLocks.lock){
            HashMap descriptionsNodesMap = PreferenceStore.instance.getStringMap("payNodesDescription");
            HashMap pricesNodesMap = PreferenceStore.instance.getStringMap("payNodesPrice");
            String productId = (String)googleProducts.get(this.nodeId);
            if (productId == null){
                String message = "Sorry, you have to pay for content, but Google has no information about this product";

                priceText.setText(message);
                priceText.setVisibility(View.VISIBLE);

                // 14sp by default, 20sp when AGActionBarActivity.layoutSizeMode is 2.
                priceText.setTextSize(14);
                if (AGActionBarActivity.layoutSizeMode == 2)
                    priceText.setTextSize(20);

                if (node.getProductDescription() != null && !node.getProductDescription().trim().isEmpty()) {
                    descriptionText.setText(node.getProductDescription());
                    descriptionText.setVisibility(View.VISIBLE);
                }
                iconView.setVisibility(View.GONE);
                return;
            }
            try {
                // The node's own description wins; the stored per-product description is only a
                // fallback.
                if (node.getProductDescription() != null && !node.getProductDescription().trim().isEmpty()) {
                    descriptionText.setText(node.getProductDescription());
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    if (descriptionsNodesMap.get(productId) != null) {
                        descriptionText.setText((CharSequence)descriptionsNodesMap.get(productId));
                        descriptionText.setVisibility(View.VISIBLE);
                    }
                }

                // отображаем детали покупки
                String price = (String)pricesNodesMap.get(productId);
                // A blank or missing price returns here, so the buy button stays hidden as
                // onCreate left it.
                if (price == null || price.trim().isEmpty())
                    return;

                // E.g. a stored price "$4.99" with the label "Price" becomes "PRICE: $4.99".
                price = getString(R.string.product_price).toUpperCase() + ": " + price;

                priceText.setText(price);
                priceText.setVisibility(View.VISIBLE);

                // Shrinks to 26sp only in layoutSizeMode 0, in portrait, and for labels over 16
                // characters; "PRICE: $4.99" has 12, so it keeps its size.
                if (AGActionBarActivity.layoutSizeMode == 0 &&
                        price.length() > 16 &&
                        getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    priceText.setTextSize(26);

                // переход на покупку
                buyCard.setVisibility(View.VISIBLE);
                buyCard.setRadius(26);
                // Elevation is 0, or 2 on API 33 and above.
                buyCard.setCardElevation(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    buyCard.setCardElevation(2);

                // The ripple foreground, together with focusable and clickable, gives the card
                // press feedback.
                buyCard.setForeground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.card_ripple, getTheme()));
                buyCard.setFocusable(true);
                buyCard.setClickable(true);

                // Height in dp (70, or 110 in layoutSizeMode 2) is converted to pixels by screen
                // density; 70 at density 2.0 gives 140 px.
                int height = 70;
                if (AGActionBarActivity.layoutSizeMode == 2)
                    height = 110;

                LinearLayout cardContent = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * AGActionBarActivity.displayMetrics.density));
                cardContent.setLayoutParams(params);
                cardContent.setOrientation(LinearLayout.VERTICAL);
                cardContent.setGravity(Gravity.CENTER);
                cardContent.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.button_hotel_green, null));
                buyCard.addView(cardContent);

                TextView text = new TextView(context);
                text.setTextColor(getResources().getColor(R.color.colorLightBg, context.getTheme()));

                // The label is 34sp, or 52sp in layoutSizeMode 2.
                int fontSize = 34;
                if (AGActionBarActivity.layoutSizeMode == 2)
                    fontSize = 52;
                text.setTextSize(fontSize);
                text.setTypeface(Typeface.create(
                        Typeface.DEFAULT,
                        Typeface.NORMAL));
                text.setAllCaps(true);
                text.setText(getString(R.string.title_for_button_buy));

                // 12dp horizontal and 3dp vertical padding, truncated to whole pixels; density
                // 2.75 gives 33 and 8 px.
                int paddingH = (int) (12 * AGActionBarActivity.displayMetrics.density);
                int paddingV = (int) (3 * AGActionBarActivity.displayMetrics.density);
                text.setPadding(
                        paddingH, paddingV,
                        paddingH, paddingV);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                text.setLayoutParams(params);
                text.setGravity(Gravity.CENTER);

                cardContent.addView(text);

            } catch (Exception e) {
                // The exception is only logged; views already made visible stay as they are.
                FileLogger.logErrorWithThrowable("BuyNodeActivity", "Exception!!!", e);
            }
        }
    }

    /**
     * Метод вызывается при клике на кнопку "Назад"
     * @param v Родительское View
     */
    public void back(View v) {
        // Goes through the dispatcher, so the callback registered in onCreate handles back.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Метод вызывается при клике на кнопку "Купить"
     *
     * @param v Родительское View
     */
    public void buy(View v) {
        // Checks run in order: a purchase in progress, the node already bought, then no network.
        // Each one stops with a message before the store is contacted.
        if (AppData.getInstance().isBuyingInProcess()) {
            AGActionBarActivity.showToast(getResources().getString(R.string.dialog_message_wait_for_buying));
            return;
        }

        synchronized (BillingLocks.lock){
            // Bought nodes are keyed by node id, unlike the price and description maps, which are
            // keyed by product id.
            HashMap boughtNodes = PreferenceStore.instance.getStringMap("boughtNodesMap");
            if(boughtNodes.get(this.nodeId) != null) {
                AGActionBarActivity.showToast(getString(R.string.noNode_alreadyBoughtLong));
                return;
            }
        }

        // проверяем есть ли соединение с интернетом
        if (!AppState.isNetworkAvailable()) {
            // A centered long toast, unlike the other messages here, which go through
            // AGActionBarActivity.showToast.
            Toast toast = Toast.makeText(this, R.string.bill_toast_for_no_connection,  Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // The product id passed is googleProducts' entry for nodeId, or null when none is stored.
        try {
            // The purchase comes back through the wrapper; a store that can't be reached throws.
            new BillingClientWrapperNonSingleton2(this, nodeId).purchase((String) googleProducts.get(nodeId));
        } catch (Exception e) {
            // Any exception is logged and shown as the generic purchase error toast.
            FileLogger.logErrorWithThrowable("BillingClientWrapperNonSingleton", "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.error_purchase));
        }
    }

    public void noAction(View view){

    }

}
