/*
 * Nothing is asserted here: the test fails only if building, drawing or writing throws. print
 * walks the view tree depth first and skips hidden subtrees. The native graphics mode is what lets
 * root.draw put real pixels into the bitmap that is saved at full quality.
 */
package com.youdao.mrtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would: Robolectric creates MrTime from the manifest and starts Index.
 * Prints the texts on the screen and writes target/index.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		// Idling runs the work that setup posted, so late views and any dialog exist before
		// printing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = index.getWindow().getDecorView();
		System.out.println("Index shows:");
		print(root);
		// No dialog may have been created, in which case this is null, hence the check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog shows:");
			print(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the root's laid-out size; a root of zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/index.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
