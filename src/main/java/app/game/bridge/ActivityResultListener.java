/*
 * Declares one callback receiving an activity result's request code, result code and intent.
 */
package app.game.bridge;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
