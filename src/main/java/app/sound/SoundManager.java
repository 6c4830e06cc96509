/*
 * Plays one sound at a time from a small pool of cached MIDI players, keyed by the names that
 * BaseScreen.lookup turns into resource paths. playSound stops every player. It then reuses the
 * channel already holding the key, or loads the resource into a free channel, and starts it. When
 * every channel is taken, the lowest channel is evicted first. players and soundNames are parallel
 * arrays: the name at a position identifies the player at the same position, and both are set and
 * cleared together. currentSound holds the last key started, so replaying that key continues
 * rather than rewinding.
 */
package app.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.engine.base.core.BaseScreen;

public final class SoundManager {

    /**
     * Level handed to VolumeControl, on its 0 to 100 scale, for each newly loaded player.
     */
    private static int volume = 100;

    private static int unusedCounter = 0;
    private static Player[] players;
    private static String[] soundNames;
    private static int maxChannels;
    private static String currentSound;
    
    static {
        SoundManager.volume = 100;
        SoundManager.unusedCounter = 0;
        // Set before the arrays are allocated, because both array lengths are read from it.
        SoundManager.maxChannels = 3;
        SoundManager.players = new Player[SoundManager.maxChannels];
        SoundManager.soundNames = new String[SoundManager.maxChannels];
        SoundManager.currentSound = "";
    }
    
    /**
     * Stops every loaded player but does not close or deallocate it. An error from one player is
     * ignored, so it cannot leave the others playing.
     */
    public static void stopAll() {
        if (SoundManager.players == null) {
            return;
        }
        for (int i = 0; i < SoundManager.players.length; ++i) {
            if (SoundManager.players[i] != null) {
                try {
                    SoundManager.players[i].stop();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public static void playSound(final String aKey, final boolean aLoop) {
        if (BaseScreen.isMuted() || !BaseScreen.isSoundEnabled()) {
            return;
        }
        // Every player is stopped first, so at most one sound is playing after this call, even
        // when the same key is replayed.
        stopAll();
        final String path = BaseScreen.lookup(aKey);
        if (path == null) {
            return;
        }
        // a freshly loaded sound starts from the beginning anyway
        boolean rewind = true;
        // -1 means the key has no channel yet and its resource must be loaded.
        int index = findChannel(aKey);
        if (index == -1) {
            rewind = false;
            int channel = -1;
            try {
                final String filename = path;
                if (filename != null) {
                    // The first empty slot is taken, so channels fill from 0 upward.
                    for (int i = 0; i < SoundManager.players.length; ++i) {
                        if (SoundManager.players[i] == null) {
                            channel = i;
                            break;
                        }
                    }
                    if (channel == -1) {
                        // all channels busy: drop the oldest one and shift the rest down
                        System.out.println("POP SOUND");
                        channel = 0;
                        if (SoundManager.players[channel] != null) {
                            try {
                                SoundManager.players[channel].stop();
                            }
                            catch (Exception ex) {}
                            try {
                                SoundManager.players[channel].deallocate();
                            }
                            catch (Exception ex2) {}
                            try {
                                SoundManager.players[channel].close();
                            }
                            catch (Exception ex3) {}
                            // Shifting down keeps channels in load order, so slot 0 holds the
                            // earliest loaded sound. Example: with [a, b, c] loaded, playing d
                            // closes a and shifts to [b, c, null]. d then loads into slot 2,
                            // giving [b, c, d].
                            for (int i = 1; i < SoundManager.players.length; ++i) {
                                SoundManager.players[i - 1] = SoundManager.players[i];
                                SoundManager.soundNames[i - 1] = SoundManager.soundNames[i];
                            }
                            SoundManager.players[SoundManager.players.length - 1] = null;
                            SoundManager.soundNames[SoundManager.players.length - 1] = null;
                        }
                        channel = SoundManager.players.length - 1;
                    }
                    System.out.println("LOADING SOUND: " + channel);
                    // The resource is opened through the midlet's class and is declared as MIDI
                    // whatever the file holds.
                    SoundManager.players[channel] = Manager.createPlayer(BaseScreen.midlet.getClass().getResourceAsStream(filename), "audio/midi");
                    SoundManager.players[channel].realize();
                    // getControl only returns controls once the player is realized, so the volume
                    // is set between realize and prefetch. The control may be absent, hence the
                    // null check.
                    if (SoundManager.volume != 100) {
                        VolumeControl vc = (VolumeControl) SoundManager.players[channel].getControl("VolumeControl");
                        if (vc != null) {
                            vc.setLevel(SoundManager.volume);
                        }
                    }
                    try {
                        // A prefetch failure is ignored; start prefetches a realized player on its
                        // own.
                        SoundManager.players[channel].prefetch();
                    }
                    catch (Exception ex4) {}
                    // The name is recorded only after creation and realize succeed, so findChannel
                    // never finds a channel whose player failed there.
                    SoundManager.soundNames[channel] = aKey;
                }
            }
            catch (Exception ex5) {
                // A player created before the failure is closed, not just dropped.
                if (SoundManager.players[channel] != null) {
                    SoundManager.players[channel].close();
                }
                SoundManager.players[channel] = null;
                SoundManager.soundNames[channel] = null;
            }
        }
        if (rewind) {
            // A sound that was already loaded is rewound only if it differs from the last one
            // started; replaying currentSound resumes where stopAll halted it. Example: playing a,
            // then b, then a rewinds the second a to 0, because currentSound is b.
            rewind = (aKey.compareTo(SoundManager.currentSound) != 0);
        }
        // Looked up again because the load above may have filled a channel, or failed and left
        // none.
        index = findChannel(aKey);
        if (index < 0) {
            return;
        }
        try {
            if (BaseScreen.isMuted() || !BaseScreen.isSoundEnabled()) {
                return;
            }
            System.out.println("PLAYING SOUND: " + index);
            if (aLoop) {
                // -1 loops without end; 1 plays once.
                SoundManager.players[index].setLoopCount(-1);
            }
            else {
                SoundManager.players[index].setLoopCount(1);
            }
            try {
                if (rewind) {
                    SoundManager.players[index].setMediaTime(0L);
                }
            }
            catch (Exception ex6) {}
            SoundManager.players[index].start();
            SoundManager.currentSound = aKey;
        }
        catch (Exception ex7) {}
    }
    
    /**
     * Linear search for the first channel whose name equals the key. A null key or a key with no
     * channel gives -1.
     */
    private static int findChannel(final String aKey) {
        if (aKey == null) {
            return -1;
        }
        for (int i = 0; i < SoundManager.soundNames.length; ++i) {
            if (SoundManager.soundNames[i] != null && SoundManager.soundNames[i].compareTo(aKey) == 0) {
                return i;
            }
        }
        return -1;
    }
}
