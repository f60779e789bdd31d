/*
 * Opens the notification list from the bell on the main screen and checks the rows the server
 * returns. Time advances in 1 s steps inside the wait until the adapter holds four items. The list
 * is then measured and laid out by hand so its child views exist, and rows are read by position:
 * the first title, the third row's time, and the fourth, the end row with the no-more text. The
 * empty-list message must stay gone.
 */
package com.calveren.paisakamao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calveren.paisakamao.activity.MainActivity;
import com.calveren.paisakamao.activity.NotificationActivity;

import org.junit.Test;

public class NotificationsTest extends AppTestCase {

    @Test
    public void theBellOpensTheServersNotificationsEndingWithNoMore() throws Exception {
        MainActivity main = signIn("rahul", "rahul123");
        click(main, R.id.notificationImg);
        NotificationActivity list = next(NotificationActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Three notifications, a short page, then the "no more" row.
        await(() -> {
            advance(1000);
            return rv.getAdapter().getItemCount() == 4;
        });
        // Without a manual measure and layout no rows are attached, so getChildAt would have
        // nothing to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        TextView first = rv.getChildAt(0).findViewById(R.id.titleTV);
        assertEquals("Welcome to Paisa Kamao", first.getText().toString());
        TextView time = rv.getChildAt(2).findViewById(R.id.timeTv);
        assertEquals("2024-05-03 09:00:00", time.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.noDataTv).getVisibility());
        // The last child is a bare TextView, not a notification row.
        assertEquals(text(R.string.no_more_items), ((TextView) rv.getChildAt(3)).getText().toString());
    }
}
