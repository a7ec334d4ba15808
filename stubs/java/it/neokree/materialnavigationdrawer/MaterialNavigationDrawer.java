/*
 * Stand-in for the MaterialNavigationDrawer library, which no registry serves: an activity with a
 * Toolbar as its support action bar, a content frame and a drawer that lists the sections, bottom
 * sections last. Only the members that the app calls or overrides.
 */
package it.neokree.materialnavigationdrawer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialNavigationDrawer extends AppCompatActivity {
    private final List<MaterialSection> sections = new ArrayList<>();
    private final List<MaterialSection> bottomSections = new ArrayList<>();
    private int defaultSection;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private int contentId;

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = new DrawerLayout(this);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        main.addView(toolbar);
        FrameLayout content = new FrameLayout(this);
        contentId = View.generateViewId();
        content.setId(contentId);
        main.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        final ListView drawerList = new ListView(this);
        drawerList.setBackgroundColor(Color.WHITE);
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(600, MATCH_PARENT, GravityCompat.START));
        setContentView(drawerLayout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        init(savedInstanceState);

        sections.addAll(bottomSections);
        List<String> titles = new ArrayList<>();
        for (MaterialSection section : sections) {
            titles.add(section.getTitle());
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(sections.get(position));
                drawerLayout.closeDrawers();
            }
        });
        showSection(sections.get(defaultSection));
    }

    private void showSection(MaterialSection section) {
        getSupportFragmentManager().beginTransaction().replace(contentId, section.getTargetFragment()).commit();
        setTitle(section.getTitle());
        changeToolbarColor(section);
    }

    public MaterialSection newSection(String title, Fragment target) {
        return new MaterialSection(title, target);
    }

    public void addSection(MaterialSection section) {
        sections.add(section);
    }

    public void addBottomSection(MaterialSection section) {
        bottomSections.add(section);
    }

    public void setDefaultSectionLoaded(int position) {
        defaultSection = position;
    }

    /** The drawer shows no first-use hint here, so there is nothing to turn off. */
    public void disableLearningPattern() {
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Sections carry no colour of their own here: the toolbar keeps its background. */
    public void changeToolbarColor(MaterialSection section) {
    }
}
