/*
 * Runs a full-screen intro made of swipeable slide fragments, with a row of dots and skip, next
 * and done buttons. The final onCreate builds the views, the pager and its adapter, then calls the
 * subclass's onIntroReady, where slides are added with addSlide, and only after that calls
 * setupDots. The fragments list is shared by reference with IntroPagerAdapter, so slides added
 * later reach the pager after notifyDataSetChanged. Page changes drive which dot is white and
 * which buttons are visible; skip and done are handed to the subclass.
 */
package ir.lanveto.kowsarnet.intro.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanveto.kowsarnet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class AppIntro extends FragmentActivity {
	private IntroPagerAdapter pagerAdapter;
	/**
	 * Slide list shared with the pager adapter; each addSlide appends here.
	 */
	private List<Fragment> fragments = new Vector<>();
	private ViewPager viewPager;

	private Vibrator vibrator;
	private boolean vibrateOnClick = false;
	private int vibrationMs = 20;
	private int pageCount;
	/**
	 * Page whose dot setupDots highlights first; static, so it is shared by every instance of any
	 * subclass.
	 */
	private static int currentPage;
	private boolean showSkip = true;

	private List<ImageView> dotViews;

	public abstract void onSkipPressed();

	public abstract void onDonePressed();

	/**
	 * Called from onCreate after the pager and adapter exist and before the dots are built, so
	 * slides added here get dots.
	 */
	public abstract void onIntroReady(Bundle savedInstanceState);

	/**
	 * Builds one grey dot per slide present right now, so it must run after all addSlide calls;
	 * selectDot later indexes dotViews by slide position and expects this one-to-one count.
	 */
	private void setupDots() {
		LinearLayout dotLayout = findViewById(R.id.dotLayout);
		dotViews = new ArrayList<>();
		pageCount = fragments.size();
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageDrawable(getResources().getDrawable(R.drawable.indicator_dot_grey));
			dotLayout.addView(dot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dotViews.add(dot);
		}

		selectDot(currentPage);
	}

	public void addSlide(Fragment fragment, Context context) {
		// Only the class of the given fragment is used: a fresh instance is created by class name,
		// so that class needs a public no-argument constructor and the passed instance's state is
		// not carried over.
		fragments.add(Fragment.instantiate(context, fragment.getClass().getName()));
		// Needs pagerAdapter, which exists only once onCreate has reached the adapter setup, so
		// calls before onIntroReady would hit a null adapter.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks every slide and gives the white dot to index idx and grey to the rest; an idx outside
	 * 0..size-1 leaves every dot grey.
	 */
	public void selectDot(int idx) {
		Resources res = getResources();
		for (int i = 0; i < fragments.size(); i++) {
			int drawableId = (i == idx) ? (R.drawable.indicator_dot_white) : (R.drawable.indicator_dot_grey);
			Drawable drawable = res.getDrawable(drawableId);
			((ImageView) dotViews.get(i)).setImageDrawable(drawable);
		}
	}

	public void setFadeTransition() {
		// The true argument makes the pager draw pages in reverse order, which lets the fading
		// page lie over the one beneath it.
		viewPager.setPageTransformer(true, new FadePageTransformer());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with ViewPump so its inflation interceptors apply to this activity's
		// views.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.intro_layout);
		final TextView skipButton = findViewById(R.id.skip);
		final ImageView nextButton = findViewById(R.id.next);
		final TextView doneButton = findViewById(R.id.done);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrateOnClick) {
					vibrator.vibrate(vibrationMs);
				}
				onSkipPressed();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrateOnClick) {
					vibrator.vibrate(vibrationMs);
				}
				// Moves one page forward; on the last page this button is hidden, so it is not
				// reached there through the shown listeners.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrateOnClick) {
					vibrator.vibrate(vibrationMs);
				}
				onDonePressed();
			}
		});

		pagerAdapter = new IntroPagerAdapter(super.getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageSelected(int position) {
				selectDot(position);
				// With 3 slides pageCount is 3, so position 2 swaps next for done; skip becomes
				// INVISIBLE rather than GONE, so it keeps its place in the layout.
				if (position == pageCount - 1) {
					skipButton.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.GONE);
					doneButton.setVisibility(View.VISIBLE);
				} else {
					skipButton.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				}
				// Runs after the branch above so a hidden skip button stays hidden on every page
				// change.
				if (showSkip == false) {
					skipButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Subclass fills the slides first; setupDots then reads fragments.size() to size the dot
		// row.
		onIntroReady(savedInstanceState);
		setupDots();
	}

	public class IntroPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> slides;

		public IntroPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.slides = fragments;
		}

		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public Fragment getItem(int i) {
			return slides.get(i);
		}
	}

	/**
	 * Cancels the pager's horizontal slide and fades instead, so pages cross-fade in place.
	 */
	public class FadePageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View container, float position) {
			// Shifts the page back by its own offset: at position 0.25 it is moved by -0.25 times
			// its width, so it stays on screen.
			container.setTranslationX(container.getWidth() * (-position));
			if ((position <= -1.0f) || (position >= 1.0f)) {
				container.setAlpha(0.0f);
			} else if (position == 0.0f) {
				container.setAlpha(1.0f);
			} else {
				// Opacity falls linearly with distance from the centre, e.g. position -0.4 gives
				// alpha 0.6.
				container.setAlpha(1.0f - Math.abs(position));
			}
		}
	}
}
