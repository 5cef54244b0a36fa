/*
 * Plays alert sounds for tire positions 1 to 4 in turn through one shared ExoPlayer, as a
 * process-wide singleton. play stores a comma-separated list of asset files per tire and starts
 * playback if nothing is playing. Each time a list ends or fails, playCompleted moves to the next
 * tire with a stored list. After each pass over the four positions it counts a round, and after 5
 * rounds it pauses for 180 s before starting again. init must run before play, because play and
 * playCompleted use the player and data source factory that init builds.
 */
package com.galromex.bull.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galromex.bull.lib.R;

import java.util.HashMap;
import java.util.Map;

public class TtsUtil implements Player.EventListener {
    private static TtsUtil instance;

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();
    /**
     * Completed passes over tires 1 to 4; at 5 the cycle pauses.
     */
    private int rounds = 0;
    private int tire = 1;
    private boolean isPlay = false;

    private Map<Integer, String> playMaps = new HashMap<>();

    private Handler mHandler = new Handler();

    /**
     * Delayed restart after the pause: tire is set to 0 so the next playCompleted moves it to 1
     * and the cycle begins again from the first tire.
     */
    private Runnable runnable = () -> {
        isPlay = false;
        rounds = 0;
        tire = 0;
        playCompleted();
    };

    public static TtsUtil getInstance() {
        if (instance == null) {
            instance = new TtsUtil();
        }
        return instance;
    }

    public void init(Context context) {
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context, videoTrackSelectionFactory)).build();
        player.addListener(this);
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.tire_pressure_name)));
        // Every later prepare starts playback right away because of this flag.
        player.setPlayWhenReady(true);
    }

    /**
     * 播放某个轮胎的提示音
     *
     * @param tire 轮胎位置
     * @param path 以逗号分隔的音频文件
     */
    public void play(int tire, String path) {
        // A repeated call with the same path for the same tire is ignored, so the current sound is
        // not restarted.
        if (playMaps.containsKey(tire)
                && TextUtils.equals(playMaps.get(tire), path)) {
            return;
        }
        // An empty path is still stored, which makes playCompleted skip that tire.
        playMaps.put(tire, path);
        if (TextUtils.isEmpty(path)) return;
        // A new alert during the 180 s pause cancels the scheduled restart and plays at once.
        if (rounds >= 5) {
            isPlay = false;
            rounds = 0;
            if (mHandler.hasCallbacks(runnable)) {
                mHandler.removeCallbacks(runnable);
            }
        }
        if (!isPlay) {
            rounds = 0;
            isPlay = true;
            this.tire = tire;
            player.prepare(getConcatenatingMediaSource(path));
        }
    }

    private void playCompleted() {
        tire++;
        if (tire >= 5) {
            rounds++;
            tire = 1;
            if (rounds >= 5) {
                isPlay = false;
                mHandler.postDelayed(runnable, 180000);
                return;
            }
        }
        // If no tire has a list, this recursion keeps advancing; each wrap adds a round, so it
        // ends at the pause after at most about 20 calls.
        if (!TextUtils.isEmpty(playMaps.get(tire))) {
            player.prepare(getConcatenatingMediaSource(playMaps.get(tire)));
        } else {
            playCompleted();
        }
    }

    public ConcatenatingMediaSource getConcatenatingMediaSource(String path) {
        // The same source instance is emptied and refilled each time, so preparing a new tire
        // replaces the previous list.
        concatenatedSource.clear();
        String[] fileNames = path.split(",");
        for (String fileName : fileNames) {
            String uri = "asset:///" + fileName;
            System.out.println(uri);
            MediaSource mediaSource = new ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(uri));

            // A loop count of 1 plays each file once, in the order the files appear in the path.
            LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource, 1);

            concatenatedSource.addMediaSource(loopingSource);
        }
        return concatenatedSource;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An error counts as completion, so one bad file does not stop the rotation.
        playCompleted();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            // Reached once the whole concatenated list has played.
            case Player.STATE_ENDED:
                playCompleted();
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                break;
        }
    }

    public void stopSpeaking() {
        if (player != null) {
            isPlay = false;
            rounds = 0;
            // Clearing the map means earlier paths no longer count as repeats, so the same alert
            // can be played again.
            playMaps.clear();
            player.stop();
            if (mHandler.hasCallbacks(runnable)) {
                mHandler.removeCallbacks(runnable);
            }
            // Keeps autoplay on so the next play starts without another call.
            player.setPlayWhenReady(true);
        }
    }

    public void destroy() {
        if (player != null) {
            // Autoplay is turned off before the player's resources are released.
            player.setPlayWhenReady(false);
            player.release();
        }
    }

    public void restore(int tire) {
        playMaps.remove(tire);
        // Stops everything once no tire has an alert left; otherwise the current sound finishes
        // and the removed tire is skipped from then on.
        if (playMaps.size() <= 0 && isPlay) {
            stopSpeaking();
        }
    }
}
