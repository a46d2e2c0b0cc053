/*
 * Wraps one MMAPI Player built from a classpath resource. The constructor realizes and prefetches
 * the player and leaves it stopped, so the first start does not have to load anything. play, stop
 * and release each check for a null player, and release closes the player and clears it. After
 * release, play and stop do nothing and isPlaying is false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    public Player player;
    private VolumeControl volumeControl;

    public SoundPlayer()
    {
    }

    /**
     * s is a resource path and contentType is the MIME type passed to Manager.createPlayer. If the
     * resource is missing, the constructor returns early and player stays null. Any exception
     * skips the early return and reaches the message after the try block, and player may then be
     * set but not fully prepared.
     */
    public SoundPlayer(String s, String contentType, int loopCount, int volume)
    {
        try
        {
            InputStream inputStream;
            inputStream = getClass().getResourceAsStream(s);
            if (inputStream == null)
            {
                System.out.println("Error Loading Sound File2 : " + s);
                return;
            }
            player = Manager.createPlayer(inputStream, contentType);
            // Realize and then prefetch, following the MMAPI state order. setLoopCount comes
            // before any start because MMAPI rejects it on a started player.
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            player.stop();
            // getControl gives null when the player has no volume control, so volumeControl can be
            // null.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            return;
        }
        catch (Exception exception)
        {
        }
        System.out.println("加载声音异常");
    }

    public final void play()
    {
        try
        {
            if (player == null)
            {
                return;
            }
            player.start();
            return;
        }
        catch (MediaException mediaexception)
        {
            System.out.println("声音异常");
        }
    }

    public final void stop()
    {
        try
        {
            if (player == null)
            {
                return;
            }
            else
            {
                // Only a STARTED player is stopped, so a player that is not running is left alone.
                if (player.getState() == Player.STARTED)
                {
                    player.stop();
                }
                return;
            }
        }
        catch (MediaException mediaexception)
        {
        }
    }

    public final void release()
    {
        try
        {
            if (player != null)
            {
                // Closing frees the device resources, and clearing the reference turns play, stop
                // and isPlaying into null-safe no-ops.
                player.stop();
                player.close();
                player = null;
            }
            System.gc();
            return;
        }
        catch (MediaException mediaexception)
        {
        }

    }

    public final boolean isPlaying()
    {
        return player != null && player.getState() == Player.STARTED;
    }
}
