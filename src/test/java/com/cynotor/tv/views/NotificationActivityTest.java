package com.cynotor.tv.views;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.views.activities.NotificationActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.junit.Assert.assertEquals;

public class NotificationActivityTest extends SessionScreenTest {

    /** J24: every page of notifications; a tap marks it read on the server and opens its trailer. */
    @Test
    public void notificationsPageAndOpenATrailerMarkedRead() throws Exception {
        device();
        NotificationActivity screen = start(NotificationActivity.class, new Intent());
        run(1000);
        RecyclerView list = screen.findViewById(R.id.rv_movies);
        assertEquals(4, scrollToEnd(list));

        tap(list, 0, R.id.view_ripple);
        Intent trailer = next(screen);
        assertEquals(1, ((Movie) trailer.getParcelableExtra("movie")).getId());
        Notification first = call((Call<RestResponse<ArrayList<Notification>>>) c -> api().activity(1, c)).body.getData().get(0);
        assertEquals(0, first.getIsNew());
    }

    /** A page that fails takes out its loading row (the last), not the row before it. */
    @Test
    public void failedPageRemovesItsLoadingRow() throws Exception {
        device();
        List<Integer> removed = new ArrayList<>();
        RecyclerView list = startLosingNetwork(NotificationActivity.class, removed);
        run(1000);
        assertEquals(3, scrollToEnd(list));
        assertEquals(3, (int) removed.get(0));
    }
}
