package com.sydanix.icommunity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): the stand-in backend, then ICApp and the launcher under Robolectric, following what
 * they start; prints each screen reached (its activity class and the texts it shows). Settings:
 * -Dstart.savedLogin=PHONE:PASSWORD starts as a returning user; -Dstart.steps="tap:ID,type:ID=TEXT,..." are a person's
 * steps on the way (AppRunner.step names them all). After each step it prints the latest toast and the texts of a
 * dialog or popup shown. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        String saved = System.getProperty("start.savedLogin", "");
        if (saved.contains(":")) {
            AppRunner.saveLogin(saved.substring(0, saved.indexOf(':')), saved.substring(saved.indexOf(':') + 1));
        }
        print(runner, runner.launch());
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.trim().isEmpty()) {
                System.out.println("== " + step.trim());
                print(runner, runner.step(step.trim()));
            }
        }
    }

    private static void print(AppRunner runner, Activity screen) {
        StringBuilder line = new StringBuilder("[start] screens:");
        for (Activity activity : runner.screens) {
            line.append(' ').append(activity.getClass().getSimpleName());
        }
        System.out.println(line);
        System.out.println("[start] on screen: " + screen.getClass().getName());
        System.out.println("[start] texts: " + runner.texts());
        if (!runner.popupTexts().isEmpty()) {
            System.out.println("[start] dialog or popup: " + runner.popupTexts());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
