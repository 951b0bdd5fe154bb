package it.mediaset.premiumplay.cast;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.cast.CastSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

/** The cast jobs from the app's start, against the stand-in cast device "Stand-in TV". */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Content id of the film whose tile Screens.detail clicks, matched against the GenericData tag
     * of home's views; its detail is expected to show TITLE.
     */
    private static final int FILM = 1001;

    @Test
    public void castButtonAppearsWhenTheDeviceIsFoundAndGoesWithIt() throws Exception {
        // The device is made unavailable before home is built so the button starts hidden; the
        // test then toggles availability both ways and waits for the button to follow each change.
        router().setDeviceAvailable(false);
        HomeActivity home = AppStart.toHome();
        View button = home.findViewById(R.id.media_route_button);
        assertFalse(button.isShown());
        router().setDeviceAvailable(true);
        waitFor("cast button shown", button::isShown);
        router().setDeviceAvailable(false);
        waitFor("cast button hidden", () -> !button.isShown());
    }

    @Test
    public void choosingTheDeviceConnectsToIt() throws Exception {
        HomeActivity home = AppStart.toHome();
        // No Screens is built here, so nobody is logged in; openChooser waits for the button to
        // show and returns the newly shown dialog.
        Dialog chooser = openChooser(home);
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("Stand-in TV", list.getItemAtPosition(0).toString());
        shadowOf(list).performItemClick(0);
        waitFor("connected", CastManager::isConnected);
        assertEquals("Stand-in TV", device().getDeviceName());
        // Picking a device is expected to dismiss the chooser by itself.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void castsTheContentOfADetailScreen() throws Exception {
        Screens app = new Screens();
        app.detail(FILM);
        // Connecting before play means the play tap goes to the device, so the custom data checked
        // below is what the app sent with the load.
        connect(app.top());
        OrcaPlayerActivity player = app.playOnDetail();
        waitFor("media on the device", () -> remoteMedia() != null);
        MediaInfo media = remoteMedia();
        assertEquals(String.valueOf(FILM), media.getCustomData().optString("contentId"));
        assertEquals(MARIO, media.getCustomData().optString("userId"));
        assertEquals(TITLE, media.getCustomData().optString("videoTitle"));
        assertEquals("VOD", media.getCustomData().optString("videoType"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device().getPlaybackStatus());
        // The local player is expected to stay open while the film plays on the device.
        assertFalse(player.isFinishing());
    }

    @Test
    public void castsFromThePlayer() throws Exception {
        Screens app = new Screens();
        app.detail(FILM);
        OrcaPlayerActivity player = app.playOnDetail();
        // Playback starts locally first here; connecting from the player's own button must move
        // the same film, for the same user, onto the device.
        assertFalse(CastManager.isConnected());
        connect(player);
        waitFor("media on the device", () -> remoteMedia() != null);
        assertEquals(String.valueOf(FILM), remoteMedia().getCustomData().optString("contentId"));
        assertEquals(MARIO, remoteMedia().getCustomData().optString("userId"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device().getPlaybackStatus());
    }

    @Test
    public void playerControlsPlayPauseSeekVolumeAndStopTheDevice() throws Exception {
        Screens app = new Screens();
        OrcaPlayerActivity player = app.castFromDetail(FILM);
        View playPause = player.findViewById(R.id.player_playpause_btn);
        assertTrue(playPause.performClick());
        waitFor("paused", () -> device().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED);
        assertTrue(playPause.performClick());
        waitFor("playing", () -> device().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING);
        // The fast-forward jump is measured from this position; the upper bound of 35000 leaves
        // room for the playback that goes on between the two reads, so a step of 30000 passes.
        long before = device().getCurrentMediaPosition();
        assertTrue(player.findViewById(R.id.fast_forward_image_view).performClick());
        long jump = device().getCurrentMediaPosition() - before;
        assertTrue("jumped " + jump, jump >= 30000 && jump < 35000);
        SeekBar bar = (SeekBar) player.findViewById(R.id.player_seekbar);
        // Compared against before rather than the new position, so any bar progress at or past the
        // jump passes.
        waitFor("the seek bar follows the TV", () -> bar.getProgress() >= before + 30000);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Taken together, one volume-down giving 0.45 and two volume-ups then giving 0.55 mean
        // each key press moves the device volume by 0.05 from a start of 0.5.
        assertEquals(0.45, device().getVolume(), 0.001);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0.55, device().getVolume(), 0.001);
        // Pausing first keeps the position still, so stoppedAt is the value the backend bookmark
        // must match within 1000.
        assertTrue(playPause.performClick());
        waitFor("paused", () -> device().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED);
        long stoppedAt = device().getCurrentMediaPosition();
        stopCasting(player);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device().getPlaybackStatus());
        assertEquals(MediaStatus.IDLE_REASON_CANCELED, device().getIdleReason());
        assertFalse(device().isConnected());
        // Stopping the cast from the controller dialog also closes the player screen.
        assertTrue(player.isFinishing());
        // the stop of a cast film is reported: the user's bookmark on the backend is where the TV stopped
        waitFor("bookmark on the backend", () -> Math.abs(backendBookmark("51001") - stoppedAt) < 1000);
    }

    @Test
    public void castingBoxOnHomeAndDetailShowsTheRemoteContent() throws Exception {
        Screens app = new Screens();
        app.castFromDetail(FILM);
        // castFromDetail leaves the player on top; back finishes it and resumes the detail, whose
        // casting box then shows.
        app.back();
        View box = app.top().findViewById(R.id.chromecast_linear_layout);
        waitFor("box on the detail", box::isShown);
        assertEquals(TITLE, text(box, R.id.title_textview));
        assertEquals("In play su Stand-in TV", text(box, R.id.subtitle_textview));
        assertTrue(box.findViewById(R.id.playOrPauseImageView).performClick());
        waitFor("paused", () -> device().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED);
        assertEquals("In pausa su Stand-in TV", text(box, R.id.subtitle_textview));
        // The second back reaches home, whose box has its own view id and must still show the
        // paused state set on the detail.
        app.back();
        View homeBox = app.top().findViewById(R.id.chromecast_fragment_lineat_layout);
        waitFor("box on home", homeBox::isShown);
        assertEquals(TITLE, text(homeBox, R.id.title_textview));
        assertEquals("In pausa su Stand-in TV", text(homeBox, R.id.subtitle_textview));
    }

    @Test
    public void disconnectingOnTheDetailResumesTheContentLocallyFromTheCastPosition() throws Exception {
        Screens app = new Screens();
        app.castFromDetail(FILM);
        // The player is still on top here, so the fast forward pushes the cast position to at
        // least 30000 before the disconnection.
        assertTrue(app.top().findViewById(R.id.fast_forward_image_view).performClick());
        app.back();
        View box = app.top().findViewById(R.id.chromecast_linear_layout);
        waitFor("box on the detail", box::isShown);
        assertTrue(box.findViewById(R.id.playOrPauseImageView).performClick());
        waitFor("paused", () -> device().getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED);
        long castPosition = device().getCurrentMediaPosition();
        assertTrue(castPosition >= 30000);
        stopCasting(app.top());
        assertEquals(MediaStatus.IDLE_REASON_CANCELED, device().getIdleReason());
        waitFor("box hidden", () -> !box.isShown());
        // Stopping the cast on the detail makes it start StartPlayerActivity with the disconnect
        // flag; that activity is built outside Screens only to read the player intent it starts
        // next.
        Intent start = nextStarted(app.top(), StartPlayerActivity.class);
        assertTrue(start.getBooleanExtra("extra_is_ccast_disconnect", false));
        Intent local = nextStarted(Robolectric.buildActivity(StartPlayerActivity.class, start).setup().get(), OrcaPlayerActivity.class);
        assertEquals(TITLE, local.getStringExtra("extra_content_title"));
        // The local player is expected to resume at the position read while paused on the device,
        // cast to int for the intent extra.
        assertEquals((int) castPosition, local.getIntExtra("extra_bookmark", -1));
        assertFalse(CastManager.isConnected());
    }

    // ------------------------------------------------------------------ rules and error paths the jobs rest on

    @Test
    public void anotherUsersCastIsNotShownOnHome() throws Exception {
        Screens app = new Screens();
        app.castFromDetail(FILM);
        // Two backs close the player and then the detail, leaving home on top.
        app.back();
        app.back();
        View box = app.top().findViewById(R.id.chromecast_fragment_lineat_layout);
        waitFor("box on home", box::isShown);
        // Logging in as another user must hide the home box that showed the first user's cast.
        app.logOut();
        app.logIn("anna.bianchi@example.com", "Password2");
        waitFor("box hidden for anna", () -> !box.isShown());
    }

}
