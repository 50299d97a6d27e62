/*
 * Plays one raw audio resource at a time through a single shared MediaPlayer created with the
 * RMService context. Starting a sound releases any earlier player first, stopSound stops and
 * releases it, and isPlayingSound asks whichever player is current, so all three work on the same
 * mp field.
 */
package audio;

import android.media.MediaPlayer;

import services.new_system.RMService;

public class RasAudioPlayer
{
    private static RasAudioPlayer instance;

    MediaPlayer mp;
    protected RasAudioPlayer() { }

    public static RasAudioPlayer getInstance()
    {
        if(instance==null)
        {
            instance = new RasAudioPlayer();
        }

        return instance;
    }

    public void stopSound()
    {
        if(mp!=null)
        {
            mp.stop();
            mp.release();
            // Clearing the field sends the next playAudioFromResources down the create branch
            // instead of stopping a released player.
            mp = null;
        }
    }

    public boolean isPlayingSound()
    {
        boolean playing = false;

        try {
            // With no player yet mp is null; the exception is caught and false is returned.
            playing = mp.isPlaying();
        }catch (Exception e){
            e.printStackTrace();
        }
        return playing;
    }

    public void playAudioFromResources(int fromWhere)
    {
        try {
            if( mp == null )
                mp = MediaPlayer.create(RMService.getInstance(),fromWhere);

            else
            {
                // A player left from an earlier sound, playing or finished, gives way to one of
                // the asked resource.
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(RMService.getInstance(),fromWhere);
            }
            // If create fails it returns null and start throws; the catch prints it and nothing
            // plays.
            mp.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
