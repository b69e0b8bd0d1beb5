// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which no registry serves:
// loads an http URL or a file path off the main thread and shows it on the view
// (an ImageView's image, another view's background); a failed load shows nothing.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final View view, final String uri) {
		if (uri == null || uri.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String uri) {
		if (!uri.startsWith("http")) {
			return BitmapFactory.decodeFile(uri);
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection();
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
