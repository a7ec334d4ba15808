/*
 * Stand-in for the MaterialNavigationDrawer library's MaterialSection, which no registry serves:
 * one drawer entry, a title and the fragment it shows.
 */
package it.neokree.materialnavigationdrawer.elements;

import android.support.v4.app.Fragment;

public class MaterialSection {
    private final String title;
    private final Fragment targetFragment;

    public MaterialSection(String title, Fragment targetFragment) {
        this.title = title;
        this.targetFragment = targetFragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getTargetFragment() {
        return targetFragment;
    }
}
