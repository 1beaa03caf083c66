/*
 * Fans the activity's lifecycle, new intents, menu creation and back presses out to its
 * controllers in the order they were added. Start goes after super, while stop and destroy go
 * before it, so controllers act while the activity is still up; onDestroy also clears the list so
 * no controller outlives it.
 */
package com.ixsadex.android.audios.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.ixsadex.android.audios.controllers.BaseController;
import com.ixsadex.android.audios.interfaces.IBackPressedHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands its lifecycle on to its controllers. A controller is created (onCreate) when it is added.
 */
public abstract class BaseActivity extends Activity {

    private final List<BaseController> mControllers = new ArrayList<BaseController>();

    public void addController(BaseController controller) {
        // The activity is set before onCreate, so a controller can use it from its first callback.
        controller.setActivity(this);
        mControllers.add(controller);
        controller.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (BaseController controller : mControllers) {
            controller.onStart();
        }
    }

    @Override
    protected void onStop() {
        for (BaseController controller : mControllers) {
            controller.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (BaseController controller : mControllers) {
            controller.onDestroy();
        }
        mControllers.clear();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (BaseController controller : mControllers) {
            controller.onNewIntent(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (BaseController controller : mControllers) {
            controller.onCreateOptionsMenu(menu);
        }
        // Controllers add their items first; the result returned is that of Activity's own method.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        for (BaseController controller : mControllers) {
            // The first controller that reports it handled the press stops the loop; otherwise the
            // default back behaviour runs.
            if (controller instanceof IBackPressedHandler && ((IBackPressedHandler) controller).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
