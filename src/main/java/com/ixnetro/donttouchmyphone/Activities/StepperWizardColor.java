/*
 * Shows a four-page introductory walkthrough in a ViewPager, with each page built by the inner
 * adapter from the parallel title, description, image and color arrays. A page-change listener
 * redraws the dot indicator and shows the finish button only on the last page. The finish and skip
 * buttons both write false under the "welcome" key in the default shared preferences, open
 * MainActivity and close this activity. Edge-to-edge is enabled, and the system bar insets are
 * applied as padding to the root view.
 */
package com.ixnetro.donttouchmyphone.Activities;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.graphics.Insets;

import prefs.ServicePrefs;

import com.ixnetro.donttouchmyphone.MainActivity;
import com.ixnetro.donttouchmyphone.R;

public class StepperWizardColor extends AppCompatActivity {

  private ViewPager pager;
  private StepperPagerAdapter pagerAdapter;
  private Button finishButton;
 ServicePrefs servicePrefs;

  /**
   * The four content arrays are parallel and indexed by page position. pageTitles.length drives
   * the page count, the dot count and the last-page test, so every other array must have at least
   * as many entries.
   */
  private String[] pageTitles = new String[]{ "How to Use",
          "Start Button","How to Deactivate", "How to Set PIN"};
  private String[] pageDescriptions = new String[]{
          "Click on a Feature that you want to use.\n Available Feature are \n\n Don't Touch My Phone \n Charger Unplug \n Battery Full Alarm \n Clap to Find Phone\n",
          "Click on Start Button to Activate the Service",
          "Just tab on Deactivate. It will stop alarming. If you have enabled PIN, It will ask for PIN.",
          "Go to Settings. Turn on PIN. Enter your new PIN and confirmation PIN. Ready to go." };
    private int[] pageImages = new int[]{R.drawable.screen1, R.drawable.screen2, R.drawable.screen3, R.drawable.screen4};

  private int[] pageColors = new int[]{R.color.md_red_900, R.color.md_red_900, R.color.md_red_900,R.color.md_red_900};

  SharedPreferences preferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    setContentView(R.layout.stepper_wizard);
    // Pads the root by the system bar insets so content is not drawn under the status and
    // navigation bars once edge-to-edge layout is on. The insets are returned unconsumed.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.stepper_wizard), (v , insets) -> {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left , systemBars.top , systemBars.right , systemBars.bottom);
      return insets;
    });

    setupViews();
    servicePrefs = ServicePrefs.getInstance(this);
  }

  private void setupViews() {
    // Setup the ViewPager and PagerAdapter.
    pager = findViewById(R.id.container);
    finishButton = findViewById(R.id.finish_button);


    // Draws the indicator for page 0 before the adapter is attached, because onPageSelected is not
    // called for the initial page.
    showPageDots(0);

      pagerAdapter = new StepperPagerAdapter();
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(pageChangeListener);

    // Hidden at first because the pager opens on page 0; onPageSelected reveals it on the last
    // page.
    finishButton.setVisibility(View.GONE);
    finishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
              // Stores false under "welcome" with apply(), which writes asynchronously, then opens
              // MainActivity. finish() removes the wizard from the back stack, so Back does not
              // return to it.
              preferences = PreferenceManager.getDefaultSharedPreferences(StepperWizardColor.this);
              preferences.edit().putBoolean("welcome", false).apply();
              startActivity(new Intent(StepperWizardColor.this, MainActivity.class));
              finish();
      }
    });


    Button skip = findViewById(R.id.skip);
    skip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        preferences = PreferenceManager.getDefaultSharedPreferences(StepperWizardColor.this);
        preferences.edit().putBoolean("welcome", false).apply();
        startActivity(new Intent(StepperWizardColor.this, MainActivity.class));
        finish();
      }
    });
  }

  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
      showPageDots(position);
          // With four titles the last index is 3, so the button is visible only when position is
          // 3.
          if (position == pageTitles.length-1) {
              finishButton.setVisibility(View.VISIBLE);

          }
          else{
              finishButton.setVisibility(View.GONE);
          }
    }
  };

  /**
   * Rebuilds every dot on each call: the old views are removed, and NUM_ITEMS new 15x15 pixel dots
   * with 10 pixel margins are tinted smoky white. The dot at position is then retinted red.
   * position must lie in 0 to NUM_ITEMS-1, or the array index throws.
   */
  private void showPageDots(int position) {

    final int NUM_ITEMS = pageTitles.length;
    LinearLayout circles = findViewById(R.id.indicator);
    ImageView[] dotsImageView = new ImageView[NUM_ITEMS];

    // Without this clear, each page change would append another full row of dots.
    circles.removeAllViews();

    for (int i = 0; i < NUM_ITEMS; i++) {
      dotsImageView[i] = new ImageView(this);

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
      lp.setMargins(10, 10, 10, 10);

      dotsImageView[i].setLayoutParams(lp);
      dotsImageView[i].setImageResource(R.drawable.dot_type2);
      dotsImageView[i].setColorFilter(getResources().getColor(R.color.colorSmokyWhite), PorterDuff.Mode.SRC_IN);
      circles.addView(dotsImageView[i]);
    }

    dotsImageView[position].setImageResource(R.drawable.dot_type2);
    dotsImageView[position].setColorFilter(getResources().getColor(R.color.colorRedBrightNeon), PorterDuff.Mode.SRC_IN);


  }


  /**
   * Inflates a fresh page view for each position on demand. The view itself is the key object,
   * which is why isViewFromObject compares by identity and destroyItem casts it back to View to
   * remove it.
   */
  public class StepperPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;

    @Override
    public int getCount() {
      return pageTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
    return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

     inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     View view = inflater.inflate(R.layout.stepper_pager_item_v3_color_version, container, false);

      // set title
      TextView textView = view.findViewById(R.id.title);
      textView.setText(pageTitles[position]);

      // set description
      TextView des = view.findViewById(R.id.description);
      des.setText(pageDescriptions[position]);

      ImageView imageView = view.findViewById(R.id.image);
      imageView.setImageResource(pageImages[position]);

      View backgroundContainer = view.findViewById(R.id.inner_layout);
      backgroundContainer.setBackgroundColor(getResources().getColor(pageColors[position]));

     container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
     // Pairs with the addView in instantiateItem. ViewPager keeps only pages near the current one,
     // so off-screen pages are removed here and inflated again when revisited.
     container.removeView((View)object);
    }
  }

}
