/*
 * Turns app requests into asynchronous REST calls through a single shared instance. Each method
 * gets a RestConnect from RestService, builds the call, and hands it to enqueue, so results arrive
 * later through the caller's Callback and the method itself returns nothing. Request objects are
 * serialized to JSON bodies, and nearly every call reads the session TOKEN from TadoTVSession at
 * the moment it is made. The sign-in and sign-up methods wrap the caller's Callback so they can
 * store the returned token first, and the profile methods wrap it to save the profile to
 * TadoTVLocalData first. getInstance must run before any other method, because it is the only
 * place that sets the DEVICE session value.
 */
package com.cynotor.tv.api;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.api.rest.Callback;
import com.cynotor.tv.api.rest.RestConnect;
import com.cynotor.tv.api.rest.RestService;
import com.cynotor.tv.api.rest.request.ActivityReadRequest;
import com.cynotor.tv.api.rest.request.BannerTrackRequest;
import com.cynotor.tv.api.rest.request.DeviceSaveRequest;
import com.cynotor.tv.api.rest.request.DeviceStoreToken;
import com.cynotor.tv.api.rest.request.MoviePlayLastWatchRequest;
import com.cynotor.tv.api.rest.request.MovieRateRequest;
import com.cynotor.tv.api.rest.request.SetSubtitleRequest;
import com.cynotor.tv.api.rest.request.SetTrailerRequest;
import com.cynotor.tv.api.rest.request.SetVideoQualityRequest;
import com.cynotor.tv.api.rest.request.SigninRequest;
import com.cynotor.tv.api.rest.request.SignupFacebookRequest;
import com.cynotor.tv.api.rest.request.SignupGoogleRequest;
import com.cynotor.tv.api.rest.request.SignupPhoneRequest;
import com.cynotor.tv.api.rest.request.UpdateProfileRequest;
import com.cynotor.tv.api.rest.response.MovieEpisodeResponse;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.MovieTimelineResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.api.rest.response.TokenData;
import com.cynotor.tv.api.session.TadoTVSession;
import com.cynotor.tv.utils.AeSimpleSHA1;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Holds no token or profile state of its own: tokens and the device id live in TadoTVSession, and
 * the cached profile lives in TadoTVLocalData.
 */
public class TadoTV {

    private static String TAG = "TadoTV Connection";
    /**
     * Created lazily by getInstance and never replaced, so the first Context passed in is kept for
     * the life of the process.
     */
    private static TadoTV instance;
    /**
     * Used to reach the content resolver for the device id and to obtain RestService; no other
     * method reads it.
     */
    private Context context;

    private TadoTV(Context context) {
        this.context = context;
    }

