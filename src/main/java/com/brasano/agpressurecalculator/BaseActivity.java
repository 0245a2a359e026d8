/*
 * Routes the options-menu items shared by the app's screens to other activities, and passes any
 * item it does not handle on to AppCompatActivity. Screens that extend it all open the same My
 * Tractor and tutorial screens.
 */
package com.brasano.agpressurecalculator;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.brasano.agpressurecalculator.mytractor.MyTractorActivity;
import com.brasano.agpressurecalculator.mytractor.MyTractorActivity2;

/**
 * Handles the menu items shared by the app's screens: My Tractor and the tutorial.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mypark:
                // The picked-folder browser is used exactly where ResultsActivity.onSave saves
                // through a picked folder.
                boolean pickedFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && !Environment.isExternalStorageLegacy();
                // On Android 10 and later without legacy external storage the picked-folder
                // browser opens; otherwise the older one does.
                startActivity(new Intent(this, pickedFolder ? MyTractorActivity2.class : MyTractorActivity.class));
                return true;
            case R.id.action_help:
                Intent intent = new Intent(this, ScreenSlideActivity.class);
                // Marks this screen as the tutorial's starter; the camera measure screen's help
                // sends "CMM" under the same key.
                intent.putExtra("startedBy", "BA");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
