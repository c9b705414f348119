/*
 * Drives the list screen's player through its buttons, seek bar, row icons and track changes, and
 * checks the static player state in MP3MultiSam and the screen's static text views. Before each
 * test, listOfThree stores three recordings of 61 s, 125 s and 30 s, launches to ListPlaySam and
 * cancels its timer. After that, positions change only through press(), which copies the player's
 * position into the seek bar before each click, as the timer would. The last test drives
 * MP3ServiceMulti on its own, with no list screen open.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The list screen opened in setup; theRowAndPositionAreKeptForTheNextStart replaces it with
     * the screen from a second launch.
     */
    ListPlaySam list;

    @Before
    public void listOfThree() {
        Phone.samsung();
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        Phone.record("Call", "Call recording 2125550102_251202_093000.m4a", 1764667800000L, 125000);
        Phone.record("Call", "Call recording 2125550103_251203_093000.m4a", 1764754200000L, 30000);
        list = Phone.launch();
        list.mTimerA.cancel(); // the bar is moved by hand below, as the timer would move it
    }

    /** Screen frames move the host's clock by a few milliseconds under a playing recording. */
    static void assertAt(int millis) {
        // The delta of 999 ms absorbs that drift, so 20000 matches any position from 19001 to
        // 20999.
        assertEquals(millis, MP3MultiSam.getPos(), 999);
    }

    void press(ImageView button) {
        // Without this copy the bar would keep its value from before the last press, because the
        // timer that updates it is cancelled.
        list.seekBar1.setProgress(MP3MultiSam.getPos());
        button.performClick();
        // Lets the click's posted work and any list reload finish before the test asserts.
        Phone.idle();
    }

    @Test
    public void playPauseAndTheTimes() {
        // With no row chosen, play starts row 0, the newest recording; its title is the formatted
        // number, the 30 s length shows as "00:30" and the row's name turns the highlight colour.
        press(list.imageViewPlay);
        assertTrue(MP3MultiSam.nowMP3.isPlaying());
        assertEquals("(212) 555-0103", ListPlaySam.textViewTitle.getText().toString());
        assertEquals("00:30", ListPlaySam.textViewTime2.getText().toString());
        assertEquals(R.drawable.pause, LaunchGateTest.imageOf(list.imageViewPlay));
        // The row is built fresh from the adapter, so its colour reflects which row is playing
        // now.
        TextView title = RecordingsListTest.row(list.listView1, 0).findViewById(R.id.tvName);
        assertEquals(Color.rgb(111, 130, 240), title.getCurrentTextColor());

        press(list.imageViewPlay);
        assertFalse(MP3MultiSam.nowMP3.isPlaying());
        assertEquals(R.drawable.play, LaunchGateTest.imageOf(list.imageViewPlay));

        // Releasing the bar at 20000 ms seeks there and resumes playback, even though the player
        // was paused.
        list.seekBar1.setProgress(20000);
        shadowOf(list.seekBar1).getOnSeekBarChangeListener().onStopTrackingTouch(list.seekBar1);
        Phone.idle();
        assertAt(20000);
        assertTrue(MP3MultiSam.nowMP3.isPlaying());
        assertEquals("00:20", ListPlaySam.textViewTime1.getText().toString());
    }

    @Test
    public void skipsOfTenAndSixtySeconds() {
        // Plays the 125 s recording in row 1; +60 then +10 gives 70000, -10 gives 60000 and -60
        // gives 0.
        press(RecordingsListTest.row(list.listView1, 1).findViewById(R.id.ivIcon));
        assertEquals(1, MP3MultiSam.listSeq);
        press(list.imageViewF60);
        press(list.imageViewF10);
        assertAt(70000);
        press(list.imageViewB10);
        assertAt(60000);
        press(list.imageViewB60);
        assertAt(0);
    }

    @Test
    public void previousRestartsPastTenSecondsAndBothEndsWrap() {
        press(list.imageViewPlay);
        // The 60 s skip moves past ten seconds, so the first previous press restarts row 0 at 0
        // and does not change track; the second press, now at 0, wraps from row 0 to the last row,
        // 2.
        press(list.imageViewF60);
        press(list.imageViewAsis);
        assertEquals(0, MP3MultiSam.listSeq);
        assertAt(0);
        press(list.imageViewAsis);
        assertEquals(2, MP3MultiSam.listSeq);
        assertEquals("(212) 555-0101", ListPlaySam.textViewTitle.getText().toString());
        // Next from the last row wraps to 0, then steps to 1, and playback carries on across both
        // changes.
        press(list.imageViewTobe);
        assertEquals(0, MP3MultiSam.listSeq);
        press(list.imageViewTobe);
        assertEquals(1, MP3MultiSam.listSeq);
        assertTrue(MP3MultiSam.nowMP3.isPlaying());
    }

    @Test
    public void aTrackChangeReleasesTheOldPlayer() {
        press(list.imageViewPlay);
        // Kept because nowMP3 is replaced on the track change; END is the shadow state of a
        // released player.
        MediaPlayer first = MP3MultiSam.nowMP3;
        press(list.imageViewTobe);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void theRowAndPositionAreKeptForTheNextStart() {
        press(RecordingsListTest.row(list.listView1, 1).findViewById(R.id.ivIcon));
        press(list.imageViewF10);
        // Tears down the list screen that launch opened last, as leaving the app does; the statics
        // are not reset, because only Phone.samsung() clears them.
        Phone.shown.pause().stop().destroy();

        list = Phone.launch();
        // The second start restores row 1 at 10000 ms, paused, with its title shown.
        assertEquals(1, MP3MultiSam.listSeq);
        assertAt(10000);
        assertFalse(MP3MultiSam.nowMP3.isPlaying());
        assertEquals("(212) 555-0102", ListPlaySam.textViewTitle.getText().toString());
        press(RecordingsListTest.row(list.listView1, 2).findViewById(R.id.ivIcon));
        // After row 2 is picked, imageViewM leaves that row as the current track and playing.
        press(list.imageViewM);
        assertEquals(2, MP3MultiSam.listSeq);
        assertTrue(MP3MultiSam.nowMP3.isPlaying());
    }

    @Test
    public void unpluggingPausesTheListServiceWithItsScreenNotOpen() {
        // The service is built without the list screen; initArray empties its list and
        // addArrayList adds one 20 s recording, with the other fields left as empty strings.
        MP3ServiceMulti service = Robolectric.buildService(MP3ServiceMulti.class).create().get();
        service.initArray();
        service.addArrayList(1, Phone.record("Call", "Call recording 2125550104_251204_093000.m4a", 1764840600000L, 20000),
                "", "", "", "", "(212) 555-0104", "", "");
        service.moveMP3(0);
        Phone.idle();
        assertTrue(service.nowMP3.isPlaying());
        // A headset-plug broadcast whose "state" extra is 0 means unplugged; the service then
        // reports not playing and pauses its player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Phone.idle();
        assertFalse(service.getIsPlay());
        assertFalse(service.nowMP3.isPlaying());
    }
}
