package com.melvilor.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in, points the app at it, starts the launcher,
 * lets it reach MainActivity, writes the screen to target/start-app.png and prints the visible texts.
 * Skipped by a plain `mvn test`; run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        Activity main = TestSupport.startApp(SplashActivity.class);
        if (!(main instanceof MainActivity)) {
            throw new AssertionError("the app did not reach MainActivity: " + main);
        }
        // Measure and layout at exactly 480×800 before drawing. A decor view that was never laid
        // out has zero size, so the bitmap would come out blank.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // The bitmap matches the layout size, so the whole window fits with nothing cropped.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory. Under Maven that is the module folder,
        // whose target directory already exists once the tests have compiled.
        File png = new File("target/start-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(root);
        // the news tab, selected, with its tab titles, and the bottom bar (news, invite, mine)
        for (String text : new String[]{"头条", "社会", "汽车", "新闻", "邀请", "我的"}) {
            if (!TestSupport.shows(root, text)) {
                throw new AssertionError("the start screen does not show " + text);
            }
        }
        // This checks the selected state, because the tab title being shown does not prove that
        // tab is the current one.
        if (!main.findViewById(com.melvilor.reader.R.id.layout_news).isSelected()) {
            throw new AssertionError("the news tab is not selected");
        }
    }

    /**
     * A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with all of its children.
     * Empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
