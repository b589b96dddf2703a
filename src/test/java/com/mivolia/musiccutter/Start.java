package com.mivolia.musiccutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.mivolia.musiccutter.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as a phone's launcher does, on the host stand-ins, and saves a PNG of the first
 * screen under target/. Its name keeps it out of the normal test run: mvn test -Dtest=Start.
 * System properties, all optional: start.audio (a folder whose Music/, Ringtones/ and Alarms/ hold
 * audio files), start.contacts (a CSV file, name,number a line), host.microphone.wav (what the
 * microphone hears) and firebase.database.json (read by the Firebase stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.install();
        String audio = System.getProperty("start.audio");
        if (audio != null) {
            for (String folder : new String[] {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_RINGTONES,
                    Environment.DIRECTORY_ALARMS}) {
                File[] files = new File(audio, folder).listFiles();
                if (files != null) {
                    for (File file : files) Host.addAudio(file, folder);
                }
            }
        }
        String contacts = System.getProperty("start.contacts");
        if (contacts != null) {
            for (String line : Files.readAllLines(Paths.get(contacts))) {
                String[] fields = line.split(",");
                if (fields.length == 2) Host.addContact(fields[0].trim(), fields[1].trim());
            }
        }

        // The launcher intent, resolved through the manifest's intent filters
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher)
                .setup().get();
        Host.idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
