/*
 * Plays one audio clip at a time: loadClip asks SoundClipReader for the clip's bytes, and
 * startPlayback turns those bytes into a new AMR Player, records its length and volume, and starts
 * it. loadClip is meant to come before startPlayback; when no bytes are held, startPlayback only
 * calls start on the existing player. Every failure path releases the current player, and
 * releasePlayer stops, closes and drops it.
 */
package Prilavel;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerHolder
{
	public Player player;
	private HablolMatin midlet;
	private VolumeControl volumeControl;
	private SoundClipReader clipSource;
	private byte[] clipData;
	/**
	 * Length of the last started clip in whole seconds.
	 */
	private int durationSeconds = 0;

	public MediaPlayerHolder(HablolMatin midlet, byte kind)
	{
		this.midlet = midlet;
		clipSource = new SoundClipReader(this.midlet, kind);
	}

	final void stopPlayback()
	{
		if ( player != null )
		{
			try
			{
				player.stop();
			} catch ( MediaException e )
			{
				e.printStackTrace();
			}
		}
	}

	final void startPlayback()
	{
		ByteArrayInputStream stream = null;
		try
		{
			if ( clipData != null )
			{
				stream = new ByteArrayInputStream(clipData);
			}
			if ( stream != null )
			{
				// The previous player is closed before a new one replaces it, so only one is held.
				if ( player != null )
				{
					releasePlayer();
				}
				player = null;
				player = Manager.createPlayer(stream, "audio/amr");
				player.realize();
				player.prefetch();
				// getDuration is in microseconds, so 3,500,000 becomes 3; an unknown duration of
				// -1 becomes 0.
				durationSeconds = (int) (player.getDuration() / 1000000);
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				if ( volumeControl != null )
				{
					// setLevel takes 0 to 100, so a volume of 7 gives 70.
					volumeControl.setLevel(ScreenConfig.volume * 10);
				}
			}
			player.start();
		} catch ( IOException e )
		{
			releasePlayer();
			e.printStackTrace();
			new StringBuffer().append("IOException: ").append(e.getMessage())
					.toString();
		} catch ( MediaException e )
		{
			releasePlayer();
			e.printStackTrace();
			new StringBuffer().append("MediaException: ").append(e.getMessage())
					.toString();
		} catch ( SecurityException e )
		{
			releasePlayer();
			e.printStackTrace();
			new StringBuffer().append("SecurityException: ").append(e.getMessage())
					.toString();
		} catch ( Exception e )
		{
			releasePlayer();
			e.printStackTrace();
			new StringBuffer().append("Exception: ").append(e.getMessage())
					.toString();
		}
	}

	final void loadClip(int chapter, int track)
	{
		try
		{
			// Clearing first leaves clipData null, not the previous clip, when the read fails.
			clipData = null;
			clipData = clipSource.readClip(chapter, track);
		} catch ( SecurityException e )
		{
			releasePlayer();
			e.printStackTrace();
			new StringBuffer().append("SecurityException: ").append(e.getMessage())
					.toString();
		} catch ( Exception e )
		{
			releasePlayer();
			System.out.println(e.getMessage());
			new StringBuffer().append("Exception: Play").append(e.getMessage())
					.toString();
		}
	}

	final void releasePlayer()
	{
		try
		{
			if ( player != null )
			{
				player.stop();
				player.close();
				player = null;
			}
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final int getDuration()
	{
		return durationSeconds;
	}
}
