/*
 * Keeps one static MediaPlayer; stopPlayer records the application context and, when a player
 * exists, stops, releases and clears it, so a repeat call only records the context.
 */
package com.fenlanor.openui.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicPlayer {
    private static MediaPlayer player;
    public static void prepare(Context context) {
    }
    public static void stopPlayer(Context context) {
        AppContextHolder.setContext(context.getApplicationContext());
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }

    }
}
