/*
 * Builds the app's main navigation drawer. init registers one fragment per section, turns a bitmap
 * resource into the action bar background and gives the toolbar title a custom font. onStart and
 * changeToolbarColor both put that bitmap back as the bar background. Back presses open the device
 * home screen instead of leaving through the normal back path. The most recently initialised
 * drawer is kept in a static field, which other code reaches through getInstance.
 */
package in.weltenix.weltenix;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import in.weltenix.weltenix.fragment.HelpFragment;
import in.weltenix.weltenix.fragment.HistoryFragment;
import in.weltenix.weltenix.fragment.ProductCategoryFragment;
import in.weltenix.weltenix.fragment.RedemptionFragment;
import in.weltenix.weltenix.fragment.SettingsFragment;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

public class WeltenixNavigationDrawer extends MaterialNavigationDrawer {

    ActionBar bar;
    BitmapDrawable actionBarBackground;
    /**
     * Set at the end of init and never cleared, so getInstance returns null until a drawer has
     * been initialised, and after that the most recent one.
     */
    static WeltenixNavigationDrawer currentDrawer;

    @Override
    public void init(Bundle savedInstanceState) {


        // create sections
        this.addSection(newSection("", new ProductCategoryFragment()));
        this.addSection(newSection("Home", new ProductCategoryFragment()));
        this.addSection(newSection("History", new HistoryFragment()));
        this.addSection(newSection("Weltenix Received",new RedemptionFragment()));
        this.addSection(newSection("Settings", new SettingsFragment()));
        this.addBottomSection(newSection("About", new HelpFragment()));



        this.disableLearningPattern();

        Resources res = this.getResources();
        Bitmap bMap = BitmapFactory.decodeResource(res, R.drawable.bgmaintop);
        actionBarBackground = new BitmapDrawable(res, bMap);

        // May be null, so onStart and changeToolbarColor check it before setting the background.
        bar = this.getSupportActionBar();


        Toolbar toolbar = getToolbar();
        Typeface olivierTypeFace = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/olivier_demo.ttf");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                TextView mTitleTextView = (TextView) toolbar.getChildAt(i);
                mTitleTextView.setTypeface(olivierTypeFace);
                mTitleTextView.setTextSize(25);
                // Setting i to the child count ends the loop, so only the first TextView child,
                // the title, gets the font and the 25sp size.
                i = toolbar.getChildCount();
            }
        }


        // optionally set current user section loaded
        this.setDefaultSectionLoaded(1);
        currentDrawer = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(bar != null)
            bar.setBackgroundDrawable(actionBarBackground);
    }

    @Override
    public void changeToolbarColor(MaterialSection section) {
        // The bitmap is applied after the superclass call, so it is the final background whatever
        // the superclass set for the section.
        super.changeToolbarColor(section);
        if(bar != null)
            bar.setBackgroundDrawable(actionBarBackground);
    }

    @Override
    public void onBackPressed(){
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // The home screen is started in a new task, and this activity is not finished, so
        // returning to the app brings it back as it was left.
        homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    public static WeltenixNavigationDrawer getInstance(){
        return currentDrawer;
    }
}
