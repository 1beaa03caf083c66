package com.ixsadex.android.audios.launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app at HomeActivity on the Robolectric phone, with the server stand-in answering
 * (-Dserver=off: nothing answers), does the steps of -Dsteps one after the other and prints each
 * screen. Steps, split by ';':
 * tap N | drawer home|favourites|playlists|shuffle|downloads|demand|feedback|settings|about |
 * back | menu TITLE | icon N favicon|download|add_to_playlist|delete_playlist | click ID_OR_TEXT |
 * type ID TEXT | select ID N | seek PERCENT | notify PREV|PLAY|PAUSE|NEXT|STOP | wait SECONDS |
 * download ok|fail
 */
@RunWith(RobolectricTestRunner.class)
public class AudiosLauncher {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone(!"off".equals(System.getProperty("server")));
        try {
            System.out.print(phone.screen());
            // With no steps property the split gives one empty step, which is skipped, so only the
            // first screen prints.
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("\n> " + step);
                try {
                    perform(phone, step);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    System.out.println("! " + e.getMessage());
                }
                System.out.print(phone.screen());
            }
        } finally {
            // Runs even when a step throws, so the server is stopped and the base URL property is
            // cleared.
            phone.stop();
        }
    }

    private static void perform(Phone phone, String step) throws Exception {
        // Split into at most three words, so the third keeps its spaces: "type search two words"
        // types "two words".
        String[] words = step.split("\\s+", 3);
        String rest = step.substring(words[0].length()).trim();
        switch (words[0]) {
            case "tap": phone.tap(Integer.parseInt(rest)); break;
            case "drawer": phone.drawer(rest); break;
            case "back": phone.back(); break;
            case "menu": phone.menu(rest); break;
            case "icon": phone.icon(Integer.parseInt(words[1]), words[2]); break;
            case "click": phone.click(rest); break;
            case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "select": phone.select(words[1], Integer.parseInt(words[2])); break;
            case "seek": phone.seek(Integer.parseInt(rest)); break;
            case "notify": phone.notification(rest); break;
            case "wait": phone.waitFor(Duration.ofSeconds(Long.parseLong(rest))); break;
            // Any word but "ok" makes the download fail.
            case "download": phone.finishDownload(rest.equals("ok")); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
