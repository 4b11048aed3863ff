package com.welvalix.work;

import org.xutils.view.annotation.ContentView;

/**
 * Hosts MainFragment, the test console of the server's interfaces; started by intent.
 */
@ContentView(R.layout.activity_console)
public class ConsoleActivity extends BaseActivity {
}
