/*
 * Runs the app with the local server answering or not and checks the settings colour picker, the
 * about screen and the ads: which banner and interstitial ids are used, when an interstitial is
 * shown, and how the ads answer is cached. Most tests close the start-up update message with OK
 * first. Ad showings are counted from the log lines that the banner and interstitial classes in
 * use write under the tag "Ads".
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.belveto.audios.ads.interstitial.AdMobInterstitialAdController;
import com.belveto.audios.client.AudiosClient;
import com.ixsadex.android.audios.activities.AboutActivity;
import com.ixsadex.android.audios.activities.SettingsActivity;
import com.ixsadex.android.audios.launcher.Phone;
import com.ixsadex.android.audios.utils.ColorPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Settings, about, ads, and the ad and cache rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutAdsTest {

    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * The banner reaches the bottomAd container after start, so this waits for one child; it
     * returns Object because the view is an AdMob or a Facebook AdView, depending on the provider.
     */
    private Object banner() {
        ViewGroup bottomAd = (ViewGroup) phone.home().findViewById(R.id.bottomAd);
        phone.until(() -> bottomAd.getChildCount() == 1);
        return bottomAd.getChildAt(0);
    }

    /** Lectures, History Talks, Ancient Cities. */
    private void playFirstTrack() {
        phone.tap(0);
        phone.tap(0);
        phone.tap(0);
    }

    /**
     * Counts the log lines under the tag "Ads" that equal the given text, such as an
     * interstitial's "shown" line.
     */
    private long adLogs(String text) {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(text)).count();
    }

    @Test
    public void aPickedShadeColoursThePlayerHeader() throws Exception {
        phone = new Phone(true);
        phone.click("OK");
        phone.drawer("settings");
        assertTrue(phone.top() instanceof SettingsActivity);
        assertEquals(6, phone.list().getCount());
        // Tapping the fourth entry picks the fourth colour of R.array.shades: the picker then
        // holds it, the player header background takes it, and the settings screen closes.
        phone.tap(3);
        int shade = AudiosApplication.getAppContext().getResources().getIntArray(R.array.shades)[3];
        assertEquals(shade, ColorPicker.getInstance().picked());
        assertEquals(shade, ((ColorDrawable) phone.home().findViewById(R.id.player_header_bg).getBackground()).getColor());
        assertTrue(phone.top() != null && !(phone.top() instanceof SettingsActivity));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        phone = new Phone(true);
        phone.click("OK");
        phone.drawer("about");
        assertTrue(phone.top() instanceof AboutActivity);
        assertTrue(phone.screen().contains("Audios | 1.0"));
    }

    @Test
    public void adIdsComeFromTheServerOnceAndTheInterstitialShowsOnAPlay() throws Exception {
        phone = new Phone(true);
        phone.click("OK");
        assertEquals("banner-unit-from-server", ((com.google.android.gms.ads.AdView) banner()).getAdUnitId());
        playFirstTrack();
        assertEquals(1, adLogs("AdMob interstitial popup-unit-from-server shown"));
        // After five more minutes the same interstitial is logged a second time.
        phone.waitFor(Duration.ofMinutes(5));
        assertEquals(2, adLogs("AdMob interstitial popup-unit-from-server shown"));

        // The app has already fetched the ads answer; a new request with a success callback gets
        // that answer, with the server's interstitial id, while the server's count of GET
        // audios/ads stays the same, so the answer came from the cache. Only noCache() sends one
        // more GET.
        int asked = Collections.frequency(phone.server.requests(), "GET audios/ads");
        List<String> answers = new ArrayList<String>();
        new AudiosClient.Request("audios/ads").success(answer -> { answers.add(answer); return null; }).getJson();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).contains("popup-unit-from-server"));
        assertEquals(asked, Collections.frequency(phone.server.requests(), "GET audios/ads"));
        new AudiosClient.Request("audios/ads").noCache().getJson();
        phone.until(() -> Collections.frequency(phone.server.requests(), "GET audios/ads") == asked + 1);
        assertEquals(asked + 1, Collections.frequency(phone.server.requests(), "GET audios/ads"));

        List<String> errors = new ArrayList<String>();
        // A path the server does not know gets status 404 with the body "not found", which reaches
        // the error callback as its text.
        new AudiosClient.Request("audios/none").error(error -> { errors.add(error); return null; }).getText();
        phone.until(() -> !errors.isEmpty());
        assertEquals(List.of("not found"), errors);
    }

    @Test
    public void anAnswerWithoutAdIdsGivesTheDefaultIds() throws Exception {
        // An empty JSON object is put in the cache before start; it holds no ids, so both the
        // banner and the interstitial get the default ids.
        AudiosApplication.cache.set("audios/ads", "{}");
        phone = new Phone(true);
        phone.click("OK");
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((com.google.android.gms.ads.AdView) banner()).getAdUnitId());
        playFirstTrack();
        assertEquals(1, adLogs("AdMob interstitial ca-app-pub-3940256099942544/1033173712 shown"));
    }

    @Test
    public void withNoServerTheDefaultIdsAreUsed() throws Exception {
        // With no server the ads answer never arrives, and the same default ids are used.
        phone = new Phone(false);
        phone.click("OK");
        assertEquals("ca-app-pub-3940256099942544/6300978111", ((com.google.android.gms.ads.AdView) banner()).getAdUnitId());
        playFirstTrack();
        assertEquals(1, adLogs("AdMob interstitial ca-app-pub-3940256099942544/1033173712 shown"));
    }

    @Test
    public void theFacebookProviderUsesFacebookAds() throws Exception {
        AudiosApplication.settings.setAdProvider("facebook");
        phone = new Phone(true);
        phone.click("OK");
        assertEquals("banner-unit-from-server", ((com.facebook.ads.AdView) banner()).getPlacementId());
        playFirstTrack();
        assertEquals(1, adLogs("Facebook interstitial popup-unit-from-server shown"));
    }

    @Test
    public void aProviderChangedWhilePlayingIsUsedFromTheNextPlays() throws Exception {
        phone = new Phone(true);
        phone.click("OK");
        // The provider is switched to Facebook only after start; the plays that follow, the first
        // track and then the second row of the same list, log one Facebook interstitial.
        AudiosApplication.settings.setAdProvider("facebook");
        playFirstTrack();
        phone.tap(1);
        assertEquals(1, adLogs("Facebook interstitial popup-unit-from-server shown"));
    }

    @Test
    public void showAdWaitsForTheTriggerCount() throws Exception {
        phone = new Phone(true);
        // With a trigger count of 2, the first two showAd calls show nothing, the third shows one
        // interstitial and the fourth shows none. settle() is called after create(), whose
        // interstitial load is posted to the main looper, and before is taken so that only
        // showings from these calls are counted.
        AudiosApplication.settings.setAdTriggerCount(2);
        AdMobInterstitialAdController controller = new AdMobInterstitialAdController();
        controller.create();
        phone.settle();
        String shown = "AdMob interstitial popup-unit-from-server shown";
        long before = adLogs(shown);
        controller.showAd();
        controller.showAd();
        assertEquals(before, adLogs(shown));
        controller.showAd();
        assertEquals(before + 1, adLogs(shown));
        controller.showAd();
        assertEquals(before + 1, adLogs(shown));
    }
}
