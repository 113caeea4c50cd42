/*
 * Stand-in for the Cocos engine's AppActivity, the host program's activity that runs the game and
 * its JS. Here it is a plain Activity; the game's JS messages arrive through onClientMsg.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity {
    public void onClientMsg(JSONObject msg) throws JSONException {
    }
}
