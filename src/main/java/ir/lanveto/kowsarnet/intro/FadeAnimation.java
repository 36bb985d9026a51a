/*
 * Shows the intro as five slides with a fade transition. Done, skip and get-started all lead to
 * the same exit, which clears the show-intro setting and opens HomeActivity with open_drawer set
 * to true.
 */
package ir.lanveto.kowsarnet.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.HomeActivity;
import ir.lanveto.kowsarnet.intro.lib.AppIntro;

public class FadeAnimation extends AppIntro {

	@Override
	public void onIntroReady(Bundle savedInstanceState) {
		addSlide(new IntroPageOne(), getApplicationContext());
		addSlide(new IntroPageTwo(), getApplicationContext());
		addSlide(new IntroPageThree(), getApplicationContext());
		addSlide(new IntroPageFour(), getApplicationContext());
		addSlide(new ReleaseNotesFragment(), getApplicationContext());
		try {
			// A failure while setting the transition is only logged, so the slides still appear
			// without it.
			setFadeTransition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDonePressed() {
		try {
			finishIntro();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSkipPressed() {
		try {
			finishIntro();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View so it can serve as a click handler for the get-started action.
	 */
	public void getStarted(View v) {
		try {
			finishIntro();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by all three exit paths. finish() removes the intro, so going back from HomeActivity
	 * does not return to it.
	 */
	private void finishIntro() {
		AppSettings.getInstance().setShowIntro(false);
		startActivity(new Intent(this, HomeActivity.class).putExtra("open_drawer", true));
		finish();
	}
}
