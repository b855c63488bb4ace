// Stand-in for the debug drawer host (io.palaima.debugdrawer:debugdrawer, not served; only its
// debugdrawer-base module with the DebugModule contract is): a drawer at the end side of an
// activity that shows the debug modules' views, one below the other.
package io.palaima.debugdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import io.palaima.debugdrawer.base.DebugModule;

import java.util.Arrays;
import java.util.List;

public final class DebugDrawer {
    private final DrawerLayout drawerLayout;
    private final ScrollView panel;

    private DebugDrawer(Activity activity, List<DebugModule> modules) {
        // The activity's content moves into a new drawer layout, beside the panel.
        ViewGroup content = activity.findViewById(android.R.id.content);
        drawerLayout = new DrawerLayout(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            drawerLayout.addView(child);
        }
        content.addView(drawerLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout moduleViews = new LinearLayout(activity);
        moduleViews.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (DebugModule module : modules) {
            moduleViews.addView(module.onCreateView(inflater, moduleViews));
        }
        panel = new ScrollView(activity);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(moduleViews);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        drawerLayout.addView(panel, params);
        // Unlike the library's DebugDrawer, which also passes onStart, onResume, onPause and
        // onStop on to the modules when the activity calls them on the drawer, this stub calls
        // into the modules only when the drawer opens or closes.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                for (DebugModule module : modules) {
                    module.onOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                for (DebugModule module : modules) {
                    module.onClosed();
                }
            }
        });
    }

    public void openDrawer() {
        drawerLayout.openDrawer(panel, false);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(panel, false);
    }

    public static final class Builder {
        private final Activity activity;
        private List<DebugModule> modules = Arrays.asList();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder modules(DebugModule... modules) {
            this.modules = Arrays.asList(modules);
            return this;
        }

        public DebugDrawer build() {
            return new DebugDrawer(activity, modules);
        }
    }
}
