/*
 * Declares the app's REST calls as a Retrofit interface, with each method bound to an HTTP verb
 * and an EndPoint path. Calling a method only builds a Call; nothing is sent until the caller
 * executes or enqueues it. The base domain comes from whichever Retrofit instance created the
 * implementation. Most calls send the caller's token in the x-access-token header and expect a
 * RestResponse wrapper whose payload type differs per call, and POST bodies arrive as prebuilt
 * RequestBody objects.
 */
package com.cynotor.tv.api.rest;

import com.google.gson.JsonObject;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.MyProfile;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.api.model.SegmentMovie;
import com.cynotor.tv.api.rest.response.MovieEpisodeResponse;
import com.cynotor.tv.api.rest.response.MovieRateResponse;
import com.cynotor.tv.api.rest.response.MovieSeriesResponse;
import com.cynotor.tv.api.rest.response.MovieTimelineResponse;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.rest.response.ShareLinkResponse;
import com.cynotor.tv.api.rest.response.TicketCheckResponse;
import com.cynotor.tv.api.rest.response.TicketFirstInstallResponse;
import com.cynotor.tv.api.rest.response.TokenData;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestConnect {
    /**
     * The body is a raw RequestBody, so the caller chooses its encoding and content type. The
     * three signup calls below take the same inputs and also return TokenData. Retrofit leaves out
     * a header whose value is null rather than sending it empty.
     */
    @POST(EndPoint.signin)
    Call<RestResponse<TokenData>> signin(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.signupGoogle)
    Call<RestResponse<TokenData>> signupGoogle(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.signupFb)
    Call<RestResponse<TokenData>> signupFb(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.signupPhone)
    Call<RestResponse<TokenData>> signupPhone(@Header("x-access-token") String token, @Body RequestBody body);

    /**
     * Signout is a GET with no body, so the token header is its only input.
     */
    @GET(EndPoint.signout)
    Call<RestResponse<String>> signout(@Header("x-access-token") String token);

    /**
     * Paged lists take page as a primitive int, so the query parameter is always sent; page 2 adds
     * ?page=2 to the path.
     */
    @GET(EndPoint.movieComingSoon)
    Call<RestResponse<ArrayList<Movie>>> movieComingSoon(@Header("x-access-token") String token, @Query("page") int page);


    @GET(EndPoint.movieAll)
    Call<RestResponse<ArrayList<Movie>>> movieAllContent(@Header("x-access-token") String token, @Query("page") int page);

    @GET(EndPoint.movieFeatured)
    Call<RestResponse<ArrayList<Movie>>> movieFeatured(@Header("x-access-token") String token, @Query("page") int page);


    @GET(EndPoint.movie)
    Call<RestResponse<ArrayList<Movie>>> movie(@Header("x-access-token") String token, @Query("page") int page);

    @GET(EndPoint.movieWatched)
    Call<RestResponse<ArrayList<Movie>>> movieWatched(@Header("x-access-token") String token, @Query("page") int page);

    /**
     * JsonObject payloads are not mapped to a model, so the caller reads the fields it needs by
     * name.
     */
    @GET(EndPoint.movieTutorial)
    Call<RestResponse<JsonObject>> movieTutorial(@Header("x-access-token") String token);

    @GET(EndPoint.movieTimeline)
    Call<RestResponse<MovieTimelineResponse>> movieTimeline(@Header("x-access-token") String token);

    @POST(EndPoint.moviePlayLastWatch)
    Call<RestResponse<String>> moviePlayLastWatch(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.movieTrackBannerImpression)
    Call<RestResponse<String>> movieTrackBannerImpression(@Header("x-access-token") String token, @Body RequestBody body);


    @POST(EndPoint.movieTrackBannerClick)
    Call<RestResponse<String>> movieTrackBannerClick(@Header("x-access-token") String token, @Body RequestBody body);


    @POST(EndPoint.movieTrackBannerClose)
    Call<RestResponse<String>> movieTrackBannerClose(@Header("x-access-token") String token, @Body RequestBody body);


    /**
     * Retrofit fills the {id_movie} placeholder from idMovie after the path's trailing slash, so
     * id 7 gives v1/movie/sharelink/7.
     */
    @GET(EndPoint.movieShareLink + "{id_movie}")
    Call<RestResponse<ShareLinkResponse>> getMovieShareLink(@Header("x-access-token") String token, @Path("id_movie") int idMovie
    );

    @POST(EndPoint.movieRate)
    Call<RestResponse<MovieRateResponse>> movieRate(@Header("x-access-token") String token, @Body RequestBody body);

    /**
     * Shares its base path with movieRate above: that POST sends a body to the bare path, while
     * this GET appends one movie id and returns a MovieRateResponse.
     */
    @GET(EndPoint.movieRate + "{id_movie}")
    Call<RestResponse<MovieRateResponse>> getMovieRate(@Header("x-access-token") String token, @Path("id_movie") int idMovie
    );


    @POST(EndPoint.preferenceSetTrailer)
    Call<RestResponse<String>> preferenceSetTrailer(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.preferenceSetVideo)
    Call<RestResponse<String>> preferenceSetVideo(@Header("x-access-token") String token, @Body RequestBody body);

    @POST(EndPoint.preferenceSetSubtitleLang)
    Call<RestResponse<String>> preferenceSetSubtitleLang(@Header("x-access-token") String token, @Body RequestBody body);

    /**
     * Unlike the calls around it, deviceSave has no token header and returns TokenData, so the
     * caller supplies only the body.
     */
    @POST(EndPoint.deviceSave)
    Call<RestResponse<TokenData>> deviceSave(@Body RequestBody body);

    @POST(EndPoint.deviceStoreToken)
    Call<RestResponse<String>> deviceStoreToken(@Header("x-access-token") String token, @Body RequestBody body);

    @GET(EndPoint.movieSeriesDetail + "{id_movie}")
    Call<RestResponse<MovieSeriesResponse>> movieSeriesDetail(@Header("x-access-token") String token, @Path("id_movie") int idMovie
            , @Query("page") int page);


    @GET(EndPoint.ticketCheck)
    Call<RestResponse<TicketCheckResponse>> getTicketCheck(@Header("x-access-token") String token);

    @GET(EndPoint.ticketFirstInstall)
    Call<RestResponse<TicketFirstInstallResponse>> getTicketFirstInstall(@Header("x-access-token") String token);



    @POST(EndPoint.accountUpdate)
    Call<RestResponse<MyProfile>> accountUpdate(@Header("x-access-token") String token, @Body RequestBody body);

    @GET(EndPoint.accountProfile)
    Call<RestResponse<MyProfile>> accountProfile(@Header("x-access-token") String token);


    /**
     * Retrofit drops a query parameter whose value is null, so a null except sends only id and
     * page.
     */
    @GET(EndPoint.movieSegmentMore)
    Call<RestResponse<SegmentMovie>> movieSegmentMore(@Header("x-access-token") String token, @Query("id") int id, @Query("except") String except
            , @Query("page") int page);

    @GET(EndPoint.movieDetail + "{id_movie}")
    Call<RestResponse<Movie>> movieDetail(@Header("x-access-token") String token, @Path("id_movie") int idMovie
            );


    /**
     * Takes no arguments, so it sends neither a token header nor a page number.
     */
    @GET(EndPoint.homeMovies)
    Call<RestResponse<JsonObject>> homeMovie();

    @GET(EndPoint.movieEpisode + "{id_movie}")
    Call<RestResponse<MovieEpisodeResponse>> movieEpisode(@Header("x-access-token") String token, @Path("id_movie") int idMovie
            , @Query("page") int page);

    /**
     * Sends a barrier header alongside the token. Both header values are passed on each call
     * rather than set on the client.
     */
    @GET(EndPoint.moviePlayer + "{id_movie}")
    Call<RestResponse<JsonObject>> moviePlayer(@Header("x-access-token") String token, @Header("barrier") String barrier, @Path("id_movie") int idMovie
    );


    @GET(EndPoint.activity)
    Call<RestResponse<ArrayList<Notification>>> activity(@Header("x-access-token") String token, @Query("page") int page);

    @POST(EndPoint.activityRead)
    Call<RestResponse<String>> activityRead(@Header("x-access-token") String token, @Body RequestBody body);
}
