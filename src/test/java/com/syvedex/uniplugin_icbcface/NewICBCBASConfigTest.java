/*
 * Checks the JSON that NewICBCBASConfig.reSetConfig writes for the face SDK. The tests cover how
 * the language is chosen from the lan argument and the default, the motion settings a template
 * holds, and how resetMotionWeight replaces weights, count and language.
 */
package com.syvedex.uniplugin_icbcface;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewICBCBASConfigTest {

    private static JSONObject json(NewICBCBASConfig config) throws Exception {
        return new JSONObject(config.reSetConfig());
    }

    private static int language(String defaultConfig, String lan) throws Exception {
        return json(new NewICBCBASConfig(null, defaultConfig, lan, "")).getInt("language");
    }

    @Test
    public void languageFallsBackToTheDefaultThenToZero() throws Exception {
        assertEquals(2, json(new NewICBCBASConfig(null, "2")).getInt("language"));
        // Only a JSON object's language key is taken from lan, and the string "2" there counts. A
        // bare number, text that isn't JSON and an object without the key all fall back to the
        // default. A default of "9" gives 0.
        assertEquals(2, language("0", "{\"language\":\"2\"}"));
        assertEquals(1, language("1", "7"));
        assertEquals(1, language("1", "not json"));
        assertEquals(1, language("1", "{}"));
        assertEquals(0, language("9", "2"));
    }

    @Test
    public void reSetConfigCarriesTheWeightsAndCount() throws Exception {
        // Weights of "null" give the template: the first two weights on, two motions, a motion
        // timeout of 10 and an align countdown of 10.
        JSONObject template = json(new NewICBCBASConfig(null, "0", "0", "null"));
        assertEquals("[1,1,0,0]", template.getJSONArray("motionWeight").toString());
        assertEquals(2, template.getInt("motionCount"));
        assertEquals(10, template.getInt("motionTimeout"));
        assertEquals(1, template.getInt("alignCountDownEnable"));
        assertEquals(10, template.getInt("alignCountDownDuration"));

        NewICBCBASConfig config = new NewICBCBASConfig(null, "0", "0", "[0,0,1,1]");
        assertEquals("[0,0,1,1]", json(config).getJSONArray("motionWeight").toString());
        // resetMotionWeight changes a built config in place, so a later reSetConfig writes the new
        // weights and count; the three-argument form also sets the language.
        config.resetMotionWeight("[1,0,1,1]", 3);
        assertEquals("[1,0,1,1]", json(config).getJSONArray("motionWeight").toString());
        assertEquals(3, json(config).getInt("motionCount"));
        config.resetMotionWeight(2, "[0,1,0,0]", 1);
        assertEquals(2, json(config).getInt("language"));
        assertEquals(1, json(config).getInt("motionCount"));
    }
}
