/*
 * A Robolectric run with native graphics that starts the app after App.site(), then prints each
 * tab's title followed by the place-and-date and title text of every row in that tab. It then
 * draws the main window's decor view into a bitmap and writes it as target/main.png. Each entry in
 * lists pairs a tab's ListView id with the two TextView ids its rows use.
 */
package flavio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=Start): the host's part. Starts the app with the stand-in
 * site, prints what the main screen shows and saves a picture of it as target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		App.site();
		Main main = App.start();
		int[][] lists = { { R.id.PPListViewId, R.id.doveQuandoPrimoPiano, R.id.titoloPrimoPiano },
				{ R.id.NewsListViewId, R.id.doveQuandoNews, R.id.titoloNews },
				{ R.id.NewsOMListViewId, R.id.doveQuandoNewsOM, R.id.titoloNewsOM },
				{ R.id.NewsConcorsiListViewId, R.id.doveQuandoNewsConcorsi, R.id.titoloNewsConcorsi } };
		// Entry t of lists must describe the same feed as action bar tab t.
		for (int t = 0; t < lists.length; t++)
		{
			System.out.println("== " + ((TextView) main.getActionBar().getTabAt(t).getCustomView().findViewById(R.id.txtTab)).getText());
			ListView list = (ListView) main.findViewById(lists[t][0]);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("   " + ((TextView) row.findViewById(lists[t][1])).getText() + " | " + ((TextView) row.findViewById(lists[t][2])).getText());
			}
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and a zero width or height would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative, so a target directory must exist under the working directory; PNG
		// is lossless, so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/main.png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/main.png");
	}
}
