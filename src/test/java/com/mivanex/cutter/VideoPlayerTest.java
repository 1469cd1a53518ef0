/*
 * Robolectric tests for VideoPlayer, opened by an explicit intent that carries the file path and
 * an optional "value" extra. video() creates an empty cut.mp4 in FolderActivityTest's folder, and
 * open() builds the player through its full start-up. Shadows then stand in for the platform:
 * ShadowVideoView for playback state, ShadowContentResolver for MediaStore inserts and change
 * notifications, and the started-activity queue for share intents. Together the tests fix when the
 * file is saved, when leaving deletes it, and which apps may receive it.
 */
package com.mivanex.cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	static File video() throws Exception {
		FolderActivityTest.folder().mkdirs();
		File file = new File(FolderActivityTest.folder(), "cut.mp4");
		// createNewFile does nothing when the file exists, so repeated calls reuse it. Tests call
		// this again after a leave has deleted the file.
		file.createNewFile();
		return file;
	}

	/** Opens the player on the file; value 0 leaves the extra out, as for a fresh result. */
	static VideoPlayer open(File file, int value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
				.putExtra("path", file.getPath());
		if (value != 0) intent.putExtra("value", value);
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
	}

	@Test
	public void playsThePathAndAttachesControllerWhenPrepared() throws Exception {
		File file = video();
		VideoPlayer activity = open(file, 0);
		ShadowVideoView video = shadowOf(activity.video);

		assertEquals(file.getPath(), video.getVideoPath());
		// The player starts the video during setup and hides the play button. After the pause,
		// clicking play must start playback again.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, activity.play.getVisibility());

		activity.video.pause();
		activity.play.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// The shadow never prepares media, so the prepared callback is fired by hand. The
		// controller must then be the one stored in VideoView's private mMediaController field.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertNotNull(activity.media);
		assertSame(activity.media, ReflectionHelpers.getField(activity.video, "mMediaController"));
	}

	@Test
	public void doneSavesToMediaStoreOnceAndKeepsFileOnLeave() throws Exception {
		File file = video();
		VideoPlayer activity = open(file, 0);
		ShadowContentResolver resolver = shadowOf(activity.getApplication().getContentResolver());

		activity.done.performClick();
		// Done is clicked twice, yet exactly one insert is expected, so repeated saves must be
		// ignored.
		activity.done.performClick();

		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals(file.getPath(), values.getAsString(MediaStore.Video.Media.DATA));
		assertEquals(Long.valueOf(file.lastModified()), values.getAsLong(MediaStore.Video.Media.DATE_TAKEN));
		assertEquals(Uri.parse("file://" + file.getPath()), resolver.getNotifiedUris().get(0).uri);
		assertEquals("Save", ShadowToast.getTextOfLatestToast());

		// The file was opened as fresh (no extra), yet it survives leaving because it was saved
		// first.
		activity.back.performClick();
		assertTrue(file.exists());
	}

	@Test
	public void leavingDeletesOnlyAFreshUnsavedFile() throws Exception {
		// Three cases: no extra and value 1 both delete the file on leaving, by the back image or
		// the back key. Value 2 keeps it either way. Each case needs a new activity, since the
		// previous one is finishing.
		File file = video();
		VideoPlayer activity = open(file, 0);
		activity.back.performClick();
		assertTrue(activity.isFinishing());
		assertFalse(file.exists());

		file = video();
		activity = open(file, 1);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(file.exists());

		file = video();
		open(file, 2).back.performClick();
		open(file, 2).onBackPressed();
		assertTrue(file.exists());
	}

	static Intent sent(VideoPlayer activity) {
		// Pops the next intent from the shadow's queue, so each call sees a later start. It
		// returns null when nothing more was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** P4 and P5 share FileProvider's static cache of roots, so they run in one test. */
	@Test
	public void sharesContentUriToChooserAndToInstalledAppsOnly() throws Exception {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Only the Facebook package is installed, so the Instagram click must start nothing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		File file = video();
		VideoPlayer activity = open(file, 2);
		// The authority and the "videos" segment must match the provider and paths declared in the
		// app's resources.
		Uri uri = Uri.parse("content://com.mivanex.cutter.myfileprovider/videos/cut.mp4");

		activity.share.performClick();
		Intent chooser = sent(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("Video", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("#PhotoSlideGram", send.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(R.drawable.facebook, shadowOf(activity.facebook.getDrawable()).getCreatedFromResId());
		activity.facebook.performClick();
		send = sent(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

		assertEquals(R.drawable.instagram1, shadowOf(activity.instagram.getDrawable()).getCreatedFromResId());
		activity.instagram.performClick();
		assertNull(sent(activity));
	}

	@Test
	public void lengthofvideoIsDurationInMilliseconds() throws Exception {
		File file = video();
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
		// 90000 is read back unchanged, so the method returns the duration key as milliseconds,
		// with no conversion.
		assertEquals(90000, open(file, 2).lengthofvideo(file.getPath()));
	}
}