    /**
     * The method is synchronized, so two threads calling it at once still build only one instance.
     * Calls after the first ignore their context argument and return the existing object
     * unchanged.
     */
    public static synchronized TadoTV getInstance(Context context) {
        if (instance == null) {
            instance = new TadoTV(context);
            // Runs only when the instance is first created, so DEVICE is set once from ANDROID_ID
            // and is not refreshed by later calls.
            TadoTVSession.setSession(TadoTVSession.SessionName.DEVICE, Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        return instance;
    }

    /**
     * true selects RestService's getConnectionsWithRetry connection and false selects
     * getConnections. The choice is made per method below and does not depend on the HTTP verb of
     * the endpoint; movie and movieFeatured, for example, pass false.
     */
    private RestConnect getRestConnect(boolean isGet) {
        return isGet ? RestService.getInstance(context).getConnectionsWithRetry() : RestService.getInstance(context).getConnections();
    }

    /**
     * Home Movie
     */

    public void homeMovie(Callback<RestResponse<JsonObject>> callback) {
        // Along with deviceSave, one of only two calls that send no session token.
        Call<RestResponse<JsonObject>> call = getRestConnect(true).homeMovie();
        call.enqueue(callback);
    }

    /**
     * Device Save
     *
     * @param request body request
     */

    public void deviceSave(DeviceSaveRequest request, final Callback<RestResponse<TokenData>> callback) {
        // No token is sent and the returned TokenData is handed to the callback without being
        // stored, so any saving of the token falls to the caller, unlike signin and the signup
        // methods.
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        // OkHttp encodes the string as UTF-8 because the media type names no charset.
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<TokenData>> call = connect.deviceSave(param);
        call.enqueue(callback);
    }

    /**
     * Module Device Token
     *
     * @param request body request
     */

    public void deviceStoreToken(DeviceStoreToken request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        // The token is read at call time, so a token stored by an earlier signin or signup is the
        // one sent here.
        Call<RestResponse<String>> call = connect.deviceStoreToken(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * @param request body request
     */

    public void signin(SigninRequest request, final Callback<RestResponse<TokenData>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<TokenData>> call = connect.signin(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        // The anonymous Callback runs first so the session is updated before the caller's
        // onSuccess runs, and any request that onSuccess starts already carries the new token.
        call.enqueue(new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> entity) {
                // The new token and login type are stored only when accountExist is exactly 1. For
                // any other value, such as 0, the session keeps its previous TOKEN.
                if (entity.getData().getAccountExist() == 1) {
                    TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, entity.getData().getToken());
                    TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
                }
                // The caller is called in both branches, so it must check accountExist itself to
                // tell whether a login took place.
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                // Failures pass straight through and leave the session untouched.
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Signup Facebook
     *
     * @param request body request
     */

    public void signupFb(SignupFacebookRequest request, final Callback<RestResponse<TokenData>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<TokenData>> call = connect.signupFb(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> entity) {
                // Unlike signin, the token is stored without any accountExist check, and the login
                // type is set to TYPE_TOKEN_LOGIN before the caller's callback runs.
                TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, entity.getData().getToken());
                TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Signup Google
     *
     * @param request body request
     */

    public void signupGoogle(SignupGoogleRequest request, final Callback<RestResponse<TokenData>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<TokenData>> call = connect.signupGoogle(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> entity) {
                // Stores the token and login type without a check, exactly as signupFb does.
                TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, entity.getData().getToken());
                TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Signup Phone
     *
     * @param request body request
     */

    public void signupPhone(SignupPhoneRequest request, final Callback<RestResponse<TokenData>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<TokenData>> call = connect.signupPhone(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(new Callback<RestResponse<TokenData>>() {
            @Override
            public void onSuccess(int code, RestResponse<TokenData> entity) {
                // Stores the token and login type without a check, exactly as signupFb does.
                TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, entity.getData().getToken());
                TadoTVSession.setSession(TadoTVSession.SessionName.TYPE_TOKEN, TadoTVSession.TYPE_TOKEN_LOGIN);
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Account Profile
     */

    public void accountProfile(final Callback<RestResponse<MyProfile>> callback) {
        Call<RestResponse<MyProfile>> call = getRestConnect(true).accountProfile(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(new Callback<RestResponse<MyProfile>>() {
            @Override
            public void onSuccess(int code, RestResponse<MyProfile> entity) {
                // The profile is saved locally before the caller is notified, so a getLoginData
                // call made inside onSuccess already returns this profile.
                TadoTVLocalData.saveLoginData(entity.getData());
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Account Update Profile
     *
     * @param request body request
     */

    public void accountUpdate(UpdateProfileRequest request, final Callback<RestResponse<MyProfile>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<MyProfile>> call = connect.accountUpdate(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(new Callback<RestResponse<MyProfile>>() {
            @Override
            public void onSuccess(int code, RestResponse<MyProfile> entity) {
                // The profile the server returns after the update replaces the local copy, again
                // before the caller is notified.
                TadoTVLocalData.saveLoginData(entity.getData());
                callback.onSuccess(code, entity);
            }

            @Override
            public void onFailed(int code, String error) {
                callback.onFailed(code, error);
            }
        });
    }

    /**
     * Account Signout
     */

    public void signout(Callback<RestResponse<String>> callback) {
        // Only the server call is made here; the TOKEN in TadoTVSession and the cached profile in
        // TadoTVLocalData are left as they are.
        Call<RestResponse<String>> call = getRestConnect(true).signout(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(callback);
    }

    /**
     * Movie
     */

    public void movie(int page, Callback<RestResponse<ArrayList<Movie>>> callback) {
        // The page number is passed through unchanged; this list call uses the connection without
        // retry.
        Call<RestResponse<ArrayList<Movie>>> call = getRestConnect(false).movie(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    public void movieFeatured(int page, Callback<RestResponse<ArrayList<Movie>>> callback) {
        Call<RestResponse<ArrayList<Movie>>> call = getRestConnect(false).movieFeatured(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    public void movieAllContent(int page, final Callback<RestResponse<ArrayList<Movie>>> callback) {
        Call<RestResponse<ArrayList<Movie>>> call = getRestConnect(false).movieAllContent(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    public void movieComingSoon(int page, final Callback<RestResponse<ArrayList<Movie>>> callback) {
        Call<RestResponse<ArrayList<Movie>>> call = getRestConnect(false).movieComingSoon(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    /**
     * Builds a signature from the session token and the movie id. When isMyReel is true the id is
     * appended twice, otherwise once, and the request carries the token, the signature and the id.
     */
    public void moviePlayer(int movieId, boolean isMyReel, final Callback<RestResponse<JsonObject>> callback) {
        RestConnect connect = getRestConnect(true);
        String signature = "";
        if (isMyReel) {
            try {
                // Java concatenates left to right as strings, so token "abc" with movieId 42
                // hashes "abc4242" here, not "abc84".
                signature = AeSimpleSHA1.SHA1(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN) + movieId + movieId);
            } catch (NoSuchAlgorithmException e) {
                // If hashing throws, the trace is printed and the request is still sent, using the
                // signature's initial value.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With the same example values, the input here is "abc42".
                signature = AeSimpleSHA1.SHA1(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN) + movieId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The token is read from the session again here, so the hash and the header both use
        // whatever value the session holds when the method runs.
        Call<RestResponse<JsonObject>> call = connect.moviePlayer(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), signature, movieId);
        call.enqueue(callback);
    }

    public void movieWatched(int page, final Callback<RestResponse<ArrayList<Movie>>> callback) {
        Call<RestResponse<ArrayList<Movie>>> call = getRestConnect(true).movieWatched(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    /**
     * The list is sent as a single JSON array with one object per entry. A list read back with
     * TadoTVLocalData.getPlayLastwatched fits this parameter type directly.
     */
    public void moviePlayLastWatch(ArrayList<MoviePlayLastWatchRequest> request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.moviePlayLastWatch(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    public void movieRate(MovieRateRequest request, final Callback<RestResponse<MovieRateResponse>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<MovieRateResponse>> call = connect.movieRate(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Both movieId and page are passed through unchanged.
     */
    public void movieEpisode(int movieId, int page, Callback<RestResponse<MovieEpisodeResponse>> callback) {
        Call<RestResponse<MovieEpisodeResponse>> call = getRestConnect(false).movieEpisode(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), movieId, page);
        call.enqueue(callback);
    }

    public void movieTutorial(final Callback<RestResponse<JsonObject>> callback) {
        Call<RestResponse<JsonObject>> call = getRestConnect(true).movieTutorial(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(callback);
    }

    /**
     * Takes no paging argument and uses the connection with retry.
     */
    public void movieTimeline(Callback<RestResponse<MovieTimelineResponse>> callback) {
        Call<RestResponse<MovieTimelineResponse>> call = getRestConnect(true).movieTimeline(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(callback);
    }

    public void movieDetail(int movieId, final Callback<RestResponse<Movie>> callback) {
        Call<RestResponse<Movie>> call = getRestConnect(false).movieDetail(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), movieId);
        call.enqueue(callback);
    }

    /**
     * Same path as movieEpisode, with the result parsed as MovieSeriesResponse.
     */
    public void movieSeriesDetail(int movieId, int page, Callback<RestResponse<MovieSeriesResponse>> callback) {
        Call<RestResponse<MovieSeriesResponse>> call = getRestConnect(false).movieSeriesDetail(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), movieId, page);
        call.enqueue(callback);
    }

    /**
     * segmentId, except and page are all passed through unchanged.
     */
    public void movieSegmentMore(int segmentId, String except, int page, final Callback<RestResponse<SegmentMovie>> callback) {
        Call<RestResponse<SegmentMovie>> call = getRestConnect(false).movieSegmentMore(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), segmentId, except, page);
        call.enqueue(callback);
    }

    /**
     * Movie Track Banner Close
     *
     * @param request body request
     */

    public void movieTrackBannerClose(ArrayList<BannerTrackRequest> request, final Callback<RestResponse<String>> callback) {
        // Like the other two banner methods, sends the whole list in one request as a JSON array;
        // the three differ only in the endpoint called.
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.movieTrackBannerClose(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Movie Track Banner Click
     *
     * @param request body request
     */

    public void movieTrackBannerClick(ArrayList<BannerTrackRequest> request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.movieTrackBannerClick(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Movie Track Banner Impression
     *
     * @param request body request
     */

    public void movieTrackBannerImpression(ArrayList<BannerTrackRequest> request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.movieTrackBannerImpression(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Get rate response
     */

    public void getMovieRate(int movieId, Callback<RestResponse<MovieRateResponse>> callback) {
        // Reads the stored rating; movieRate is the call that sends one.
        Call<RestResponse<MovieRateResponse>> call = getRestConnect(true).getMovieRate(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), movieId);
        call.enqueue(callback);
    }

    /**
     * Get share link response
     */

    public void getMovieShareLink(int movieId, Callback<RestResponse<ShareLinkResponse>> callback) {
        Call<RestResponse<ShareLinkResponse>> call = getRestConnect(true).getMovieShareLink(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), movieId);
        call.enqueue(callback);
    }

    /**
     * Get activity response
     */

    public void activity(int page, Callback<RestResponse<ArrayList<Notification>>> callback) {
        // The page is passed through unchanged; uses the connection with retry.
        Call<RestResponse<ArrayList<Notification>>> call = getRestConnect(true).activity(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), page);
        call.enqueue(callback);
    }

    /**
     * Activity Read
     *
     * @param request body request
     */

    public void activityRead(ActivityReadRequest request, final Callback<RestResponse<String>> callback) {
        // Uses the same JSON-body path as the other write calls, through the connection without
        // retry.
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.activityRead(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Preference Set Video
     *
     * @param request body request
     */

    public void preferenceSetVideo(SetVideoQualityRequest request, final Callback<RestResponse<String>> callback) {
        // The three preference methods share one pattern and differ only in request type and
        // endpoint.
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.preferenceSetVideo(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Preference Set Subtitle Language
     *
     * @param request body request
     */

    public void preferenceSetSubtitleLang(SetSubtitleRequest request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.preferenceSetSubtitleLang(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Preference Set Trailer
     *
     * @param request body request
     */

    public void preferenceSetTrailer(SetTrailerRequest request, final Callback<RestResponse<String>> callback) {
        RestConnect connect = getRestConnect(false);
        String json = new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(request, request.getClass());
        RequestBody param = RequestBody.create(MediaType.parse("application/json"), json);
        Call<RestResponse<String>> call = connect.preferenceSetTrailer(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN), param);
        call.enqueue(callback);
    }

    /**
     * Get Ticket First Install
     */

    public void ticketFirstInstall(Callback<RestResponse<TicketFirstInstallResponse>> callback) {
        // Takes no arguments beyond the callback; only the session token is sent.
        Call<RestResponse<TicketFirstInstallResponse>> call = getRestConnect(false).getTicketFirstInstall(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(callback);
    }

    /**
     * Get Ticket Check
     */

    public void ticketCheck(Callback<RestResponse<TicketCheckResponse>> callback) {
        // Same path as ticketFirstInstall, with the result parsed as TicketCheckResponse.
        Call<RestResponse<TicketCheckResponse>> call = getRestConnect(false).getTicketCheck(TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        call.enqueue(callback);
    }
}
