/*
 * Turns FCM data messages into system notifications that open SplashActivity. onMessageReceived
 * ignores messages with no data and those marked silent. It then picks one of two sendNotification
 * overloads, depending on whether a notification payload came along. Both overloads build the
 * launch intent and derive a numeric id from the type and the movie id. They then post at once
 * through showNotif, or, for a trailer with a small artwork URL, hand the builder to
 * generatePictureStyleNotification so the image is fetched first.
 */
package com.cynotor.tv.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.cynotor.tv.R;
import com.cynotor.tv.api.model.Artwork;
import com.cynotor.tv.api.model.Duration;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.model.Notification;
import com.cynotor.tv.views.activities.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TadoTVFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TadoTVFirebaseService";
    private static final String CHANNEL_NEWMOVIE = "new-movie";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // A message with no data entries posts nothing; for such a message only the log line below
        // runs.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());

            // optInt returns 0 when "silent" is absent or not a number, so messages without the
            // key are shown, while any other value drops the message without a notification.
            if(jsonObject.optInt("silent") == 0) {
                // With a notification payload, title and body come from that payload; without one,
                // they are parsed from the "alert" JSON string in the data.
                if (remoteMessage.getNotification() != null) {
                    Log.d(TAG, "Notification : " + remoteMessage.getNotification().toString());
                    Log.d(TAG, "Notification Title : " + remoteMessage.getNotification().getTitle());
                    Log.d(TAG, "Notification Body : " + remoteMessage.getNotification().getBody());
                    sendNotification(remoteMessage.getNotification(), jsonObject);
                } else {
                    sendNotification(jsonObject);
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * title and body start as empty strings and stay that way if "alert" is missing or not valid
     * JSON, because optString gives "" and the JSONException from parsing it is caught and
     * printed.
     */
    private void sendNotification(JSONObject jsonObject) {
        int idNotif = jsonObject.optInt("id");
        int type = jsonObject.optInt("type");
        String title = "";
        String body = "";
        try{
            JSONObject json = new JSONObject(jsonObject.optString("alert"));
            title = json.optString("title");
            body = json.optString("body");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // The ordered broadcast goes out before anything is posted, and it is also sent for
        // messages that end up posting nothing, such as a trailer whose metadata fails to parse.
        Intent bcast_intent = new Intent();
        bcast_intent.setAction("com.cynotor.tv.UPDATE_NOTIF");
        sendOrderedBroadcast(bcast_intent, null);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("from", "pn");
        intent.putExtra("id", idNotif);
        intent.putExtra("type", type);

        Movie movie = null;
        // typeValue serves as both the pending intent request code and the notification id. For
        // trailers the movie id is appended as digits, so type 2 with movie id 57 gives "257".
        String typeValue = Integer.toString(type);

        // extract data from payload
        if (type == Notification.TYPE_TRAILER) {
            String payload = jsonObject.optString("metadata");
            // getMovieObject returns null for missing or malformed metadata; typeValue then stays
            // the bare type.
            movie = getMovieObject(payload);
            intent.putExtra("movie", movie);
            if (movie != null) {
                typeValue = typeValue + movie.getId();
            }
        }

        // With FLAG_UPDATE_CURRENT, a later notification with the same type and movie replaces the
        // extras of the earlier pending intent, while different movies keep separate intents. A
        // concatenation beyond the int range makes parseInt throw NumberFormatException.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(typeValue) /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_tadotv_notif)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        // A trailer with an artwork URL posts once the image task finishes. A trailer without
        // artwork posts now with expanding body text. A trailer whose movie is null posts nothing.
        if (type == Notification.TYPE_TRAILER) {
            if(movie != null
                    && movie.getArtwork() != null
                    && movie.getArtwork().getSmall() != null
                    && !movie.getArtwork().getSmall().equals("")) {

                new generatePictureStyleNotification(typeValue, type, body, notificationBuilder, movie.getArtwork().getSmall()).execute();
            } else if(movie != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
                showNotif(typeValue, type, notificationBuilder);
            }
        } else {
            // Other types post only with a nonempty body, so a message whose alert failed to parse
            // is dropped after the broadcast.
            if(body != null && !body.isEmpty()) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
                showNotif(typeValue, type, notificationBuilder);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage.Notification notification, JSONObject jsonObject) {
        // Here title and body come from the notification payload, while id, type and every movie
        // field come from flat keys in the data. The same "id" key fills both the notification id
        // extra and the movie id.
        int idNotif = jsonObject.optInt("id");
        int type = jsonObject.optInt("type");
        String title = notification.getTitle();
        String body = notification.getBody();

        Intent bcast_intent = new Intent();
        bcast_intent.setAction("com.cynotor.tv.UPDATE_NOTIF");
        sendOrderedBroadcast(bcast_intent, null);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("from", "pn");
        intent.putExtra("id", idNotif);
        intent.putExtra("type", type);

        Movie movie = null;
        String typeValue = Integer.toString(type);

        // extract data from payload
        if (type == Notification.TYPE_TRAILER) {
            // The movie is assembled field by field rather than parsed, so it is never null here
            // and a trailer always posts. Absent keys become empty strings or 0.
            movie = new Movie();
            movie.setId(jsonObject.optInt("id"));
            movie.setTitle(jsonObject.optString("title"));
            movie.setSeriesTitle(jsonObject.optString("series_title", ""));
            movie.setSeriesName(jsonObject.optString("series_name"));
            movie.setCaptionEpisode(jsonObject.optString("caption_episode"));
            movie.setGenre(jsonObject.optString("genre"));
            movie.setSynopsis(jsonObject.optString("synopsis"));
            movie.setUrl(jsonObject.optString("url"));
            Duration duration = new Duration();
            duration.setShortStr(jsonObject.optString("duration_short"));
            duration.setLongStr(jsonObject.optString("duration_long"));
            movie.setDuration(duration);
            movie.setView(jsonObject.optString("view"));
            Artwork artwork = new Artwork();
            artwork.setSmall(jsonObject.optString("artwork_small"));
            artwork.setLarge(jsonObject.optString("artwork_large"));
            movie.setArtwork(artwork);
            intent.putExtra("movie", movie);
            typeValue = typeValue + movie.getId();
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(typeValue) /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_tadotv_notif)
                .setContentTitle(title)
                .setContentText(body)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        // An absent "artwork_small" key yields an empty string, which sends the trailer to the
        // immediate text-style post instead of the image download.
        if (type == Notification.TYPE_TRAILER) {
            if(movie != null
                    && movie.getArtwork() != null
                    && movie.getArtwork().getSmall() != null
                    && !movie.getArtwork().getSmall().equals("")) {
                new generatePictureStyleNotification(typeValue, type, body, notificationBuilder, movie.getArtwork().getSmall()).execute();
            } else if(movie != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
                showNotif(typeValue, type, notificationBuilder);
            }
        } else {
            // The payload body can be null. The null check keeps isEmpty from throwing, and such
            // messages post nothing.
            if(body != null && !body.isEmpty()) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
                showNotif(typeValue, type, notificationBuilder);
            }
        }


    }

    /**
     * Any exception from Gson, including malformed JSON, is printed and null is returned. Gson
     * also returns null for an empty string, which is what a missing "metadata" key produces.
     */
    private Movie getMovieObject(String json) {
        Gson gson = new Gson();
        Movie res = null;

        try {
            res = gson.fromJson(json, Movie.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    // shows the notification; on Android O and above trailer notifications go to the new-movie channel
    private void showNotif(String idNotif, int typeNotif, NotificationCompat.Builder notificationBuilder) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // create new channel
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && typeNotif == Notification.TYPE_TRAILER) {
            CharSequence name = getString(R.string.channel_newmovie);
            String description = getString(R.string.channel_desc_newmovie);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_NEWMOVIE, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder.setChannelId(CHANNEL_NEWMOVIE);
        }

        // The id is parsed back to the same int used as the request code, so a repeat of the same
        // type and movie replaces the shown notification instead of adding one.
        notificationManager.notify(Integer.parseInt(idNotif) /* ID of notification */, notificationBuilder.build());
    }

    /*
     * Class with background process to
     * download notification's image and
     * show in notification
     * */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        /**
         * State is captured when the task is created, because the download and the post run later
         * on different threads.
         */
        private String imageUrl, idNotif, body;
        private NotificationCompat.Builder notificationBuilder;
        private int typeNotif;

        public generatePictureStyleNotification(String idNotif, int typeNotif, String body, NotificationCompat.Builder notificationBuilder, String imageUrl) {
            this.notificationBuilder = notificationBuilder;
            this.idNotif = idNotif;
            this.typeNotif = typeNotif;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        /**
         * Runs off the main thread. It opens the artwork URL, decodes the response stream into a
         * Bitmap and returns it. A malformed URL or an I/O failure is printed and yields null, as
         * does a stream BitmapFactory cannot decode.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);
            // Runs on the main thread. A null result still posts the notification, falling back to
            // expanding body text, so a failed download does not lose the notification.
            if (result != null) {
                notificationBuilder.setLargeIcon(result);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(result)
                );
            } else {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
            }
            showNotif(this.idNotif, this.typeNotif, notificationBuilder);
        }
    }

}
