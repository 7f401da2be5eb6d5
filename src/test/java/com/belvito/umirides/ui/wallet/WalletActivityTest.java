package com.belvito.umirides.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.JobTestBase;
import com.belvito.umirides.R;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks the wallet screens against transactions seeded through the backend's wallet control call.
 * WalletActivity shows the balance, and both it and WalletHistory list rows newest first. Each row
 * has the transaction name, the amount without its sign (negative amounts in the
 * wallet_negative_amount colour, others black) and the date reformatted by shownDate.
 * WalletHistory also shows an empty image when there are no transactions and ends its shimmer when
 * the request fails.
 */
public class WalletActivityTest extends JobTestBase {

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.walletHistoryListView);
        // A RecyclerView creates row holders only after measure and layout: 480 px wide exactly
        // and up to 800 px tall. A position that does not fit in that height has no holder, and
        // itemView then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The history list's row count; -1 before its adapter is set. */
    public static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.walletHistoryListView);
        // -1 keeps "not loaded yet" apart from a loaded, empty list, which gives 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** What the backend holds as the transaction's time, as the rows show it. */
    private static String shownDate(JsonArray wallet, int index) throws Exception {
        String created = wallet.get(index).getAsJsonObject().get("CreatedDate").getAsString();
        // Parses the backend's yyyy-MM-dd'T'HH:mm:ss.SSS text and prints it as dd-MM-yyyy HH:mm.
        // Both formats use the default time zone, so the hour stays as stored.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
                .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(created));
    }

    /** A top-up of 150, then a ride of 40 paid from the wallet. */
    private static JsonArray kariWallet() {
        control("wallet?customerId=1&amount=150&name=Top-up");
        // The second call's response holds the whole wallet, so the returned array has both
        // entries. The balance is 150 - 40 = 110.
        return control("wallet?customerId=1&amount=-40&name=Ride%201001").getAsJsonObject().getAsJsonArray("wallet");
    }

    @Test
    public void showsTheBalanceAndTheHistory() throws Exception {
        signInInOslo("+4791234567");
        JsonArray wallet = kariWallet();
        WalletActivity screen = Robolectric.buildActivity(WalletActivity.class).setup().get();

        // The balance reads "NOK 110.0", while rows read "NOK. ", with a dot.
        waitUntil("the balance", () -> text(screen, R.id.walletAmount).equals("NOK 110.0"));
        // The balance is also stored in prefs as the string "110.0".
        assertEquals("110.0", PrefsUtil.getWalletValue(screen));
        waitUntil("the history", () -> rows(screen) == 2);
        // The newest transaction comes first, so the ride is row 0 and the top-up is row 1.
        View ride = row(screen, 0), topUp = row(screen, 1);
        assertEquals("Ride 1001", text(ride, R.id.historyStatus));
        // The ride's -40 is shown as 40.0: the sign shows only through the text colour checked
        // next.
        assertEquals("NOK. 40.0", text(ride, R.id.historyPositiveAmount));
        assertEquals(ContextCompat.getColor(screen, R.color.wallet_negative_amount), ((TextView) ride.findViewById(R.id.historyPositiveAmount)).getCurrentTextColor());
        assertEquals(shownDate(wallet, 0), text(ride, R.id.historyDate));
        assertEquals("Top-up", text(topUp, R.id.historyStatus));
        assertEquals("NOK. 150.0", text(topUp, R.id.historyPositiveAmount));
        assertEquals(ContextCompat.getColor(screen, android.R.color.black), ((TextView) topUp.findViewById(R.id.historyPositiveAmount)).getCurrentTextColor());
        assertEquals(shownDate(wallet, 1), text(topUp, R.id.historyDate));
    }

    @Test
    public void theHistoryScreenListsTransactionsOrShowsItsEmptyImage() throws Exception {
        signInInOslo("+4791234567");
        JsonArray wallet = kariWallet();
        WalletHistory history = Robolectric.buildActivity(WalletHistory.class).setup().get();
        waitUntil("the history", () -> rows(history) == 2);
        // With rows present, the empty image is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.walletHistoryEmpty).getVisibility());
        assertEquals("Ride 1001", text(row(history, 0), R.id.historyStatus));
        assertEquals(shownDate(wallet, 1), text(row(history, 1), R.id.historyDate));

        // The second number has no wallet transactions seeded, so its history is empty.
        signInInOslo("+4798765432");
        WalletHistory empty = Robolectric.buildActivity(WalletHistory.class).setup().get();
        waitUntil("the empty image", () -> empty.findViewById(R.id.walletHistoryEmpty).getVisibility() == View.VISIBLE);
        // The empty case hides the list itself as well as showing the image.
        assertEquals(View.GONE, empty.findViewById(R.id.walletHistoryListView).getVisibility());

        // A failed request ends the loading shimmer.
        control("fail?path=CustomerWalletHistory");
        WalletHistory failed = Robolectric.buildActivity(WalletHistory.class).setup().get();
        waitUntil("the shimmer to end", () -> failed.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
    }
}
