/*
 * Splash activity that, after a two-second delay, either shows a three-page guide in a ViewPager
 * or goes straight to MainActivity. The choice depends on a flag stored through MySharef under
 * "firstInstall": getNote reads it and takeNote writes "true". On a first run, the skip button or
 * the main button on the last page records the flag and then opens MainActivity. On later runs the
 * delayed runnable launches MainActivity by itself.
 */
package com.ixvirex.xhz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.util.MySharef;

import java.util.ArrayList;
import java.util.List;

public class BootPage extends Activity implements
		View.OnClickListener {

	@ViewInject(R.id.bootPage)
	private ViewPager mSplash;
	@ViewInject(R.id.bootPage_skip)
	private Button splash_skip;
	@ViewInject(R.id.bootPage_btn)
	private Button splash_btn;

	private int[] resid = { R.drawable.splash1, R.drawable.splash2,
			R.drawable.splash3 };
	
	private List<View> mSplashPage;
	/**
	 * Overwritten from stored data in onCreate before the runnable can read it.
	 */
	private boolean isFirst = true;
	private MySharef mSharef;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot_page);
		ViewUtils.inject(this);
		mSharef=MySharef.getInstance(BootPage.this);
		isFirst = getNote();
		handler.postDelayed(runnable, 2000);
	}

	private Handler handler = new Handler();
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Skip may already have finished the activity during the delay; returning here stops a
			// second MainActivity launch.
			if (isFinishing()) {
				return;
			}
			if (isFirst) {
				mSplashPage = new ArrayList<View>();
				// One plain View per drawable, created once and reused by the adapter for its
				// page.
				for (int i = 0; i < resid.length; i++) {
					View view = new View(BootPage.this);
					view.setBackgroundResource(resid[i]);
					mSplashPage.add(view);
				}
				mSplash.setAdapter(new InstallGuide());
			}else{
				mSplash.setVisibility(View.GONE);
				startActivity(new Intent(BootPage.this, MainActivity.class));
				BootPage.this.finish();
			}
		}
	};
	
	@Override
	@OnClick({R.id.bootPage_skip,R.id.bootPage_btn})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bootPage_skip:
			takeNote();
			startActivity(new Intent(BootPage.this, MainActivity.class));
			BootPage.this.finish();
			break;
		case R.id.bootPage_btn:
			// On a first run the button only leaves from the last page; with three images, that is
			// current item 2.
			if(isFirst){
				if (mSplash != null) {
					int currentPos = mSplash.getCurrentItem();
					if (currentPos == resid.length - 1) {
						takeNote();
						startActivity(new Intent(BootPage.this, MainActivity.class));
						BootPage.this.finish();
					}
				}
			}else{
				startActivity(new Intent(BootPage.this, MainActivity.class));
				BootPage.this.finish();
			}
			
			break;
		default:
			break;
		}
	}

	public void takeNote(){
		mSharef.putDatas("firstInstall", "true");
	}
	/**
	 * Any stored value other than "true", including none, counts as a first run.
	 */
	public boolean getNote(){
		String data=mSharef.getData("firstInstall");
		if("true".equals(data)){
			return false;
		}else{
			return true;
		}
		
	}
	// ViewPager装载页面的适配器
	private class InstallGuide extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the page list has not been built by the runnable.
			return (mSplashPage != null && mSplashPage.size() >= 0) ? mSplashPage
					.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// identity.
			View view = mSplashPage.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mSplashPage.get(position));
		}
	}

}
