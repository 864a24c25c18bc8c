package com.cysato.app;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import servers.LocalServers;

/**
 * The start (mvn test -Dtest=Start): starts the server replacements, launches the app from its
 * launcher activity, prints the screen it shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The servers start before launch so the app's first calls reach them.
        LocalServers.start();
        Activity screen = Host.launch();
        System.out.println("On screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // The screenshot needs the NATIVE graphics mode set on the class.
        Host.screenshot(screen, new File("target/start.png"));
    }
}
