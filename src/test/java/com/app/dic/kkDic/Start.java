package com.app.dic.kkDic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts kkDic in its host, doing the device's part and no more: mounts the emulated SD card, puts
 * the dictionary files the build made (target/samhung) on it, launches Loggo, taps the logo and
 * starts the activity Loggo asked for. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    static final Path BUILT = Path.of("target", "samhung");

    /** Brings Samhung up as a user does; without dictionary the card holds no dictionary files. */
    static Samhung launch(boolean dictionary) throws IOException
    {
        card(dictionary);
        return open();
    }

    /** Mounts the emulated SD card, with the built files on it; returns its samhung folder. */
    static Path card(boolean dictionary) throws IOException
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path card = Environment.getExternalStorageDirectory().toPath().resolve("samhung");
        if (dictionary && Files.isDirectory(BUILT))
        {
            try (Stream<Path> files = Files.walk(BUILT))
            {
                for (Path from : (Iterable<Path>) files::iterator)
                {
                    Path to = card.resolve(BUILT.relativize(from).toString());
                    if (Files.isDirectory(from))
                        Files.createDirectories(to);
                    else
                        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return card;
    }

    /** Launches Loggo, taps the logo and starts the activity it asked for. */
    static Samhung open()
    {
        // On a device Back ends the process and the next launch starts a new one; Robolectric keeps
        // the app's static fields, so they start here as a new process has them.
        Samhung.setCurrentState(0);
        Samhung.m_FontSizeNumber = 0;
        Loggo loggo = Robolectric.buildActivity(Loggo.class).setup().get();
        loggo.findViewById(R.id.ImageView01).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return (Samhung) Robolectric.buildActivity(Samhung.class, next).setup().get();
    }

    @Test
    public void run() throws IOException
    {
        Samhung app = launch(true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null)
        {
            System.out.println("alert: " + shadowOf(alert).getTitle());
            return;
        }
        ListView list = app.m_listSearchView;
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < Math.min(10, list.getCount()); i++)
            words.append(list.getItemAtPosition(i)).append(' ');
        System.out.println("kkDic is up: " + list.getCount() + " headwords listed: " + words + "...");
        System.out.println("heading: " + app.m_KeyView.getText());
    }
}
