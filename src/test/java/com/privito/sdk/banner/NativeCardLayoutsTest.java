/*
 * Inflates each of the three native card layouts through its BUILDER, passing null for the last
 * two arguments. It checks that the result is the matching NativeAdView subclass and that every
 * shared slot is present. Story and video cards must also have a cover image, and the video card a
 * media container.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeCardLayoutsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * These slots must be present in every card type; a null from any getter fails the test.
     */
    private static void assertCommonSlots(NativeAdView view) {
        assertNotNull(view.getIconView());
        assertNotNull(view.getTitleView());
        assertNotNull(view.getTextView());
        assertNotNull(view.getCallToActionView());
        assertNotNull(view.getStarRatingView());
        assertNotNull(view.getAdChoiceContainerView());
        assertNotNull(view.getAdChoiceIconView());
        assertNotNull(view.getAdAttributionView());
    }

    @Test
    public void feedCardInflatesWithEverySlot() {
        NativeAdView view = FeedCardNativeAdView.BUILDER.createAdView(context, null, null);
        assertTrue(view instanceof FeedCardNativeAdView);
        assertCommonSlots(view);
    }

    @Test
    public void storyCardInflatesWithEverySlot() {
        NativeAdView view = StoryCardNativeAdView.BUILDER.createAdView(context, null, null);
        assertTrue(view instanceof StoryCardNativeAdView);
        assertCommonSlots(view);
        // Only the story and video cards are checked for a cover image.
        assertNotNull(view.getCoverImageView());
    }

    @Test
    public void videoCardInflatesWithEverySlot() {
        NativeAdView view = VideoCardNativeAdView.BUILDER.createAdView(context, null, null);
        assertTrue(view instanceof VideoCardNativeAdView);
        assertCommonSlots(view);
        assertNotNull(view.getCoverImageView());
        assertNotNull(view.getMediaContainerView());
    }
}
