package com.cynotor.tv.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynotor.tv.R;
import com.cynotor.tv.api.StubServerCalls.Call;
import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.request.SignupGoogleRequest;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.cynotor.tv.api.StubServerCalls.call;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen tests that begin on a registered device or a signed-in account, set up through TadoTV as
 * SplashActivity and the sign-up set them.
 */
public abstract class SessionScreenTest extends ScreenTest {

    public static TadoTV api() {
        return TadoTV.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Registers a new device and makes it the session, as SplashActivity does. */
    public static void device() throws InterruptedException {
        final DeviceSaveRequest request = new DeviceSaveRequest();
        request.setId(UUID.randomUUID().toString());
        String token = call((Call<RestResponse<TokenData>>) c -> api().deviceSave(request, c))
                .body.getData().getToken();
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, token);
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN_DEVICE, token);
        TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_DEVICE);
    }

    /** The first-install tickets that SplashActivity asks for once. */
    public static void tickets() throws InterruptedException {
        call((Call<RestResponse<TicketFirstInstallResponse>>) api()::ticketFirstInstall);
    }

    /** A new device, given its first-install tickets, whose user signs up with Google; the profile is loaded and saved. */
    public static void signedIn() throws InterruptedException {
        device();
        tickets();
        final SignupGoogleRequest signup = new SignupGoogleRequest();
        signup.setGoogleId(UUID.randomUUID().toString());
        signup.setFullname("Ana");
        call((Call<RestResponse<TokenData>>) c -> api().signupGoogle(signup, c));
        call((Call<RestResponse<MyProfile>>) c -> api().accountProfile(c));
    }

    /** The intent with which MainActivity opens a series once movieSeriesDetail answered. */
    public static Intent seriesIntent(Class<?> screen, final int id) throws InterruptedException {
        MovieSeriesResponse s = call((Call<RestResponse<MovieSeriesResponse>>) c -> api().movieSeriesDetail(id, 1, c)).body.getData();
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_series", id)
                .putExtra("series_poster", s.getSeriesPoster()).putExtra("latest_episode", s.getLatestEpisode())
                .putExtra("movie_list", s.getMovieList()).putExtra("hasNextPage", s.getMore().equals("Y"));
    }

    /** Taps the view with this id in the list row at this position. */
    public static void tap(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(id).performClick();
    }

    /** Scrolls the list to its end until no more rows arrive, as a user pages it; answers the row count. */
    public static int scrollToEnd(RecyclerView list) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 10 && count != list.getAdapter().getItemCount(); i++) {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            run(1000);
        }
        return count;
    }

    /** Pulls a screen's list down, as a user does: its SwipeRefreshLayout calls its refresh listener. */
    public static void pullToRefresh(Activity screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swiper))).onRefresh();
    }

    /** Runs the looper until a dialog other than a progress dialog shows (at most 20 s), and answers it. */
    public static Dialog dialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && !(d instanceof ProgressDialog)) return d;
            run(100);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Records the positions that an adapter reports removed. */
    public static List<Integer> removals(RecyclerView list) {
        final List<Integer> removed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        return removed;
    }

    /**
     * Starts a list screen whose network is lost once its first page shows; answers its list and
     * puts into removed the positions that its adapter reports removed.
     */
    public static RecyclerView startLosingNetwork(Class<? extends Activity> type, final List<Integer> removed) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).create();
        RecyclerView list = screen.get().findViewById(R.id.rv_movies);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:1/");
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        screen.start().resume().visible();
        return list;
    }

    /** Plays a title to its end as the player reports it (moviePlayer, then moviePlayLastWatch). */
    public static void watch(final int id) throws InterruptedException {
        JsonObject story = call((Call<RestResponse<JsonObject>>) c -> api().moviePlayer(id, false, c)).body.getData();
        MoviePlayLastWatchRequest played = new MoviePlayLastWatchRequest();
        played.setId("0");
        played.setWatchUid(story.getAsJsonObject("info").get("watch_uid").getAsString());
        played.setEndPlot(true);
        final ArrayList<MoviePlayLastWatchRequest> list = new ArrayList<>();
        list.add(played);
        call((Call<RestResponse<String>>) c -> api().moviePlayLastWatch(list, c));
    }
}
