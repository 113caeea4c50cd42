/*
 * Builds link, photo and video share contents through their builders and checks what the built
 * objects report afterwards. The asserts fix how the builders treat their inputs: the link content
 * keeps the very people list it was given, addPhotos drops a null photo, a built photo content
 * still follows its builder's later setPhotos(null), and setVideo(null) keeps the video set before
 * it.
 */
package com.wa.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.social.model.WASharePhoto;
import com.wa.sdk.social.model.WASharePhotoContent;
import com.wa.sdk.social.model.WAShareVideo;
import com.wa.sdk.social.model.WAShareVideoContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {

    @Test
    public void buildersMakeTheShareContents() {
        List<String> people = new ArrayList<>(Arrays.asList("p1"));
        WAShareLinkContent link = new WAShareLinkContent.Builder().setContentTitle("Title")
                .setContentUri(Uri.parse("https://example.org/x")).setPeopleIds(people).setRef("r").setMessage("m").build();
        // The id added after build() still shows up in getPeopleIds, so the content holds the
        // caller's list itself.
        people.add("p2");
        assertEquals("Title", link.getContentTitle());
        assertEquals("m", link.getMessage());
        assertEquals("https://example.org/x", link.getContentUri().toString());
        assertEquals(Arrays.asList("p1", "p2"), link.getPeopleIds());

        WASharePhoto photo = new WASharePhoto.Builder().setCaption("c").setImageUri(Uri.parse("file:///a.png")).build();
        WASharePhotoContent.Builder photos = new WASharePhotoContent.Builder().addPhotos(Arrays.asList(photo, null));
        WASharePhotoContent photoContent = photos.setPlaceId("place").build();
        // Two photos went in but one comes out, because the null entry was dropped.
        assertEquals(1, photoContent.getPhotos().size());
        assertEquals("place", photoContent.getPlaceId());
        // Clearing the builder's photos after build() empties the content built earlier, so the
        // two use one list.
        photos.setPhotos(null);
        assertTrue(photoContent.getPhotos().isEmpty());

        WAShareVideo video = new WAShareVideo.Builder().setLocalUri(Uri.parse("file:///v.mp4")).build();
        WAShareVideoContent videoContent = new WAShareVideoContent.Builder().setVideo(video).setVideo(null)
                .setPreviewPhoto(photo).setContentDescription("d").build();
        // The later setVideo(null) is ignored, and the first video is the one kept.
        assertSame(video, videoContent.getVideo());
        assertSame(photo, videoContent.getPreviewPhoto());
        assertEquals("d", videoContent.getContentDescription());
    }
}
