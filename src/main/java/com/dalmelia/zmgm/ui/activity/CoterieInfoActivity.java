/*
 * Declares an ActionBarActivity subclass with no members of its own.
 */
package com.dalmelia.zmgm.ui.activity;

public class CoterieInfoActivity extends ActionBarActivity {
}
