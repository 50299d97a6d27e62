/*
 * Process-wide lazily created singleton holding one public flag for whether a sound is playing,
 * false at start.
 */
package audio;

public class RasAudio
{
    private static RasAudio instance;

    public boolean isPlayingSound = false;
    protected RasAudio() {}

    public static RasAudio getInstance()
    {
        if(instance==null)
        {
            instance = new RasAudio();
        }

        return instance;
    }
}
